/*
 * Static logging helpers; every level writes under the same tag, and String.valueOf turns a null
 * message into the text "null" before it reaches Log.
 */
package com.norratro.utils.common;

import android.util.Log;

/**
 * The app's log, written to android.util.Log under one tag.
 */
public final class AppLog {

	private static final String TAG = "VividRuntime";

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	/**
	 * Writes exactly as debug does.
	 */
	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void info(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void info(String msg, Exception e) {
		Log.i(TAG, String.valueOf(msg), e);
	}

	public static void warn(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
