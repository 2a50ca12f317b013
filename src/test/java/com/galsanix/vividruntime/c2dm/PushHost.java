package com.galsanix.vividruntime.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Google's push service and Android as the host: sends the broadcasts the push service sends and
 * runs the service the app starts for them as Android does.
 */
public final class PushHost {
    public static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /** A broadcast of the push service addressed to this app (its package as category). */
    public static Intent push(String action) {
        return new Intent(action).addCategory(RuntimeEnvironment.getApplication().getPackageName());
    }

    /**
     * Delivers the broadcast to each receiver whose filter in the manifest matches it, as Android
     * does. (Robolectric merges a manifest receiver's filters and drops their data schemes, so a
     * package broadcast would reach none: it is resolved here and sent to each receiver by name.)
     */
    public static void broadcast(Intent broadcast) {
        Application app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(broadcast, 0);
        assertFalse("no receiver for " + broadcast, receivers.isEmpty());
        for (ResolveInfo receiver : receivers) {
            app.sendBroadcast(new Intent(broadcast).setClassName(receiver.activityInfo.packageName, receiver.activityInfo.name));
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sends the broadcast, then runs the service the receiver started with it (onCreate, onStart,
     * its worker thread, onDestroy once it stopped itself) and the main looper.
     */
    public static void send(Intent broadcast) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        broadcast(broadcast);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("no service started for " + broadcast, started);
        assertEquals(broadcast.getAction(), started.getAction());
        Class<? extends Service> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
        Set<Looper> before = new HashSet<Looper>(ShadowLooper.getAllLoopers());
        ServiceController<? extends Service> service = Robolectric.buildService(cls, started).create().startCommand(0, 1);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (!before.contains(looper)) {
                shadowOf(looper).idle(); // the service's worker thread
            }
        }
        if (shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
        }
        ShadowLooper.idleMainLooper();
    }

    /** The next request the app sent to the push service (REGISTER or UNREGISTER), or null. */
    public static Intent nextRequest() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }
}
