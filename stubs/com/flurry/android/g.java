// Stand-in for a Flurry AppCircle offer (obfuscated as com.flurry.android.g).
package com.flurry.android;

import android.graphics.Bitmap;

/**
 * One AppCircle offer. The SDK's own accessors are obfuscated; besides the offer id a(), the
 * stand-in carries the offer's data in plain fields, so a test or the start can make offers.
 */
public final class g {
    private final long id;
    public final String name;
    public final String description;
    public final Bitmap icon;
    /** The reward the offer pays. */
    public final int amount;
    /** The highest reward that may be accepted; 0 means no cap. */
    public final int limit;

    public g(long id, String name, String description, Bitmap icon, int amount, int limit) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.icon = icon;
        this.amount = amount;
        this.limit = limit;
    }

    /** The offer id. */
    public long a() {
        return id;
    }
}
