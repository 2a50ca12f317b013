package com.norratro.ticket;

/** Told when the stored update flag says new game data is available. */
public interface UpdateCallback {
	public void onUpdateAvailable();
}
