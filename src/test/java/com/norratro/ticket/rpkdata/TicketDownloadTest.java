/*
 * Drives GameDataRPKManager through TicketLoader activities started by TicketTestBase. A start
 * with no installed data stops at the ggee_ticket_apk_error dialog. Sending message 50 to the
 * manager's handler then carries on past that check, as the tests use it, and starts the download.
 * The manager is read from the loader's private rpkData field, and its buildNo, appSize,
 * installMode and installer fields are inspected or set directly. Results are checked through the
 * loaded page, files under the root directory, RuntimeRegistry, preferences read with KEY, and the
 * stub server's recorded requests.
 */
package com.norratro.ticket.rpkdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galsanix.vividruntime.launcher.Launcher;
import com.galsanix.vividruntime.launcher.RuntimeRegistry;
import com.galsanix.vividruntime.ticketloader.TicketLoader;
import com.norratro.ticket.TicketTestBase;
import com.norratro.ticket.util.TicketHelper;
import com.norratro.utils.common.PrefsHelper;
import com.norratro.vividruntime.gg_1553.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Game data download, install and update, behind the licence check. */
public class TicketDownloadTest extends TicketTestBase {
    /**
     * Preferences key for the loader's flags; used as it stands.
     */
    private static final String KEY = "uowi3ujlsadf43fj";

    private static GameDataRPKManager manager(TicketLoader loader) throws Exception {
        return (GameDataRPKManager) field(loader, "rpkData");
    }

    /** Logged in, not installed: store dialog; behind the check the RPK is installed and the menu loads. */
    @Test
    public void loggedInDownloadInstallsAndShowsMenu() throws Exception {
        // The server offers version 3, so the manager takes buildNo "3" and an appSize equal to
        // the length of the RPK the server builds.
        server.setVersionCode(3);
        logIn();
        TicketLoader loader = start(new Intent(Intent.ACTION_MAIN));
        waitForDialog(loader.getString(R.string.ggee_ticket_apk_error));
        GameDataRPKManager m = manager(loader);
        assertEquals("3", m.buildNo);
        assertEquals(server.buildRpk().length, m.appSize);

        // update_flg is "true" before the install. A finished install sets it back to "false" and
        // reports application.installed with version 3.
        PrefsHelper.save(loader, "update_flg", "true", KEY);
        m.handler.sendEmptyMessage(50);
        idle();
        assertTrue(progressShown());
        waitFor("menu page", () -> asset("menu.html").equals(page(loader)));

        String root = TicketHelper.getRootDir(loader);
        assertTrue(new File(root, APP_ID + "/config.xml").isFile());
        assertEquals("3", RuntimeRegistry.getGameInfo(loader, APP_ID).versionCode);
        assertEquals("false", PrefsHelper.load(loader, "update_flg", KEY));
        assertEquals("3", server.requests("application.installed").get(0).get("versionCode"));
        assertFalse(progressShown());
    }
    /** A logged-in start after a trial install replaces the trial data once, behind the check, then shows the menu. */
    @Test
    public void loggedInStartReplacesTrialDataOnce() throws Exception {
        // Version 1 installed and marked as trial data through t_game.
        installGame(1);
        PrefsHelper.save(app, "t_game", "true", KEY);
        PrefsHelper.save(app, "make_shortcut", "1", KEY);   // the shortcut prompt answered: only the store dialog shows
        logIn();
        TicketLoader loader = start(new Intent(Intent.ACTION_MAIN));
        waitForDialog(loader.getString(R.string.ggee_ticket_apk_error));
        manager(loader).handler.sendEmptyMessage(50);
        // t_game turns "false" once the full data replaces the trial data, and the server sees a
        // single download request, so the replacement runs once.
        waitFor("full data", () -> "false".equals(PrefsHelper.load(loader, "t_game", KEY)) && !progressShown());
        assertEquals(asset("menu.html"), page(loader));
        assertEquals(1, server.requests("application.download.ro").size());
    }

    /** Not logged in, ticket_playTrialApp downloads the game and starts it. */
    @Test
    public void trialPlayDownloadsAndStartsGame() throws Exception {
        TicketLoader loader = start(new Intent(Intent.ACTION_MAIN));
        // Trial play through the bridge call, with no login.
        bridge(loader, "ticket_playTrialApp", 0, 0);
        waitForDialog(loader.getString(R.string.ggee_ticket_apk_error));
        manager(loader).handler.sendEmptyMessage(50);
        // After the install, the loader finishes and starts Launcher with playtype "ticketloader",
        // and t_game stays "true".
        waitFor("game start", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent game = shadowOf(app).getNextStartedActivity();
        assertTrue(loader.isFinishing());
        assertEquals(Launcher.class.getName(), game.getComponent().getClassName());
        assertEquals("ticketloader", game.getStringExtra("playtype"));
        assertEquals("true", PrefsHelper.load(loader, "t_game", KEY));
        assertTrue(new File(TicketHelper.getRootDir(loader), APP_ID + "/config.xml").isFile());
    }

    /** The size rule: from 20480 bytes on a mobile network a dialog asks first; on Wi-Fi it does not. */
    @Test
    public void largeDownloadAsksOnMobileOnlyAndCancels() throws Exception {
        logIn();
        TicketLoader loader = start(new Intent(Intent.ACTION_MAIN));
        waitForDialog(loader.getString(R.string.ggee_ticket_apk_error));
        GameDataRPKManager m = manager(loader);
        // 20480 is the threshold; the confirm message is expected with 20 as its size argument,
        // that is 20480 / 1024.
        m.appSize = 20480;
        String ask = loader.getString(R.string.ggee_ticket_rpk_size_error_confirm, 20);

        m.handler.sendEmptyMessage(50);
        idle();
        // Accepting the size question starts the download. The progress dialog's positive button
        // then cancels it, giving the cancel page and leaving no game directory.
        dialog(ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(progressShown());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("cancel page", () -> asset("download_cancel.html").equals(page(loader)));
        assertFalse(new File(TicketHelper.getRootDir(loader), APP_ID).exists());

        // On Wi-Fi the same size goes straight to the progress dialog without the question; the
        // test then waits until installer is cleared.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        m.handler.sendEmptyMessage(50);
        idle();
        assertTrue(progressShown());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("download end", () -> m.installer == null);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Back on a mobile network, 20479 is one byte under the threshold, so no question is
        // asked.
        m.appSize = 20479;
        m.handler.sendEmptyMessage(50);
        idle();
        assertTrue(progressShown());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("download end", () -> m.installer == null);

        // At 20480 again, declining the question finishes the loader.
        m.appSize = 20480;
        m.handler.sendEmptyMessage(50);
        idle();
        dialog(ask).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(loader.isFinishing());
    }

    /** Result codes: a failed info request or download shows the error page with the service's error code. */
    @Test
    public void serverErrorsShowErrorPage() throws Exception {
        logIn();
        TicketLoader loader = start(new Intent(Intent.ACTION_MAIN));
        waitForDialog(loader.getString(R.string.ggee_ticket_apk_error));
        // The last error code is 0 before any failure.
        assertEquals(0, bridge(loader, "ticket_getDownloadApplicationGetLastErrorCode"));
        // With the server down, the download fails, the error page loads, and the error code
        // becomes the value asserted below.
        server.setDown(true);
        manager(loader).handler.sendEmptyMessage(50);
        waitFor("error page", () -> asset("error.html").equals(page(loader)));
        assertEquals(2097152, bridge(loader, "ticket_getDownloadApplicationGetLastErrorCode"));

        // A later start goes straight to the error page without the store dialog.
        TicketLoader second = start(new Intent(Intent.ACTION_MAIN));
        waitFor("error page", () -> asset("error.html").equals(page(second)));
        assertNull(dialog(loader.getString(R.string.ggee_ticket_apk_error)));
    }

    /** A newer server versionCode updates, the same one says "no update", no server says so. */
    @Test
    public void versionCheckUpdatesOrExplains() throws Exception {
        installGame(1);
        logIn();
        TicketLoader loader = start(new Intent(Intent.ACTION_MAIN));
        assertEquals(asset("menu.html"), page(loader));
        GameDataRPKManager m = manager(loader);
        // Server version 2 is above the installed 1. The version check sets installMode "update",
        // and the update message gets 1 as its argument. Afterwards the registry shows 2, and
        // application.updated is reported.
        server.setVersionCode(2);
        bridge(loader, "ticket_versionCheck");
        waitForDialog(loader.getString(R.string.ggee_ticket_apk_error));
        assertEquals("update", m.installMode);
        m.handler.sendEmptyMessage(50);
        idle();
        assertEquals(loader.getString(R.string.ggee_ticket_rpk_update_message, 1),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        waitFor("update", () -> m.installer == null && "2".equals(RuntimeRegistry.getGameInfo(loader, APP_ID).versionCode));
        assertEquals("2", server.requests("application.updated").get(0).get("versionCode"));

        // With the version now equal, the check shows the no-update dialog; with the server down
        // it shows the network error dialog.
        bridge(loader, "ticket_versionCheck");
        waitForDialog(loader.getString(R.string.ggee_ticket_noupdate));
        server.setDown(true);
        bridge(loader, "ticket_versionCheck");
        waitForDialog(loader.getString(R.string.ggee_ticket_network_error));
    }
}
