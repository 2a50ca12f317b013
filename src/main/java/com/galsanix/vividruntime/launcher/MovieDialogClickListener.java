package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;

final class MovieDialogClickListener implements android.content.DialogInterface.OnClickListener {
	final MovieActivity activity;

	MovieDialogClickListener(MovieActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.dismissOptionDialog();
		activity.resumeMovie();
		// 0 and 2 match the option adapter rows: close and the movie menu.
		// The movie resumes before either action.
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
		case 0:
			activity.closeMovie();
			break;

		case 2:
			activity.openOption();
			break;
		}
	}
}
