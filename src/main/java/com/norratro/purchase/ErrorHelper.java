package com.norratro.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galsanix.vividruntime.launcher.LauncherStrings;
import com.norratro.utils.common.DialogStyler;
import com.norratro.vividruntime.gg_1553.R;

/**
 * Holds the error of the purchase screens: setError records it as the purchase's error code and
 * the error dialog (id 1000) shows its message.
 */
final class ErrorHelper {
	private static int error = 0;

	private ErrorHelper() {
	}

	static int getError(ErrorCategory category) {
		return category.code;
	}

	static void setError(int error_) {
		error = error_;
		PurchaseController.setErrorCode(error_);
	}

	/**
	 * The message of the error set last.
	 */
	static int getMessageId() {
		if ((error & 0xFFFF0000) == 0x7FF00000) {
			return R.string.purchase_error_network;
		} else if ((error & 0xFFFF0000) == 0x7FB00000) {
			return R.string.purchase_error_membership;
		}
		return R.string.purchase_error_unknown;
	}

	/**
	 * The error dialog (id 1000) of a purchase screen: the message of the error set last and an OK
	 * button; it cannot be cancelled.
	 */
	static AlertDialog.Builder errorDialog(Activity activity, DialogInterface.OnClickListener ok) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		DialogStyler.apply(builder);
		builder.setMessage(activity.getString(getMessageId()));
		builder.setPositiveButton(activity.getString(LauncherStrings.okButton), ok);
		builder.setCancelable(false);
		return builder;
	}
}
