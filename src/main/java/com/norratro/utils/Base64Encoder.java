package com.norratro.utils;

import android.util.Base64;

/**
 * Base64 encoder (android.util.Base64); the text is one line without line breaks.
 */
public final class Base64Encoder {

	public String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
