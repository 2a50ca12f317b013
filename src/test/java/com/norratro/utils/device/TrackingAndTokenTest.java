/*
 * Checks two device utilities. A broadcast with the push notification's tap action makes one page
 * hit through the analytics tracker. The hit is named from the app id and news number and carries
 * the custom variables UID and LOGIN, and the tracker session is ended afterwards.
 * DeviceTokenFetcher.fetchToken shows a ProgressDialog through the given main-looper handler while
 * it fetches. It returns "" when the token client has no token.
 */
package com.norratro.utils.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.external.referral.token.ReferralTokenClient;
import com.galsanix.vividruntime.c2dm.PushHost;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.norratro.testing.TestDevice;
import com.norratro.vividruntime.gg_1553.R;

import java.util.List;
import java.util.zip.CRC32;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Page tracking through the analytics tracker, and the PayPal device token. */
@RunWith(RobolectricTestRunner.class)
public class TrackingAndTokenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tapOnNewsTracksPageWithUidAndLoginThenEndsSession() throws Exception {
        TestDevice.install();
        GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
        // The tracker is a shared instance, so hits from earlier tests are cleared first.
        tracker.clear();
        PushHost.broadcast(new Intent("android.intent.action.gg_1553.c2dm_notification")
                .putExtra("opensns", "friends").putExtra("newsno", "N12"));

        List<GoogleAnalyticsTracker.Hit> hits = tracker.getDispatchedHits();
        assertEquals(1, hits.size());
        assertEquals("/" + app.getString(R.string.ggee_AppId) + "/N12", hits.get(0).page);
        // UID is the hex CRC32 of the test device's IMSI bytes.
        CRC32 crc = new CRC32();
        crc.update(TestDevice.IMSI.getBytes());
        assertEquals(Long.toHexString(crc.getValue()), hits.get(0).customVars.get("UID"));
        // No login was saved, so LOGIN reads NO.
        assertEquals("NO", hits.get(0).customVars.get("LOGIN"));
        assertFalse(tracker.isSessionActive());
    }

    @Test
    public void deviceTokenIsFetchedBehindSpinnerAndEmptyOnFailure() {
        Handler handler = new Handler(Looper.getMainLooper());
        ReferralTokenClient.setToken(null);
        // A null token gives "" rather than null.
        assertEquals("", new DeviceTokenFetcher().fetchToken(handler, app, "Please wait"));
        // Runs the posted spinner work so its final, dismissed state can be checked.
        ShadowLooper.idleMainLooper();
        ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please wait", shadowOf(spinner).getMessage().toString());
        assertFalse("dismissed", spinner.isShowing());

        ReferralTokenClient.setToken("device-token-1");
        try {
            assertEquals("device-token-1", new DeviceTokenFetcher().fetchToken(handler, app, "Please wait"));
        } finally {
            // Resets the shared token so later tests start without one.
            ReferralTokenClient.setToken(null);
        }
    }
}
