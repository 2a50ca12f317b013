// Stand-in for the Flurry agent (obfuscated as com.flurry.android.e): AppCircle switch, session start, AppCircle access.
package com.flurry.android;

import android.content.Context;

/**
 * Static entry point of the SDK.
 */
public final class e {
    private static final b appCircle = new b();
    static boolean appCircleEnabled = false;
    static String apiKey = null;

    private e() {
    }

    /** Turns AppCircle on. */
    public static void a() {
        appCircleEnabled = true;
    }

    /** Starts a session with the application's API key. */
    public static void a(Context context, String key) {
        apiKey = key;
    }

    /** The AppCircle object (one per process). */
    public static b b() {
        return appCircle;
    }
}
