/*
 * Supplies the ticket loader's game-menu actions: launching the game, opening links and game
 * pages, and showing the menu. It reads and writes TicketLoader's package-private fields appId,
 * context, gameMenu, rpkData and loaderCallback directly. setMenuVisible therefore needs rpkData
 * and loaderCallback set first, and TicketLoader.onCreate does that. launchGame first runs a
 * version check that may show an update dialog, then hands off to the Launcher activity and
 * finishes the loader. gameMenu is created on the first setMenuVisible call; until then the link
 * and game-page actions do nothing.
 */
package com.galsanix.vividruntime.ticketloader;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galsanix.vividruntime.launcher.Launcher;
import com.norratro.core.AppSettings;
import com.norratro.ticket.AbstractTicketLauncher;
import com.norratro.ticket.TicketGameMenu;
import com.norratro.ticket.c2dm.C2dmManager;
import com.norratro.ticket.util.TicketHelper;
import com.norratro.utils.XmlUtil;
import com.norratro.utils.common.AppLog;
import com.norratro.utils.device.TrackingUtil;
import com.norratro.vividruntime.gg_1553.R;

final class GameMenuCallbacks extends AbstractTicketLauncher {
    final TicketLoader loader;

    protected GameMenuCallbacks(TicketLoader loader, Context context) {
        super(context);
        this.loader = loader;
    }

    /**
     * Compares the platformversion attribute in the app's config.xml with the installed APK's
     * versionName, both read as plain digit strings. Example: versionName "1.2.3 trunk" loses its
     * dots to become "123 trunk", then loses its suffix to become "123". A platformversion of
     * "124" is higher, so the update dialog is shown and false is returned. It returns true when
     * the APK is new enough, when either value is not a number, or on any other error, so a failed
     * check never blocks the launch.
     */
    private boolean checkVersion() {
        try {
            AppLog.debug("checkRequirementVersion start");
            String platformVersion = XmlUtil.readAttribute(TicketHelper.getRootDir(this.loader.context) + "/" + this.loader.appId + "/config.xml", "application", "platformversion");
            PackageInfo packageInfo = loader.getPackageManager().getPackageInfo(loader.getPackageName(), PackageManager.GET_META_DATA);
            String apkversion = packageInfo.versionName.replace(".", "");
            apkversion = apkversion.replaceAll("[ _]trunk", ""); 
            AppLog.debug("apkversion:" + apkversion);
            try {
                // Both compare as decimal, so a leading 0 ("0.9.1" gives 091) is not read as octal.
                int pfversion = Integer.parseInt(platformVersion);
                int apkversionint = Integer.parseInt(apkversion);
                AppLog.debug("platform version : " + pfversion);
                AppLog.debug("apk      version : " + apkversionint);
                if(pfversion > apkversionint) {
                    VersionUpdateDismissListener dismissListener = new VersionUpdateDismissListener(this);
                    AppLog.debug("APK Version UP");
                    String message = loader.getString(R.string.ggee_ticket_loader_init_error);
                    // The %%market_name%% placeholder in the resource text is filled with the
                    // configured market name.
                    message = message.replaceAll("%%market_name%%", AppSettings.getInstance().getMarketName());
                    (new AlertDialog.Builder(loader.context)).setMessage(message).setPositiveButton("OK", dismissListener).show();
                    return false;
                }
            } catch (Exception e) {
                AppLog.debug("not use platformversion");
            }
        } catch (Exception e) {
            AppLog.error("checkRequirementVersion error:" + e.toString());
        }
        return true;
    }

    /**
     * Passes everything the Launcher activity needs as intent extras. The arguments come, in order
     * of preference, from the loader's own intent, then from the game menu, and otherwise an empty
     * array is sent.
     */
    @Override
    public final void launchGame() {
        try {
            // A false result means the update dialog is showing, so nothing is launched. If the
            // check itself throws, the launch goes ahead.
            if(!checkVersion())
                return;
        } catch (Exception exception) {
            AppLog.error("playGame error");
        }
        TrackingUtil.trackPage("playgame");
        String gameUrl = AppSettings.getInstance().getGameUrl(loader.getApplicationContext().getPackageName(), loader.appId);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(loader.getPackageName(), Launcher.class.getName()));
        intent.putExtra("appid", loader.appId);
        intent.putExtra("url_ggee", gameUrl);
        intent.putExtra("package_ggee", AppSettings.getInstance().getGgeePackage());
        intent.putExtra("rootdirectory", TicketHelper.getRootDir(loader.context));
        intent.putExtra("cookie_url", TicketLoader.cookieUrl);
        intent.putExtra("market_name", AppSettings.getInstance().getMarketName());
        if( loader.getIntent().hasExtra("arguments") ) {
            try { intent.putExtra("arguments", loader.getIntent().getStringArrayExtra("arguments")); }
            catch(Exception e) {}
        }
        else {
            // 引数を設定
            try {
                if(loader.gameMenu != null && loader.gameMenu.getArguments() != null) {
                    intent.putExtra("arguments", loader.gameMenu.getArguments());
                    // The arguments are cleared after copying, so a later launch does not pass
                    // them again.
                    loader.gameMenu.clearArguments();
                }
                else {
                    intent.putExtra("arguments", new String[0]);
                }
            } catch(Exception e) {
                intent.putExtra("arguments", new String[0]);
            }
        }
        intent.putExtra("playtype", "ticketloader");
        // The loader is finished before startActivity is called, and any launch failure is
        // ignored.
        loader.finish();

        try {
            loader.startActivity(intent);
        } catch(Exception e) { }
        return;
    }

    /**
     * Opens url through the game menu's openSns. It does nothing before the menu exists, and
     * errors are ignored. The loader also calls this with null, both for the openticket extra and
     * when no link extra is given.
     */
    @Override
    public final void handleLink(String url) {
        if(loader.gameMenu != null)
            try {
                loader.gameMenu.openSns(url);
            } catch (Exception exception) { }
        return;
    }

    /**
     * On the first call there is no menu yet, so the menu layout is set and a TicketGameMenu is
     * built with activate. Later calls only run showMenu, and activate is not used.
     */
    @Override
    public final void setMenuVisible(boolean activate) {
        try {
            if(loader.gameMenu == null) {
                AppLog.debug("R.layout.layout_game_menu");
                loader.setContentView(R.layout.ggee_layout_game_menu);
            } else {
                loader.gameMenu.showMenu(loader);
                return;
            }
        } catch (Exception e) {
            // If the layout cannot be set, the loader restarts itself with its current intent and
            // then kills its own process.
            AppLog.error("********************* setView error:" + e.toString());
            try {
                Intent intent = loader.getIntent();
                loader.finish();
                loader.startActivity(intent);
            } catch (Exception exception) { }
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }

        try {
            // gameMenu is assigned before initMenu runs, so it stays set even if initMenu or the
            // push registration throws; those errors are ignored.
            loader.gameMenu = new TicketGameMenu();
            loader.gameMenu.initMenu(loader, loader.appId, TicketLoader.cookieUrl, loader.rpkData, loader.loaderCallback, activate);
            // C2DMへの登録
            C2dmManager.registerIfNeeded(loader);
        } catch (Exception e) { }
        return;
    }

    /**
     * Opens gameId as a URL in the game menu. It does nothing while the menu is null, and errors
     * are ignored.
     */
    @Override
    public final void launchByGameId(String gameId) {
        if(loader.gameMenu != null)
            try {
                loader.gameMenu.openUrl(gameId);
            } catch (Exception exception) { }
        return;
    }
}
