package com.norratro.utils.common;

import android.app.Activity;
import android.app.AlertDialog;

import com.norratro.vividruntime.gg_1553.R;

/**
 * The "About licenses" dialog: the licence notices of the software the app includes.
 */
public final class LicenseDialog {

	private final Activity activity;

	public LicenseDialog(Activity activity) {
		this.activity = activity;
	}

	public void show() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		DialogStyler.apply(builder);
		builder.setTitle(R.string.ggee_Main_about_licenses);
		builder.setMessage(R.string.utils_licenses_text);
		builder.setPositiveButton(R.string.okButton, null);
		builder.show();
	}
}
