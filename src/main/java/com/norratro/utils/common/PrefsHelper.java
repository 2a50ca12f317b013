package com.norratro.utils.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.norratro.utils.Crypto;

/**
 * The app's preferences. Each value is stored AES-encrypted (Crypto) under the key the caller
 * passes, so it reads back only with that key; a missing or unreadable value reads as "".
 * read/load and write/save are the same as getString and putString.
 */
public final class PrefsHelper {

	private static final String PREFS_NAME = "vividruntime";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String cryptKey) {
		try {
			final String stored = prefs(context).getString(key, null);
			if (stored == null) {
				return "";
			}
			final byte[] plain = Crypto.decrypt(Base64.decode(stored, Base64.DEFAULT), cryptKey.getBytes("UTF-8"));
			return new String(plain, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static void putString(Context context, String key, String value, String cryptKey) {
		try {
			final byte[] encrypted = Crypto.encrypt(value.getBytes("UTF-8"), cryptKey.getBytes("UTF-8"));
			prefs(context).edit().putString(key, Base64.encodeToString(encrypted, Base64.NO_WRAP)).commit();
		} catch (Exception e) {
			AppLog.error("putString error:" + e.toString());
		}
	}

	public static String read(Context context, String key, String cryptKey) {
		return getString(context, key, cryptKey);
	}

	public static String load(Context context, String key, String cryptKey) {
		return getString(context, key, cryptKey);
	}

	public static void write(Context context, String key, String value, String cryptKey) {
		putString(context, key, value, cryptKey);
	}

	public static void save(Context context, String key, String value, String cryptKey) {
		putString(context, key, value, cryptKey);
	}

	/** Removes every stored value. */
	public static void clear(Activity activity) {
		prefs(activity).edit().clear().commit();
	}
}
