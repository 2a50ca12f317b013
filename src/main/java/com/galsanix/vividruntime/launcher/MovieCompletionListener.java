/*
 * Passes MediaPlayer's playback-complete callback to the owning MovieActivity's onMovieCompleted
 * and does nothing else.
 */
package com.galsanix.vividruntime.launcher;

import android.media.MediaPlayer;

final class MovieCompletionListener implements MediaPlayer.OnCompletionListener {
	final MovieActivity activity;

	MovieCompletionListener(MovieActivity activity) {
		this.activity = activity;
	}

	public void onCompletion(MediaPlayer mediaPlayer) {
		activity.onMovieCompleted();
	}
	
}
