package com.norratro.utils.common;

/**
 * Receives the yes/no outcome of a dialog or a picker.
 */
public interface ResultListener {
	void onResult(boolean result);
}
