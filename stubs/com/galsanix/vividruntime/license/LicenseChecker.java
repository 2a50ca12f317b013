// Stand-in for the market licence check service (the store's licensing library). It never asks a
// store: it always refuses, by posting message 41 (the store dialog) to the handler it is given.
package com.galsanix.vividruntime.license;

import android.app.Activity;
import android.os.Handler;

public class LicenseChecker {
	private final Handler handler;

	public LicenseChecker(Activity activity, Handler handler) {
		this.handler = handler;
	}

	/** Answers "not licensed". */
	public void check() {
		handler.sendMessage(handler.obtainMessage(41, null));
	}
}
