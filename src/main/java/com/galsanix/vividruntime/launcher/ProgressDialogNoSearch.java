/*
 * ProgressDialog that returns false from onSearchRequested, so the search key opens no search
 * while it shows; the manager reference is only stored.
 */
package com.galsanix.vividruntime.launcher;

import android.app.ProgressDialog;
import android.content.Context;

final class ProgressDialogNoSearch extends ProgressDialog {
	final LaunchMarketManager market;

	ProgressDialogNoSearch(LaunchMarketManager market, Context context) {
		super(context);
		this.market = market;
	}
	
	public boolean onSearchRequested() {
		return false;
	}
}
