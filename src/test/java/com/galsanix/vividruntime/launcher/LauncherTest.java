/*
 * Robolectric tests that drive the game launcher activity, its foreground notification service and
 * the resource check overlay through their lifecycles. They assert on views, dialogs, started
 * intents and extension callbacks. Each test starts from a freshly installed test device and
 * process with one landscape game installed, then builds activities or services with Robolectric
 * controllers. The main looper is idled after steps that post work, so queued messages run before
 * the assertions. Two tests switch on flags of the shared LauncherConfig singleton, so tearDown
 * resets both flags after every test.
 */
package com.galsanix.vividruntime.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galsanix.vividruntime.launcher.bridge.ViewBridge;
import com.galsanix.vividruntime.launcher.extension.ExtensionManager;
import com.galsanix.vividruntime.launcher.extension.Extensions;
import com.galsanix.vividruntime.launcher.extension.MyGgee;
import com.norratro.testing.TestDevice;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Launcher, ForegroundService and ResourceCheckView. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * Application context used for the game installs, the package manager changes and the
     * started-service checks below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every launcher test here uses the appid game.one, so it is installed once per test with
     * title Game One and landscape orientation, which the orientation and notification title
     * checks depend on.
     */
    @Before
    public void setUp() throws Exception {
        TestDevice.install();
        Games.newProcess();
        Games.install(app, "game.one", "Game One", "landscape");
    }

    /**
     * LauncherConfig is a singleton, so without this reset the simpleLoading and resourceCheck
     * flags set by single tests would carry into later tests.
     */
    @After
    public void tearDown() {
        LauncherConfig.getInstance().simpleLoading = false;
        LauncherConfig.getInstance().resourceCheck = false;
    }

    /** Records what the launcher hands its extension manager. */
    static final class RecordingManager extends ExtensionManager {
        /**
         * Each override appends one entry in call order and does not call super, so the first test
         * can compare the whole sequence as one string.
         */
        final List<String> calls = new ArrayList<String>();

        /**
         * Passes the launcher for both of the first two parameters, with null and false for the
         * rest; none of the recording overrides read them.
         */
        RecordingManager(Launcher launcher) {
            super(launcher, launcher, null, false);
        }

        @Override public void pause() { calls.add("pause"); }
        @Override public void resume() { calls.add("resume"); }
        /**
         * The two focus callbacks are recorded separately with their flag, so one window focus
         * change is expected to show up as both entries with true.
         */
        @Override public void focusChange(boolean focus) { calls.add("focusChange " + focus); }
        @Override public void focusChanged(boolean focus) { calls.add("focusChanged " + focus); }
        @Override public void configurationChanged() { calls.add("configurationChanged"); }
        /**
         * Only the request code is kept, which is why the expected list holds result 7 with no
         * result code or data.
         */
        @Override public void extActivityResult(int requestCode, int resultCode, Intent data) { calls.add("result " + requestCode); }
        @Override public void runtime_stop() { calls.add("runtime_stop"); }
        @Override public void stop() { calls.add("stop"); }
    }

    /**
     * Builds the MAIN intent the launcher tests start with: appid names the installed game and
     * playtype is direct.
     */
    private static Intent launch(String appId) {
        return new Intent(Intent.ACTION_MAIN).putExtra("appid", appId).putExtra("playtype", "direct");
    }

    /**
     * Draws the splash view onto a 480 by 320 bitmap canvas and returns the first text Robolectric
     * recorded as drawn; the launcher argument is unused, because the layout comes from the
     * RuntimeGameViewManager singleton.
     */
    private static String splashText(Launcher launcher) {
        ViewGroup layout = (ViewGroup) RuntimeGameViewManager.getInstance().getView(ViewType.VIEW_TYPE_GAME_LAYOUT_VIEW.ordinal());
        // Child 0 of the game layout is the game surface and child 1 the splash, as the instanceof
        // and visibility checks in the first test confirm.
        View splash = layout.getChildAt(1);
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
        splash.draw(canvas);
        return shadowOf(canvas).getDrawnTextEvent(0).text;
    }

    /**
     * Launches game.one and checks orientation, splash version text, the view tree, the extensions
     * and the screen-on flag. It then swaps in a RecordingManager and checks which lifecycle
     * events reach the extension manager, and in what order.
     */
    @Test
    public void launcherRunsAnInstalledGameWithItsExtensions() {
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class, launch("game.one")).setup();
        Launcher launcher = controller.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, launcher.getRequestedOrientation());
        String version = splashText(launcher);
        // The drawn text begins with a space before Version; passing it as the message prints the
        // actual text if the check fails.
        assertTrue(version, version.startsWith(" Version 1.0"));
        ViewGroup content = launcher.findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) content.getChildAt(0);
        assertTrue(layout.getChildAt(0) instanceof GameSurfaceView);
        assertEquals(View.GONE, layout.getChildAt(1).getVisibility());
        assertNull(RuntimeGameViewManager.getInstance().getView(ViewType.VIEW_TYPE_INIT_VIEW.ordinal()));

        // Every Extensions constant must be registered in the manager under its own enum name.
        for (Extensions extension : Extensions.values()) {
            assertNotNull(extension.name(), launcher.extensionManager.getExtensonByName(extension.name()));
        }
        MyGgee ggee = (MyGgee) launcher.extensionManager.getExtensonByName("MyGgee");
        assertEquals("1.0", ggee.commonGetAppVersion());
        assertEquals(1, ViewBridge.getInstance().getState());
        View surface = layout.getChildAt(0);
        assertTrue(surface.getKeepScreenOn());

        // The manager is replaced only after setup, so events from creation are not recorded and
        // the expected list starts at pause.
        RecordingManager extensions = new RecordingManager(launcher);
        launcher.extensionManager = extensions;
        controller.pause();
        // Idles so work posted by pause has run before keep-screen-on is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(surface.getKeepScreenOn());
        // One chained call yields resume, both focus callbacks with true and configurationChanged,
        // in that order in the recorded list.
        controller.resume().windowFocusChanged(true).configurationChange(new Configuration());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(surface.getKeepScreenOn());
        shadowOf(launcher).callOnActivityResult(7, Activity.RESULT_OK, new Intent());
        // Message 6 on the launcher handler is expected, once the looper idles, to produce
        // runtime_stop then stop and to finish the activity.
        launcher.handler.sendEmptyMessage(6);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.isFinishing());
        assertEquals("[pause, resume, focusChange true, focusChanged true, configurationChanged, result 7, runtime_stop, stop]",
                extensions.calls.toString());
    }

    /**
     * With simpleLoading on, the splash draws the fixed Now Loading... text instead of the
     * version. Back press shows an exit confirmation whose positive button finishes the launcher
     * once the looper idles.
     */
    @Test
    public void simpleLoadingSplashAndBackAsksToExit() {
        LauncherConfig.getInstance().simpleLoading = true;
        Launcher launcher = Robolectric.buildActivity(Launcher.class, launch("game.one")).setup().get();
        assertEquals("Now Loading...", splashText(launcher));

        launcher.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(launcher.getString(LauncherStrings.exit_confirm), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.isFinishing());
    }

    /**
     * Covers three launches: an appid that was never installed finishes right after setup, and the
     * installed game starts ForegroundService with its title and appid as extras. The market app,
     * launched without an appid extra, stays open and starts no service.
     */
    @Test
    public void gameWithoutConfigQuitsAndGameButNotMarketAppBindsForegroundService() throws Exception {
        Launcher missing = Robolectric.buildActivity(Launcher.class, launch("not.installed")).setup().get();
        assertTrue(missing.isFinishing());

        Launcher game = Robolectric.buildActivity(Launcher.class, launch("game.one")).setup().get();
        // Takes the first service intent recorded for this launcher, which must be the
        // ForegroundService start.
        Intent bound = shadowOf(game).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), bound.getComponent().getClassName());
        assertEquals("Game One", bound.getStringExtra("title"));
        assertEquals("game.one", bound.getStringExtra("appid"));

        Games.install(app, LaunchConfig.MARKET_APP_ID, "Center", "portrait");
        // No appid extra here; the test expects this launch to run the game installed just above
        // under MARKET_APP_ID.
        Launcher center = Robolectric.buildActivity(Launcher.class, new Intent(Intent.ACTION_MAIN).putExtra("playtype", "direct")).setup().get();
        assertFalse(center.isFinishing());
        assertNull(shadowOf(center).getNextStartedService());   // the market app runs without it
    }

    /**
     * Without the ticket loader activity, the notification's tap intent targets
     * IntentReceiverActivity with the game's appid. A BACKGROUND command then stops foreground
     * mode and removes the notification.
     */
    @Test
    public void foregroundNotificationOpensTheGameAndBackgroundRemovesIt() {
        // Removing this component is what separates this case from the next test, which keeps it
        // and gets the ticket loader as the tap target.
        shadowOf(app.getPackageManager()).removeActivity(
                new ComponentName(app, "com.galsanix.vividruntime.ticketloader.TicketLoader"));
        Intent foreground = new Intent("com.norratro.FOREGROUND").putExtra("appid", "game.one");
        ServiceController<ForegroundService> controller = Robolectric.buildService(ForegroundService.class, foreground).create().bind();
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        // No title extra was given, and the ticker text shown is the appid.
        assertEquals("game.one", notification.tickerText.toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(IntentReceiverActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("game.one", tap.getStringExtra("appid"));

        controller.get().onStartCommand(new Intent("com.norratro.BACKGROUND"), 0, 1);
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        assertTrue(shadowOf(controller.get()).getNotificationShouldRemoved());
        // A null intent is what the system passes when it restarts a sticky service; 1 equals
        // Service.START_STICKY.
        assertEquals(1, controller.get().onStartCommand(null, 0, 2));   // a sticky restart
    }

    /**
     * Same FOREGROUND action, but with a title extra and the ticket loader component left in
     * place: the ticker shows the title and the tap intent opens the ticket loader.
     */
    @Test
    public void freemiumNotificationOpensTicketLoaderWithTheTitle() {
        Intent foreground = new Intent("com.norratro.FOREGROUND").putExtra("appid", "game.one").putExtra("title", "Game One");
        ForegroundService service = Robolectric.buildService(ForegroundService.class, foreground).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Game One", notification.tickerText.toString());
        assertEquals("com.galsanix.vividruntime.ticketloader.TicketLoader",
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * With resourceCheck on, the content root is a ResourceCheckView. The test feeds it status
     * text and three values, checks the segment weights, changes the toggles in the settings
     * dialog, and checks the resulting visibilities and the log line of a newly built view.
     */
    @Test
    public void resourceCheckShowsStatusGraphSettingsAndLog() {
        LauncherConfig.getInstance().resourceCheck = true;
        Launcher launcher = Robolectric.buildActivity(Launcher.class, launch("game.one")).setup().get();
        ResourceCheckView check = (ResourceCheckView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(check.getChildAt(0) instanceof ViewGroup);
        // The looper is idled after this so any work updateStatus posted has run before the text
        // and weights are read.
        check.updateStatus("fps 60\ncpu 40", new float[] {16f, 24f, 8f});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fps 60\ncpu 40", check.statusText.getText().toString());
        // Row i holds the expected leading, middle and trailing weights of segment i after the
        // input 16, 24, 8; each row sums to 100.
        float[][] weights = {{100, 0, 0}, {50, 50, 0}, {0, 0, 100}, {0, 0, 100}};
        for (int i = 0; i < 4; i++) {
            assertEquals(weights[i][0], ((LinearLayout.LayoutParams) check.leadingSegments[i].getLayoutParams()).weight, 0.01);
            assertEquals(weights[i][1], ((LinearLayout.LayoutParams) check.middleSegments[i].getLayoutParams()).weight, 0.01);
            assertEquals(weights[i][2], ((LinearLayout.LayoutParams) check.trailingSegments[i].getLayoutParams()).weight, 0.01);
        }

        // Menu key down opens the settings dialog holding the info and log toggles.
        launcher.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((ToggleButton) dialog.findViewById(Ids.resource_check_info_toggle)).setChecked(false);
        ((ToggleButton) dialog.findViewById(Ids.resource_check_log_toggle)).setChecked(true);
        // Confirming with info off and log on hides the status text, while the CPU graph stays
        // visible.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, check.statusText.getVisibility());
        assertEquals(View.VISIBLE, check.cpuGraph.getVisibility());

        // A view built after the dialog starts with its status text hidden, so the test expects
        // the chosen setting to apply to new views too.
        ResourceCheckView next = new ResourceCheckView(app, new View(app));
        assertEquals(View.GONE, next.statusText.getVisibility());
        // Cleared so get(0) below is the line logged by this update.
        ShadowLog.clear();
        next.updateStatus("fps 30\ncpu 80", new float[] {16.5f, 5f, 3f});
        // The logged line is the status lines joined by commas, followed by the three values
        // printed as floats.
        assertEquals("fps 30,cpu 80,16.5,5.0,3.0", ShadowLog.getLogsForTag("RuntimeResourceCheck").get(0).msg);
    }
}
