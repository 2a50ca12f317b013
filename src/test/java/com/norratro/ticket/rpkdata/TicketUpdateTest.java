/*
 * Covers the update check service that GameDataRPKManager starts, the date throttles kept in
 * preferences under KEY, and deleting or resetting the game data. startInstalled() gives a loader
 * with version 1 installed and a login. startedCheck() empties Robolectric's started-service queue
 * and returns the last intent, so each assertion sees only checks started since the previous call.
 * The service itself is built by Robolectric with the intent the manager started, and its result
 * reaches the loader as dialogs.
 */
package com.norratro.ticket.rpkdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.galsanix.vividruntime.ticketloader.TicketLoader;
import com.norratro.ticket.TicketTestBase;
import com.norratro.ticket.util.TicketHelper;
import com.norratro.utils.common.PrefsHelper;
import com.norratro.vividruntime.gg_1553.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The update check service and its throttles, deleting the game data. */
public class TicketUpdateTest extends TicketTestBase {
    /**
     * Preferences key for the loader's flags and dates; used as it stands.
     */
    private static final String KEY = "uowi3ujlsadf43fj";

    private TicketLoader startInstalled() throws Exception {
        installGame(1);
        logIn();
        return start(new Intent(Intent.ACTION_MAIN));
    }

    private static GameDataRPKManager manager(TicketLoader loader) throws Exception {
        return (GameDataRPKManager) field(loader, "rpkData");
    }

    /** The update check service the manager started last, or null; forgets the others. */
    private Intent startedCheck() {
        Intent last = null;
        // getNextStartedService removes each intent it returns, so the loop stops once the queue
        // is empty.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            last = i;
        }
        return last;
    }

    /** The menu starts the check; its broadcast offers the APK URL once, then the update. */
    @Test
    public void menuChecksForUpdatesAndOffersThem() throws Exception {
        server.setVersionCode(2);
        server.setApkUpdateUrl("http://127.0.0.1:18553/new.apk");
        // Turns on the APK check setting through TicketTestBase.
        setting("apk_check_enabled", "true");
        TicketLoader loader = startInstalled();
        Intent check = startedCheck();
        assertEquals(GameDataRPKUpdateCheckService.class.getName(), check.getComponent().getClassName());

        // Runs the check with the captured intent, using start id 1.
        Robolectric.buildService(GameDataRPKUpdateCheckService.class, check).create().startCommand(0, 1);
        String apkQuestion = loader.getString(R.string.ggee_Main_versionup_msg, loader.getString(R.string.ggee_application_game_name));
        // Accepting the APK question opens the server's APK URL, sets update_flg and records today
        // as update_date in yyyy/MM/dd form.
        waitForDialog(apkQuestion).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("http://127.0.0.1:18553/new.apk", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("true", PrefsHelper.load(loader, "update_flg", KEY));
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), PrefsHelper.load(loader, "update_date", KEY));

        // On the same day no check starts. The pending update is offered with rpk_update_confirm
        // instead, and accepting it reaches the store dialog in update mode.
        TicketLoader again = start(new Intent(Intent.ACTION_MAIN));
        assertNull("once a day", startedCheck());
        waitForDialog(loader.getString(R.string.ggee_ticket_rpk_update_confirm)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForDialog(loader.getString(R.string.ggee_ticket_apk_error));
        assertEquals("update", manager(again).installMode);
    }

    /** The throttles: the menu's check once a day, the game menu's at most every 60 seconds, none offline. */
    @Test
    public void updateChecksAreThrottled() throws Exception {
        GameDataRPKManager m = manager(startInstalled());
        // Drops the checks that the start itself queued.
        startedCheck();
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
        // With update_date today, autoUpdate(true) starts nothing; set to yesterday (86400000 ms
        // earlier), it starts a check for APP_ID.
        PrefsHelper.save(app, "update_date", day.format(new Date()), KEY);
        m.autoUpdate(true);
        assertNull(startedCheck());
        PrefsHelper.save(app, "update_date", day.format(new Date(System.currentTimeMillis() - 86400000L)), KEY);
        m.autoUpdate(true);
        assertEquals("appid", check(startedCheck()));

        // The game menu check, autoUpdate(false), stores gamemenu_update_date down to the second.
        // 59 seconds ago blocks a new check; 61 seconds ago allows one.
        SimpleDateFormat second = new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss");
        m.autoUpdate(false);
        assertEquals("appid", check(startedCheck()));
        assertTrue(PrefsHelper.load(app, "gamemenu_update_date", KEY).startsWith(day.format(new Date())));
        PrefsHelper.save(app, "gamemenu_update_date", second.format(new Date(System.currentTimeMillis() - 59000L)), KEY);
        m.autoUpdate(false);
        assertNull(startedCheck());
        PrefsHelper.save(app, "gamemenu_update_date", second.format(new Date(System.currentTimeMillis() - 61000L)), KEY);
        m.autoUpdate(false);
        assertEquals("appid", check(startedCheck()));

        // Even with update_date cleared, having no active network means no check.
        PrefsHelper.save(app, "update_date", "", KEY);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        m.autoUpdate(true);
        assertNull(startedCheck());
    }

    private static String check(Intent service) {
        // Reduces a matching app id to "appid" and returns any other id as it is, so a failed
        // assertEquals shows the wrong id.
        return service.getStringExtra("appid").equals(APP_ID) ? "appid" : service.getStringExtra("appid");
    }

    /** Delete asks first, then removes root/appId; a reset also clears the app's data and restarts. */
    @Test
    public void deleteGameConfirmsAndRemovesData() throws Exception {
        TicketLoader loader = startInstalled();
        File game = new File(TicketHelper.getRootDir(loader), APP_ID);
        // The delete call only asks; the directory stays until the question is confirmed.
        bridge(loader, "ticket_deleteGame");
        idle();
        assertTrue(game.isDirectory());
        dialog(loader.getString(R.string.ggee_ticket_rpk_delete_confirm)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForDialog(loader.getString(R.string.ggee_ticket_rpk_uninstall_complete));
        assertFalse(game.exists());
        assertFalse(manager(loader).isInstalled());

        // After reinstalling and setting first_dl, resetAccount removes the game and clears
        // first_dl; onPause then restarts the loader with its own intent.
        installGame(1);
        PrefsHelper.save(loader, "first_dl", "1", KEY);
        manager(loader).resetAccount();
        waitForDialog(loader.getString(R.string.ggee_ticket_rpk_all_uninstall_complete));
        assertFalse(game.exists());
        assertEquals("", PrefsHelper.load(loader, "first_dl", KEY));
        // Clears earlier started activities so only the restart is seen.
        shadowOf(app).clearNextStartedActivities();
        loader.onPause();
        assertEquals(loader.getIntent(), shadowOf(app).getNextStartedActivity());
    }
}
