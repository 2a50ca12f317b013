package com.galsanix.vividruntime.launcher;

/**
 * Listener slot kept by RuntimeGameViewManager for the runtime's content.
 */
public interface ContentListener {
}
