/*
 * Reports MediaPlayer errors to MovieActivity.onMovieError and returns false, so MediaPlayer then
 * also calls its completion listener.
 */
package com.galsanix.vividruntime.launcher;

import android.media.MediaPlayer;

final class MovieErrorListener implements MediaPlayer.OnErrorListener {
	final MovieActivity activity;

	MovieErrorListener(MovieActivity activity) {
		this.activity = activity;
	}

	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		activity.onMovieError();
		return false;
	}
	
}
