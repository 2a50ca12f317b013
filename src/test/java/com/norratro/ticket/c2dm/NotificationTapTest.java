/*
 * Checks what tapping a push notification does, with legacy service intents shadowed and a login
 * saved before each test. A tap is simulated either by broadcasting the tap action with one link
 * extra, or for news by sending a message through PushHost and firing the notification's content
 * intent. The activity that the tap starts is then popped from the application's queue and
 * checked.
 */
package com.norratro.ticket.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.galsanix.vividruntime.c2dm.LegacyServiceIntents;
import com.galsanix.vividruntime.c2dm.PushHost;
import com.galsanix.vividruntime.ticketloader.TicketLoader;
import com.norratro.testing.TestDevice;
import com.norratro.utils.common.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/** Tapping a news notification. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyServiceIntents.class)
public class NotificationTapTest {
    /**
     * The action broadcast when a notification is tapped; each tap carries exactly one link extra.
     */
    static final String TAP = "android.intent.action.gg_1553.c2dm_notification";
    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        TestDevice.install();
        // The saved login comes from PushRegistrationTest, so a tap is handled as for a logged-in
        // user.
        PushRegistrationTest.saveLogin(app);
    }

    private Intent tap(String key, String value) {
        PushHost.broadcast(new Intent(TAP).putExtra(key, value));
        // Returns null if the tap started no activity.
        return shadowApp.getNextStartedActivity();
    }

    @Test
    public void tapOnNewsOpensTicketLoaderWithUrlAndClearsCounters() throws Exception {
        // A news message whose link is an l_uri URL is posted as notification 1.
        PushHost.send(PushMessageTest.news("1", "1", "l_uri", "http://127.0.0.1:18553/news/12"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the content intent stands in for the user's tap, and idling runs the work that
        // the tap posts.
        shadowOf(nm).getNotification(1).contentIntent.send();
        ShadowLooper.idleMainLooper();

        Intent opened = shadowApp.getNextStartedActivity();
        assertEquals(TicketLoader.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18553/news/12", opened.getStringExtra("openurl"));
        // After the tap, the stored counter is cleared to "" and the notification is removed.
        assertEquals("", PrefsHelper.read(app, "nofitcation_number_mail", PushMessageTest.COUNTER_KEY));
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void tapRoutesEachLinkType() throws Exception {
        // An opensns link is passed through to the started activity unchanged as its opensns
        // extra.
        assertEquals("friends", tap("opensns", "friends").getStringExtra("opensns"));

        Intent game = tap("opengame", "2001");
        assertEquals(Intent.ACTION_VIEW, game.getAction());
        // A game link becomes the launch scheme with the game id and the "direct" playtype. An
        // openticket link gives the same URL shape.
        assertEquals("vividgg1553://launch/2001/", game.getDataString());
        assertEquals("direct", game.getStringExtra("playtype"));
        assertEquals("vividgg1553://launch/2002/", tap("openticket", "2002").getDataString());

        Intent browser = tap("openbrowser", "http://example.com/news");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/news", browser.getDataString());
        // The browser intent names no component, so the system chooses the activity that handles
        // the URL.
        assertNull(browser.getComponent());
    }

    @Test
    public void gameLinkFallsBackToMarketWhenNothingHandlesLaunchScheme() throws Exception {
        // With activity checks on, starting an intent that nothing can handle throws. Removing
        // TicketLoader leaves nothing to handle the launch scheme, so the tap must fall back to
        // the store URL, which is given a resolver here.
        shadowApp.checkActivities(true);
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, TicketLoader.class));
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.norratro.vividruntime.gg_2001"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);

        assertEquals(market.getDataString(), tap("opengame", "2001").getDataString());
    }
}
