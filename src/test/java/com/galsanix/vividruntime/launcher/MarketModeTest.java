/*
 * Robolectric tests for the launcher's market mode, run against a local PlatformServer stub. Each
 * test installs and launches the stub's game, then calls Runtime.launchMarket, which shows a
 * progress dialog while its checks run. Tests wait with Games.await until the market intent, a
 * toast or an alert appears. They then assert on the started activity, registry entries and the
 * requests the stub recorded. The LegacyServiceIntents shadow applies to every test in the class.
 */
package com.galsanix.vividruntime.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.galsanix.vividruntime.c2dm.LegacyServiceIntents;
import com.norratro.stub.PlatformServer;
import com.norratro.testing.TestDevice;
import com.norratro.utils.common.PrefsHelper;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The market mode of the launcher (the game asks the engine to open the market). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyServiceIntents.class)
public class MarketModeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started in setUp and stopped in tearDown, so each test sets its own version code, down flag
     * or update URL on a fresh stub.
     */
    private PlatformServer server;
    private Launcher launcher;

    @Before
    public void setUp() throws Exception {
        server = new PlatformServer();
        server.start();
        TestDevice.install();
        Games.newProcess();
        Games.install(app, server.getAppId(), "Sample Game", "portrait");
        launcher = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).putExtra("appid", server.getAppId())).setup().get();
        // Cleared so that the next started service read in a test comes from the market step, not
        // from the launch above.
        shadowOf(app).clearStartedServices();   // the game's ForegroundService
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * ProgressDialog extends AlertDialog, so the progress shown during the check has to be
     * excluded for this to mean an error or prompt dialog is up.
     */
    private static boolean alertShown() {
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && !(dialog instanceof ProgressDialog);
    }

    /**
     * Peeks without consuming, so repeated calls within one test return the same market intent.
     */
    private Intent market() {
        return shadowOf(launcher).peekNextStartedActivity();
    }

    /**
     * Sets up a registry entry for a game with no files, both c2dm preference flags and server
     * version 5. It then checks the progress dialog and the market intent with arguments
     * target.app and gototop. It also checks the registry cleanup, the registration service start,
     * the update check with apkCheck 1, and the update toast.
     */
    @Test
    public void marketModeInitializesChecksUpdatesAndOpensTheMarket() throws Exception {
        // gone.game is registered under the root without any installed files, and the test expects
        // market mode to drop it.
        RuntimeRegistry.addGame(app, Games.root(app).getPath(), "gone.game", "Gone", "", "1");
        PrefsHelper.putString(app, "c2dm_retry", "true", "PREFS_KEY_PLACEHOLDER");
        PrefsHelper.putString(app, "c2dm_status", "true", "PREFS_KEY_PLACEHOLDER");
        server.setVersionCode(5);

        Runtime.launchMarket("target.app");
        // Idled so the progress dialog is showing before its message is read.
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(LauncherStrings.market_progress), shadowOf(progress).getMessage().toString());

        Games.await("market opened", () -> market() != null);
        assertFalse(progress.isShowing());
        assertEquals(IntentReceiverActivity.class.getName(), market().getComponent().getClassName());
        assertArrayEquals(new String[] {"target.app", "gototop"}, market().getStringArrayExtra("arguments"));
        assertTrue(launcher.isFinishing());
        assertFalse(RuntimeRegistry.isRegistered(app, "gone.game"));
        assertTrue(RuntimeRegistry.isRegistered(app, server.getAppId()));
        assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());
        assertEquals("1", server.requests("application.checkUpdate").get(0).get("apkCheck"));

        Games.await("update toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(LauncherStrings.updateAvailable), ShadowToast.getTextOfLatestToast());
        // The installed value sent is the app id and a number joined by an underscore; with this
        // setup the test expects _3.
        assertEquals(server.getAppId() + "_3", server.requests("application.getUpdateTotal").get(0).get("installed"));
    }

    /**
     * With the server down, the step fails with the market error dialog and no market intent.
     * Pressing its positive button runs the step again, and the market intent then appears.
     */
    @Test
    public void failedCheckOffersRetryWhichRunsTheStep() throws Exception {
        server.setDown(true);
        Runtime.launchMarket("target.app");
        Games.await("error dialog", MarketModeTest::alertShown);
        AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(LauncherStrings.market_error), shadowOf(error).getMessage().toString());
        assertEquals(null, market());

        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[] {"target.app", "gototop"}, market().getStringArrayExtra("arguments"));
    }

    /**
     * An update URL from the server leads to an APK update prompt. Confirming it deletes the old
     * APK file in the public downloads folder, opens the URL with ACTION_VIEW and finishes the
     * launcher.
     */
    @Test
    public void newerApkIsDownloadedFromTheMarketUrl() throws Exception {
        server.setApkUpdateUrl("market://details?id=" + app.getPackageName());
        // Created empty in the downloads folder so the test can check it is deleted after the
        // prompt is confirmed.
        File oldApk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "G-GEE.apk");
        oldApk.getParentFile().mkdirs();
        oldApk.createNewFile();

        Runtime.launchMarket("target.app");
        Games.await("APK dialog", MarketModeTest::alertShown);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(LauncherStrings.apk_update_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(oldApk.exists());
        assertEquals(Intent.ACTION_VIEW, market().getAction());
        assertEquals("market://details?id=" + app.getPackageName(), market().getDataString());
        assertTrue(launcher.isFinishing());
    }
}
