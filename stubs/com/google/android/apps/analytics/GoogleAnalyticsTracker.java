/*
 * Stand-in for Google Analytics for Android (the tracker of the old Analytics SDK,
 * com.google.android.apps.analytics.GoogleAnalyticsTracker). Only the members the app calls:
 * getInstance, startNewSession, setCustomVar, trackPageView, b() (dispatch) and d() (stop the session).
 * Nothing is sent anywhere: every page view is recorded with the custom variables set at that moment,
 * and dispatch moves the recorded hits to the dispatched list, so a test can read them.
 */
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleAnalyticsTracker {

    /** One tracked page view. */
    public static final class Hit {
        public final String page;
        /** custom variable name -> value, as set when the page was tracked */
        public final Map<String, String> customVars;

        Hit(String page, Map<String, String> customVars) {
            this.page = page;
            this.customVars = customVars;
        }
    }

    private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

    private boolean sessionActive;
    /** slot index -> {name, value} */
    private final Map<Integer, String[]> customVars = new LinkedHashMap<Integer, String[]>();
    private final List<Hit> pending = new ArrayList<Hit>();
    private final List<Hit> dispatched = new ArrayList<Hit>();

    public static GoogleAnalyticsTracker getInstance() {
        return instance;
    }

    public synchronized void startNewSession(String accountId, Context context) {
        sessionActive = true;
    }

    public synchronized void setCustomVar(int index, String name, String value) {
        customVars.put(index, new String[] { name, value });
    }

    public synchronized void trackPageView(String page) {
        Map<String, String> vars = new LinkedHashMap<String, String>();
        for (String[] v : customVars.values()) {
            vars.put(v[0], v[1]);
        }
        pending.add(new Hit(page, vars));
    }

    /** dispatch: the recorded hits count as sent */
    public synchronized void b() {
        dispatched.addAll(pending);
        pending.clear();
    }

    /** stop the session */
    public synchronized void d() {
        sessionActive = false;
    }

    // ---- read by tests ----

    public synchronized List<Hit> getDispatchedHits() {
        return new ArrayList<Hit>(dispatched);
    }

    public synchronized boolean isSessionActive() {
        return sessionActive;
    }

    /** forgets everything recorded */
    public synchronized void clear() {
        sessionActive = false;
        customVars.clear();
        pending.clear();
        dispatched.clear();
    }
}
