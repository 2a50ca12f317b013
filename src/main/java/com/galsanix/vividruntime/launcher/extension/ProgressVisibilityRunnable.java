package com.galsanix.vividruntime.launcher.extension;

import android.view.View;

/**
 * Posted by MyGgee.commonSetProgressVisibility: shows (non-zero) or hides (0) the progress bar and
 * its layout given by MyGgee.setProgress.
 */
final class ProgressVisibilityRunnable implements Runnable {
	final int visible;

	ProgressVisibilityRunnable(MyGgee ggee, int visible) {
		this.visible = visible;
	}

	@Override
	public final void run() {
		int visibility = (visible != 0) ? View.VISIBLE : View.INVISIBLE;
		if (MyGgee.progressLayout != null) {
			MyGgee.progressLayout.setVisibility(visibility);
		}
		if (MyGgee.progressBar != null) {
			MyGgee.progressBar.setVisibility(visibility);
		}
	}
}
