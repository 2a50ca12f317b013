/*
 * Feeds C2DM RECEIVE intents through the push host and checks the notifications, toasts and
 * per-type counters they produce. The tests cover two message shapes. An info message carries only
 * ggee_info_key and is posted under the messageReceivedFormat id. A version-1 news message, built
 * by news(), is posted with its numeric n_type as the id. Tap targets are read back from each
 * notification's PendingIntent through its shadow. Counters are read from preferences with
 * COUNTER_KEY, and an empty string means nothing was counted.
 */
package com.norratro.ticket.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galsanix.vividruntime.c2dm.LegacyServiceIntents;
import com.galsanix.vividruntime.c2dm.PushHost;
import com.galsanix.vividruntime.launcher.IntentReceiverActivity;
import com.galsanix.vividruntime.launcher.LauncherStrings;
import com.galsanix.vividruntime.ticketloader.TicketLoader;
import com.norratro.testing.TestDevice;
import com.norratro.utils.common.PrefsHelper;
import com.norratro.vividruntime.gg_1553.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** Push messages shown as notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyServiceIntents.class)
public class PushMessageTest {
    /**
     * Key passed to PrefsHelper.read for the notification counters; used as it stands.
     */
    static final String COUNTER_KEY = "lkjvaserma3chav3";
    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        TestDevice.install();
    }

    /** A version-1 news message of the given type and link type, with its link data. */
    static Intent news(String type, String linkType, String linkKey, String linkData) {
        Intent push = PushHost.push(PushHost.RECEIVE).putExtra("version", "1").putExtra("a_number", "N12")
                .putExtra("n_type", type).putExtra("n_title", "You have mail").putExtra("n_msg", "From a friend")
                .putExtra("l_type", linkType);
        // A null linkKey leaves the link extra off, for cases that need no link data.
        return linkKey == null ? push : push.putExtra(linkKey, linkData);
    }

    @Test
    public void infoMessageShowsNotificationAndToastOpeningTicketLoader() throws Exception {
        PushHost.send(PushHost.push(PushHost.RECEIVE).putExtra("ggee_info_key", "New stage"));
        // The info notification uses the messageReceivedFormat resource id as its notification id,
        // so the second message below replaces the first.
        Notification n = notifications.getNotification(LauncherStrings.messageReceivedFormat);
        assertEquals("New stage", n.tickerText.toString());
        assertEquals(TicketLoader.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(app.getString(LauncherStrings.messageReceivedFormat, app.getString(LauncherStrings.messageSource)),
                ShadowToast.getTextOfLatestToast());

        // Removing the TicketLoader activity makes the app look like a runtime without the ticket
        // loader, so the tap target changes to IntentReceiverActivity.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, TicketLoader.class));
        PushHost.send(PushHost.push(PushHost.RECEIVE).putExtra("ggee_info_key", "Runtime news"));
        n = notifications.getNotification(LauncherStrings.messageReceivedFormat);
        assertEquals("runtime without ticket loader", IntentReceiverActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void newsMessageShowsNotificationForItsTypeAndCountsIt() throws Exception {
        // Link type 1 takes its URL from l_uri; the sound, vibrate and LED extras turn on the
        // defaults, colour and light flag checked below.
        Intent push = news("1", "1", "l_uri", "http://127.0.0.1:18553/news/12")
                .putExtra("n_sound", "true").putExtra("n_vibrate", "true").putExtra("n_led", "0xff00ff00");
        PushHost.send(push);
        // News notifications use n_type as the id, here 1.
        Notification n = notifications.getNotification(1);
        assertEquals(R.drawable.ggee_statusbar_mail, n.icon);
        assertEquals("You have mail", n.tickerText.toString());
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
        assertEquals(0xff00ff00, n.ledARGB);
        assertTrue((n.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // The tap intent carries the link as openurl and a_number as newsno; TrackingAndTokenTest
        // broadcasts this same action.
        assertEquals("android.intent.action.gg_1553.c2dm_notification", tap.getAction());
        assertEquals("http://127.0.0.1:18553/news/12", tap.getStringExtra("openurl"));
        assertEquals("N12", tap.getStringExtra("newsno"));
        // The first mail message sets the mail counter to 1.
        assertEquals("1", PrefsHelper.read(app, "nofitcation_number_mail", COUNTER_KEY));

        // Link type 0 takes l_data. With no sound or vibrate extras, the notification that
        // replaces id 1 has defaults 0, while the counter rises to 2.
        PushHost.send(news("1", "0", "l_data", "friends"));
        assertEquals("2", PrefsHelper.read(app, "nofitcation_number_mail", COUNTER_KEY));
        assertEquals(0, notifications.getNotification(1).defaults);
        // Type 2 gets the friend icon. Type 7 gets the news icon and is counted under the default
        // counter rather than the mail one.
        PushHost.send(news("2", "0", "l_data", "friends"));
        assertEquals(R.drawable.ggee_statusbar_friend, notifications.getNotification(2).icon);
        PushHost.send(news("7", "0", "l_data", "friends"));
        assertEquals(R.drawable.ggee_statusbar_news, notifications.getNotification(7).icon);
        assertEquals("1", PrefsHelper.read(app, "nofitcation_number_default", COUNTER_KEY));
    }

    @Test
    public void invalidNewsMessagesShowNothing() throws Exception {
        // Each message below breaks one rule: link type 4 with no link data, link type 1 given
        // l_data instead of l_uri, version 2, a non-numeric type, and a missing title.
        PushHost.send(news("1", "4", null, null));
        PushHost.send(news("1", "1", "l_data", "link of another type"));
        PushHost.send(news("1", "0", "l_data", "friends").putExtra("version", "2"));
        PushHost.send(news("mail", "0", "l_data", "friends"));
        // news() always sets n_title, so the title is removed from a copy of its extras and a
        // fresh push is built from them.
        Bundle noTitle = news("1", "0", "l_data", "friends").getExtras();
        noTitle.remove("n_title");
        PushHost.send(PushHost.push(PushHost.RECEIVE).putExtras(noTitle));
        // None of the five posts a notification, counts mail or shows a toast.
        assertEquals(0, notifications.size());
        assertEquals("", PrefsHelper.read(app, "nofitcation_number_mail", COUNTER_KEY));
        assertNull(ShadowToast.getLatestToast());
    }
}
