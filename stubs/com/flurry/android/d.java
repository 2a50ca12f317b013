// Stand-in for Flurry AppCircle's offer-update event (obfuscated as com.flurry.android.d).
package com.flurry.android;

/**
 * An update event handed to a {@link c} listener.
 */
public final class d {
    private final int type;

    public d(int type) {
        this.type = type;
    }

    /** The event type: 201 when offers were added, 202 when they were refreshed. */
    public int a() {
        return type;
    }
}
