// Stand-in for a SponsorPay offer (obfuscated as com.b.a.a.a.a.d).
package com.b.a.a.a.a;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One SponsorPay offer. Besides the SDK's accept call a(...), the stand-in carries the offer's data
 * in plain fields, so a test or the start can make offers. An accepted offer is recorded in
 * {@link #accepted}, where the SDK would open the offer.
 */
public class d {
    /** Each accepted offer: "title" plus the parameters of the accept call. */
    public static final List<Map<String, String>> accepted = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public final String title;
    public final String teaser;
    public final Bitmap icon;
    public final String payout;

    public d(String title, String teaser, Bitmap icon, String payout) {
        this.title = title;
        this.teaser = teaser;
        this.icon = icon;
        this.payout = payout;
    }

    /** Accepts the offer for the user's session, the app, the source type and the time. */
    public void a(Activity activity, String sessionId, String appId, String type, String timestamp) {
        Map<String, String> record = new LinkedHashMap<String, String>();
        record.put("title", title);
        record.put("pub0", sessionId);
        record.put("pub1", appId);
        record.put("pub2", type);
        record.put("pub3", timestamp);
        accepted.add(record);
    }
}
