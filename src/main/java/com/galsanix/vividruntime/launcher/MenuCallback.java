package com.galsanix.vividruntime.launcher;

/**
 * Sent with a game menu's start request to GameMenuLauncher.canStart, which needs nothing from it.
 */
public final class MenuCallback {
	MenuCallback(GameMenu menu) {
	}
}
