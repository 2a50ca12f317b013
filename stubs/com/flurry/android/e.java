// Stand-in for the Flurry agent (obfuscated as com.flurry.android.e): AppCircle switch, session start, AppCircle access.
package com.flurry.android;

import android.content.Context;

/**
 * Static entry point of the SDK.
 */
public final class e {
    private static final b appCircle = new b();

    private e() {
    }

    /** Turns AppCircle on; the stand-in's AppCircle is always on. */
    public static void a() {
    }

    /** Starts a session with the application's API key; the stand-in keeps no session. */
    public static void a(Context context, String key) {
    }

    /** The AppCircle object (one per process). */
    public static b b() {
        return appCircle;
    }
}
