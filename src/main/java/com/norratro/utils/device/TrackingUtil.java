package com.norratro.utils.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.zip.CRC32;

/**
 * Static tracking state. loggedIn is never assigned in this class, so LOGIN is always sent as NO.
 */
public final class TrackingUtil
{
    private static String pagePrefix = "";
    private static String uid = "";
    private static boolean loggedIn = false;

    public static void endSession()
    {
    	// Every tracking call catches Throwable, so analytics failures never reach the caller.
    	try {
	        GoogleAnalyticsTracker localAnalyticsTracker = GoogleAnalyticsTracker.getInstance();
	        localAnalyticsTracker.b();
	        localAnalyticsTracker.d();
    	} catch (Throwable localThrowable) {
        	localThrowable.toString();
        }
    }

    public static void startTracking(Context paramContext, String paramString) {
        // The UID is the unpadded CRC32 hex of the IMSI, or of fifteen zeros when there is no
        // IMSI.
        byte[] bytes = DeviceIdentifier.getImsi((TelephonyManager)paramContext.getSystemService("phone")).getBytes();
        CRC32 crc32;
          crc32 = new CRC32();
        crc32.reset();
        crc32.update(bytes);
        uid = Long.toHexString(crc32.getValue());
        pagePrefix = paramString;
        try {
          GoogleAnalyticsTracker localAnalyticsTracker = GoogleAnalyticsTracker.getInstance();
          localAnalyticsTracker.startNewSession("UA-00000000-0", paramContext);
          localAnalyticsTracker.b();
    	} catch (Throwable localThrowable) {
        	 localThrowable.toString();
        }
    }

    public static void trackPage(String paramString) {
    	String str1 = "TrackingUtil.track() " + paramString;
    	String str2 = "";
        // The path is "/prefix/page", e.g. "game" and "top" give "/game/top". A null page gives
        // "/game/", and an empty prefix gives "//top".
        if (pagePrefix != null)
            str2 = "" + "/" + pagePrefix;
        if (paramString != null)
            str2 = str2 + "/" + paramString;
        else
            str2 = str2 + "/";
        try {
          GoogleAnalyticsTracker localAnalyticsTracker = GoogleAnalyticsTracker.getInstance();
          String str;
          // Both custom variables are set before every page view so each hit carries them.
          localAnalyticsTracker.setCustomVar(1, "UID", uid);
          if (loggedIn) {
              str = "YES";
          } else {
              str = "NO";}
          localAnalyticsTracker.setCustomVar(2, "LOGIN",str);
          localAnalyticsTracker.trackPageView(str2);
      } catch (Throwable localThrowable) {
    	  localThrowable.toString();
      }
    }

}
