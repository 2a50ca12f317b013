package com.galsanix.vividruntime.launcher.extension;

/**
 * Posted by MyGgee.commonSetValues (key 4096): sets the progress bar's value.
 */
final class ProgressValueRunnable implements Runnable {
	final int value;

	ProgressValueRunnable(MyGgee ggee, int value) {
		this.value = value;
	}

	@Override
	public final void run() {
		if (MyGgee.progressBar != null) {
			MyGgee.progressBar.setProgress(value);
		}
	}
}
