// Stand-in for the SponsorPay offer-feed client (obfuscated as com.b.a.a.a.a.f): start and feed request.
package com.b.a.a.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The feed holds the offers a test or the start adds with {@link #addOffer}; there are none by
 * default. Answers are posted to the main thread, as the SDK answers asynchronously.
 */
public final class f {
    private static final List<d> offers = new ArrayList<d>();

    private f() {
    }

    /** Adds an offer to the feed. */
    public static void addOffer(d offer) {
        synchronized (offers) {
            offers.add(offer);
        }
    }

    /** Removes every offer and accept record. */
    public static void clearOffers() {
        synchronized (offers) {
            offers.clear();
        }
        d.accepted.clear();
    }

    /** Starts the client for the device, the publisher's app id and security token; the stand-in keeps nothing. */
    public static void a(Context context, String deviceId, String appId, String securityToken) {
    }

    /** Requests the feed; the listener gets the offers. */
    public static void a(final e listener) {
        final a response;
        synchronized (offers) {
            response = new a(new ArrayList<d>(offers));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(response);
            }
        });
    }
}
