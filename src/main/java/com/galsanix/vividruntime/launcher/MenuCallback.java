package com.galsanix.vividruntime.launcher;

/**
 * The game menu that asked GameMenuLauncher for a start.
 */
public final class MenuCallback {
	final GameMenu menu;

	MenuCallback(GameMenu menu) {
		this.menu = menu;
	}
}
