/*
 * Checks the push registration round trip. C2dmManager.registerIfNeeded or
 * C2DMStatusHelper.setStatus sends a REGISTER or UNREGISTER request through the push host. The
 * REGISTRATION reply is fed back with send(), and the resulting status post is recorded by the
 * stub PlatformServer, read back by method name. A fresh server is started before each test and
 * stopped after it. The retry flag in C2DMRegistrationStore reads "true" while a status post is
 * pending and "" once the server has accepted one.
 */
package com.norratro.ticket.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.galsanix.vividruntime.c2dm.C2DMRegistrationStore;
import com.galsanix.vividruntime.c2dm.C2DMStatusHelper;
import com.galsanix.vividruntime.c2dm.LegacyServiceIntents;
import com.galsanix.vividruntime.c2dm.PushHost;
import com.galsanix.vividruntime.ticketloader.TicketLoader;
import com.norratro.core.DeviceInfo;
import com.norratro.stub.PlatformServer;
import com.norratro.testing.TestDevice;
import com.norratro.utils.common.PrefsHelper;
import com.norratro.vividruntime.gg_1553.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Registering for push messages and reporting the push status to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyServiceIntents.class)
public class PushRegistrationTest {
    /**
     * Server method name under which status posts are recorded.
     */
    static final String STATUS = "c2dm.updateC2DMStatus";
    private PlatformServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new PlatformServer();
        server.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The sign-in the ticket app keeps after a login (TicketWebViewClient). */
    static void saveLogin(Application app) {
        // Stores a sign-in value under local_lsik; without it registerIfNeeded returns false, and
        // PackageRemovedTest calls this for the same reason.
        PrefsHelper.save(app, "local_lsik", "lsik-value", "SHARED_LSIK_KEY_PLACEHOLDER");
    }

    @Test
    public void registerPostsStatusOnWithRegistrationId() throws Exception {
        TestDevice.install();
        saveLogin(app);
        // With storage and a login present, registration starts and records this app as the
        // registered package.
        assertTrue(C2dmManager.registerIfNeeded(app));
        assertEquals(app.getPackageName(), RegistrationStore.getRegisteredPackage());

        Intent request = PushHost.nextRequest();
        assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
        assertEquals(C2DMStatusHelper.getSenderAddress(app), request.getStringExtra("sender"));
        // The retry flag is set as soon as the request goes out, before any reply arrives.
        assertEquals("true", C2DMRegistrationStore.getRetryFlag(app));
        assertEquals(1, C2DMStatusHelper.getStatus(app));

        // The registration reply stores the id and posts status 1 with the id, app id and service
        // id; a successful post clears the retry flag.
        PushHost.send(PushHost.push(PushHost.REGISTRATION).putExtra("registration_id", "reg-1"));
        assertEquals("reg-1", C2DMRegistrationStore.getRegistrationId(app));
        List<Map<String, String>> posted = server.requests(STATUS);
        assertEquals(1, posted.size());
        assertEquals("1", posted.get(0).get("status"));
        assertEquals("reg-1", posted.get(0).get("registrationId"));
        assertEquals(app.getString(R.string.ggee_AppId), posted.get(0).get("appId"));
        assertEquals("1553", posted.get(0).get("serviceId"));
        assertEquals("", C2DMRegistrationStore.getRetryFlag(app));
    }

    @Test
    public void registersOnlyWithStorageAndLogin() throws Exception {
        TestDevice.install();
        // First no login, then a login but removed media storage; both return false, and neither
        // queues a request.
        assertFalse("not logged in", C2dmManager.registerIfNeeded(app));
        saveLogin(app);
        TestDevice.install(Environment.MEDIA_REMOVED);
        assertFalse("no storage", C2dmManager.registerIfNeeded(app));
        assertNull(PushHost.nextRequest());
    }

    @Test
    public void retryFlagMakesSetStatusRegisterAgainUntilServerSaysOk() throws Exception {
        TestDevice.install();
        saveLogin(app);
        C2DMStatusHelper.setStatus(app, 1);
        // Drops the REGISTER request that setStatus queued, so later nextRequest calls see only
        // new requests.
        PushHost.nextRequest();
        // The server answers NG to the next status post only, so the retry flag stays "true" after
        // this reply.
        server.answerNgOnce(STATUS);
        PushHost.send(PushHost.push(PushHost.REGISTRATION).putExtra("registration_id", "reg-1"));
        assertEquals("true", C2DMRegistrationStore.getRetryFlag(app));

        // While the flag is set, the same status registers again. After an accepted post the flag
        // clears, and the same status then sends nothing.
        C2DMStatusHelper.setStatus(app, 1);
        assertEquals("com.google.android.c2dm.intent.REGISTER", PushHost.nextRequest().getAction());
        PushHost.send(PushHost.push(PushHost.REGISTRATION).putExtra("registration_id", "reg-1"));
        assertEquals("", C2DMRegistrationStore.getRetryFlag(app));
        C2DMStatusHelper.setStatus(app, 1);
        assertNull("same status, no retry", PushHost.nextRequest());
    }

    @Test
    public void unregisterClearsIdAndPostsStatusOff() throws Exception {
        TestDevice.install();
        saveLogin(app);
        C2DMStatusHelper.setStatus(app, 1);
        PushHost.nextRequest();
        PushHost.send(PushHost.push(PushHost.REGISTRATION).putExtra("registration_id", "reg-1"));

        // Status 0 sends UNREGISTER. The unregistered reply clears the id and posts status 0
        // without a registrationId, as the second recorded status post (index 1), after the
        // registration's.
        C2DMStatusHelper.setStatus(app, 0);
        assertEquals("com.google.android.c2dm.intent.UNREGISTER", PushHost.nextRequest().getAction());
        assertEquals(0, C2DMStatusHelper.getStatus(app));
        PushHost.send(PushHost.push(PushHost.REGISTRATION).putExtra("unregistered", app.getPackageName()));
        assertEquals("", C2DMRegistrationStore.getRegistrationId(app));
        Map<String, String> last = server.requests(STATUS).get(1);
        assertEquals("0", last.get("status"));
        assertFalse(last.containsKey("registrationId"));
        assertEquals("", C2DMRegistrationStore.getRetryFlag(app));
    }

    @Test
    public void senderAddressFollowsAppKindAndAppIdSetting() throws Exception {
        // With default settings the sender is the b address.
        assertEquals("sender-b@mail.example", C2DMStatusHelper.getSenderAddress(app));
        // Reaches DeviceInfo's private settings Properties by reflection to change device_app_id;
        // the finally block restores the old value so later checks see it unchanged.
        Field field = DeviceInfo.class.getDeclaredField("settings");
        field.setAccessible(true);
        Properties settings = (Properties) field.get(DeviceInfo.getInstance());
        String appId = settings.getProperty("device_app_id");
        settings.setProperty("device_app_id", "com.example.other");
        try {
            assertEquals("sender-c@mail.example", C2DMStatusHelper.getSenderAddress(app));
        } finally {
            settings.setProperty("device_app_id", appId);
        }
        // With the app id back at its value, removing the TicketLoader activity gives the a
        // address.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, TicketLoader.class));
        assertEquals("runtime without ticket loader", "sender-a@mail.example", C2DMStatusHelper.getSenderAddress(app));
    }
}
