/*
 * Builds and shows an alert with the app icon, the game name as title, the stored message and
 * Yes/No buttons wired to the stored listeners.
 */
package com.norratro.utils.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.norratro.vividruntime.gg_1553.R;

/**
 * A Yes/No question. Yes calls the OK listener; No calls the cancel listener, or only closes the
 * dialog when that is null.
 */
public final class ConfirmDialog {

	private final Context context;
	private final CharSequence message;
	private final DialogInterface.OnClickListener okListener;
	private final DialogInterface.OnClickListener cancelListener;

	public ConfirmDialog(Context context, int messageId, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		this.context = context;
		// The text is looked up once here, so an unknown resource id fails when the dialog is
		// constructed rather than in show.
		this.message = context.getText(messageId);
		this.okListener = okListener;
		this.cancelListener = cancelListener;
	}

	/**
	 * Takes ready text and sets no cancel listener, so No only closes the dialog.
	 */
	public ConfirmDialog(Activity activity, String message, DialogInterface.OnClickListener okListener) {
		this.context = activity;
		this.message = message;
		this.okListener = okListener;
		this.cancelListener = null;
	}

	public void show() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		DialogStyler.apply(builder);
		builder.setTitle(R.string.ggee_application_game_name);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.button_yes, okListener);
		// A null listener still adds the No button; pressing it just dismisses the dialog.
		builder.setNegativeButton(R.string.button_no, cancelListener);
		builder.show();
	}
}
