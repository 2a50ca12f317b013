package com.norratro.utils.common;

/**
 * Holds the calling (engine) thread while the surface size change posted to the UI thread takes
 * effect; the caller refuses another size change until apply() returns.
 */
public final class SurfaceFixer {

	private static final long SETTLE_MILLIS = 100;

	public void apply() {
		try {
			Thread.sleep(SETTLE_MILLIS);
		} catch (InterruptedException e) {
		}
	}
}
