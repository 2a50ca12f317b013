// Stand-in for Flurry AppCircle (obfuscated as com.flurry.android.b): offers, offer-update listener, accept with parameters.
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The offers are the ones a test or the start adds with {@link #addOffer}; there are none by
 * default. An accepted offer is recorded in {@link #accepted} with the parameters set before it,
 * where the SDK would open the offer.
 */
public final class b {
    private static final List<g> offers = new ArrayList<g>();
    /** Each accepted offer: "offerId" plus the parameters set with a(String,String). */
    public static final List<Map<String, String>> accepted = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private c listener = null;
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    b() {
    }

    /** Adds an offer and tells the listener (event 201) on the main thread, as the SDK would. */
    public static void addOffer(g offer) {
        synchronized (offers) {
            offers.add(offer);
        }
        final c l = e.b().listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.a(new d(201));
                }
            });
        }
    }

    /** Removes every offer and accept record. */
    public static void clearOffers() {
        synchronized (offers) {
            offers.clear();
        }
        accepted.clear();
    }

    /** Sets the offer-update listener. */
    public void a(c l) {
        listener = l;
    }

    /** Whether any offer is available. */
    public boolean a() {
        synchronized (offers) {
            return !offers.isEmpty();
        }
    }

    /** The offers for the given hook name. */
    public List<g> a(String hook) {
        synchronized (offers) {
            return new ArrayList<g>(offers);
        }
    }

    /** Releases the given offer ids. The stand-in's offers stand for the server's, so they stay. */
    public void a(List offerIds) {
    }

    /** Clears the parameters of the next accept. */
    public void b() {
        params.clear();
    }

    /** Sets one parameter of the next accept. */
    public void a(String key, String value) {
        params.put(key, value);
    }

    /** Accepts the offer with the parameters set so far. */
    public void a(Context context, long offerId) {
        Map<String, String> record = new LinkedHashMap<String, String>();
        record.put("offerId", Long.toString(offerId));
        record.putAll(params);
        accepted.add(record);
    }
}
