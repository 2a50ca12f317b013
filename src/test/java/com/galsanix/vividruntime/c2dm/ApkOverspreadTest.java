/*
 * Checks that a package-added broadcast deletes the spread APK of the registered game whose
 * ggee_app.inf names that package. It also checks that other packages, or a switched-off
 * overspread check, leave the APK in place. setUp builds the game under <external
 * storage>/RuntimeApps and registers it, and each test sends the broadcast through PushHost.
 */
package com.galsanix.vividruntime.c2dm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.galsanix.vividruntime.launcher.RuntimeRegistry;
import com.norratro.core.AppSettings;
import com.norratro.testing.TestDevice;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Installing the package of a game's spread APK deletes that APK. */
@RunWith(RobolectricTestRunner.class)
public class ApkOverspreadTest {
    private Application app;
    private File apk;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestDevice.install();
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RuntimeApps";
        File res = new File(root, "game01/res");
        res.mkdirs();
        // ggee_app.inf holds the game's package and activity as package/.Activity. The tests only
        // check whether the APK file exists, so two bytes of content are enough.
        Files.write(new File(res, "ggee_app.inf").toPath(), "com.example.Game01/.MainActivity".getBytes(StandardCharsets.UTF_8));
        apk = new File(res, "ggee_app.apk");
        Files.write(apk.toPath(), new byte[] { 'P', 'K' });
        RuntimeRegistry.addGame(app, root, "game01", "Game 01", "Dev", "1");
    }

    private static void installed(String pkg) {
        PushHost.broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
    }

    @Test
    public void installingTheGamesPackageDeletesItsSpreadApk() {
        // The installed package is all lower case while ggee_app.inf says com.example.Game01, so
        // this expects the package match to ignore letter case.
        installed("com.example.game01");
        assertFalse(apk.exists());
    }

    @Test
    public void otherPackagesOrCheckOffKeepTheApk() throws Exception {
        // PushHost.broadcast fails when no receiver matches, so this still reaches the receiver;
        // only the package name differs.
        installed("com.example.game02");
        assertTrue(apk.exists());
        // The overspread check is switched off by writing the private settings Properties of the
        // AppSettings instance through reflection. The finally block turns it back on so a failed
        // assertion cannot leave it off.
        Field field = AppSettings.class.getDeclaredField("settings");
        field.setAccessible(true);
        Properties settings = (Properties) field.get(AppSettings.getInstance());
        settings.setProperty("overspread_check_enabled", "false");
        try {
            installed("com.example.game01");
            assertTrue("check off", apk.exists());
        } finally {
            settings.setProperty("overspread_check_enabled", "true");
        }
    }
}
