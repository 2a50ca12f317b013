/*
 * Reports page views to Google Analytics, with a hashed user id and a login flag set as custom
 * variables. startTracking must run first: it sets uid to the CRC32 hex of the subscriber ID,
 * stores the path prefix, and starts a tracker session. trackPage builds paths from the stored
 * prefix. Every tracker call is wrapped, so any Throwable is ignored.
 */
package com.norratro.utils.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.zip.CRC32;

public final class TrackingUtil
{
    private static String pagePrefix = "";
    private static String uid = "";
    private static boolean loggedIn = false;

    public static void endSession()
    {
    	try {
	        GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
	        tracker.b();
	        tracker.d();
    	} catch (Throwable e) {
        }
    }

    public static void startTracking(Context context, String prefix) {
        // When no subscriber ID is available, the fifteen-zero fallback is hashed, so all such
        // devices share the same uid.
        byte[] bytes = DeviceIdentifier.getImsi((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getBytes();
        CRC32 crc32 = new CRC32();
        crc32.reset();
        crc32.update(bytes);
        uid = Long.toHexString(crc32.getValue());
        pagePrefix = prefix;
        try {
          GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
          tracker.startNewSession("UA-00000000-0", context);
          tracker.b();
    	} catch (Throwable e) {
        }
    }

    public static void trackPage(String page) {
    	String path = "";
        // With prefix shop and page home the path is /shop/home. A null page gives /shop/, and a
        // null prefix drops the leading segment.
        if (pagePrefix != null)
            path = "/" + pagePrefix;
        if (page != null)
            path = path + "/" + page;
        else
            path = path + "/";
        try {
          GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
          String login;
          tracker.setCustomVar(1, "UID", uid);
          if (loggedIn) {
              login = "YES";
          } else {
              login = "NO";}
          tracker.setCustomVar(2, "LOGIN",login);
          tracker.trackPageView(path);
      } catch (Throwable e) {
      }
    }

}
