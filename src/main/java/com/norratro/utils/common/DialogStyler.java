package com.norratro.utils.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.norratro.vividruntime.gg_1553.R;

/**
 * The app's dialog look, and the ticket app's alert and confirm dialogs.
 */
public final class DialogStyler {

	/** Gives a dialog the app's look (the app icon beside its title). */
	public static void apply(AlertDialog.Builder builder) {
		builder.setIcon(R.drawable.icon);
	}

	/**
	 * Posts to the handler a Yes/No dialog with the message; Yes calls the listener, No closes the
	 * dialog.
	 */
	public static void show(Handler handler, final Context context, final int messageId,
			final DialogInterface.OnClickListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				new ConfirmDialog(context, messageId, listener, null).show();
			}
		});
	}

	/**
	 * Shows an alert with the message and an OK button. OK starts the intent when one is given,
	 * then finishes the activity when finish is true and an activity is given.
	 */
	public static void show(final Activity activity, final Context context, String message,
			final boolean finish, final Intent intent) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		apply(builder);
		builder.setTitle(R.string.ggee_application_game_name);
		builder.setMessage(message);
		builder.setCancelable(!finish);
		builder.setPositiveButton(R.string.okButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (intent != null) {
					try {
						context.startActivity(intent);
					} catch (Exception e) {
						AppLog.error("alert intent error:" + e.toString());
					}
				}
				if (finish && activity != null) {
					activity.finish();
				}
			}
		});
		builder.show();
	}
}
