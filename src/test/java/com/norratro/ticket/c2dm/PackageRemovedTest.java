/*
 * Checks what happens when a package-removed broadcast reaches the push host. If the removed
 * package is the one recorded as registered in the shared ticket storage, the first remaining push
 * receiver of the prefix family takes over and sends a C2DM REGISTER request. setUp installs the
 * test device and a saved login before each test, because registration needs both. install() adds
 * fake packages through Robolectric's package manager. removeRegistered() records a package as the
 * registered one, broadcasts its removal and returns the request this caused, or null.
 */
package com.norratro.ticket.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.galsanix.vividruntime.c2dm.LegacyServiceIntents;
import com.galsanix.vividruntime.c2dm.PushHost;
import com.norratro.testing.TestDevice;
import com.norratro.utils.device.TicketStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app that held the push registration is removed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyServiceIntents.class)
public class PackageRemovedTest {
    /**
     * Package-name prefix of the app family; the tests add numbers or other suffixes to it to make
     * sibling packages.
     */
    static final String PREFIX = "com.norratro.vividruntime.gg_";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestDevice.install();
        PushRegistrationTest.saveLogin(app);
    }

    private void install(String pkg, boolean push) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // Only packages that request the C2DM RECEIVE permission count as push receivers; the
        // empty array makes a package without push.
        info.requestedPermissions = push ? new String[] { "com.google.android.c2dm.permission.RECEIVE" } : new String[0];
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Another app of the family registered for push (it records itself on the shared storage) and is removed. */
    private Intent removeRegistered(String pkg) throws Exception {
        // Records pkg as the registered package, encrypted with the storage's key, so the removal
        // broadcast below names the registered package.
        new TicketStorage(null).saveEncrypted("regist", pkg, TicketStorage.getEncryptionKey());
        PushHost.send(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
        // Null when the broadcast caused no request.
        return PushHost.nextRequest();
    }

    @Test
    public void removingRegisteredAppMakesFirstReceiverRegister() throws Exception {
        // Even with another push receiver installed, the running app is the one expected to
        // register after 1000 goes away.
        install(PREFIX + "2000", true);
        Intent request = removeRegistered(PREFIX + "1000");
        assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
        assertEquals(app.getPackageName(), RegistrationStore.getRegisteredPackage());
    }

    @Test
    public void onlyTheFirstPushReceiverByPrefixNumberRegisters() throws Exception {
        // Neither package counts: 1000 has no push permission, and "test" has no number after the
        // prefix, so the app itself registers when 3000 is removed.
        install(PREFIX + "1000", false);
        install(PREFIX + "test", true);
        assertEquals("apps without push or number do not count", "com.google.android.c2dm.intent.REGISTER",
                removeRegistered(PREFIX + "3000").getAction());

        // 1200 is a push receiver with a lower number, so it comes first: the app sends nothing,
        // and the registered package stays 3000 as saved.
        install(PREFIX + "1200", true);
        assertNull("a lower number is first", removeRegistered(PREFIX + "3000"));
        assertEquals(PREFIX + "3000", RegistrationStore.getRegisteredPackage());

        // Removing 1200 does not match the recorded package, which is still 3000, so no request
        // follows.
        PushHost.send(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PREFIX + "1200")));
        assertNull("not the registered package", PushHost.nextRequest());
    }
}
