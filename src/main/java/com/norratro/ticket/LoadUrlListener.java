package com.norratro.ticket;

/**
 * Result of a download, install or launch request: 0 installed without a logged-in session (start
 * the game), 1 installed (show the menu), 2 error, 3 cancelled.
 */
public interface LoadUrlListener {
	public void onResult(int type);
}
