// Stand-in for Flurry AppCircle's offer-update listener interface (obfuscated as com.flurry.android.c).
package com.flurry.android;

/**
 * Told when the AppCircle offers change.
 */
public interface c {
    /** Called with the update event; its a() is the event type (201 and 202 announce new offers). */
    void a(d event);
}
