package com.norratro.utils;

import android.util.Base64;

/**
 * Base64 decoder (android.util.Base64); characters outside the alphabet, such as line breaks or
 * the zero bytes after a text read into a larger buffer, are skipped.
 */
public final class Base64Codec {

	public byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
