/*
 * Runs TicketLoader against the base class's platform server. It checks which page the ticket
 * WebView is sent to for each login, install, network and timeout state, and what each bridge
 * method does when the page calls it. It also checks how user info and the login share value are
 * stored, and how the native game menu layout behaves when the menu page is turned off. Pages are
 * read from the URL the WebView last POSTed. Started activities are popped from the application's
 * queue, so each test asserts them in the order they were started.
 */
package com.norratro.ticket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.galsanix.vividruntime.launcher.Launcher;
import com.galsanix.vividruntime.ticketloader.TicketLoader;
import com.norratro.core.AppSettings;
import com.norratro.ticket.util.TicketHelper;
import com.norratro.utils.common.PrefsHelper;
import com.norratro.utils.device.TicketStorage;
import com.norratro.vividruntime.gg_1553.R;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/** The ticket pages, the bridge, and the game menu layout. */
public class TicketPagesTest extends TicketTestBase {
    /**
     * Expected URLs come from the same settings singleton the app reads, so the assertions follow
     * the settings file instead of fixed hosts.
     */
    private final AppSettings settings = AppSettings.getInstance();

    private Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next
        // activity started, or null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * A game start is an intent for Launcher with playtype "ticketloader", and the loader finishes
     * itself after sending it. The intent is returned so the caller can check further extras.
     */
    private Intent assertGameStarted(TicketLoader loader) {
        Intent game = nextStarted();
        assertEquals(Launcher.class.getName(), game.getComponent().getClassName());
        assertEquals("ticketloader", game.getStringExtra("playtype"));
        assertTrue(loader.isFinishing());
        return game;
    }

    /** Logged in and installed, the menu page; its bridge starts the game and loads the pages. */
    @Test
    public void menuPageLaunchesGameAndOpensPages() throws Exception {
        // The menu asset needs both an installed game and the login cookie. With only the game
        // installed, timeoutPagesAndTrialPlay gets the login URL instead.
        installGame(1);
        logIn();
        TicketLoader loader = start(new Intent(Intent.ACTION_MAIN));
        assertEquals(asset("menu.html"), page(loader));

        bridge(loader, "ticket_accountSetting");
        idle();
        // The account URL carries a %locale% marker that is replaced by the current language,
        // which is "en" under the default qualifiers.
        assertEquals(settings.getAccountUrl().replace("%locale%", "en"), page(loader));
        bridge(loader, "ticket_showGameMenu");
        idle();
        assertEquals(asset("menu.html"), page(loader));
        // Opening a browser is an ACTION_VIEW intent whose data is the given URL, not a page load
        // in the ticket WebView.
        bridge(loader, "ticket_launchBrowser", "http://example.com/news");
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/news", browser.getDataString());

        bridge(loader, "ticket_launchGame");
        Intent game = assertGameStarted(loader);
        assertEquals(APP_ID, game.getStringExtra("appid"));
        assertEquals(settings.getGameUrl(app.getPackageName(), APP_ID), game.getStringExtra("url_ggee"));
        assertEquals(settings.getGgeePackage(), game.getStringExtra("package_ggee"));
        assertEquals(TicketHelper.getRootDir(app), game.getStringExtra("rootdirectory"));
        assertEquals(TicketLoader.cookieUrl, game.getStringExtra("cookie_url"));
        assertEquals(settings.getMarketName(), game.getStringExtra("market_name"));
        // A ticket_launchGame call with no arguments still sends an arguments extra, as an empty
        // array.
        assertArrayEquals(new String[0], game.getStringArrayExtra("arguments"));

        // Switching the qualifiers to "ja" makes a newly started loader use the ja asset folder.
        // asset() builds only English paths, so this URL is written out in full.
        RuntimeEnvironment.setQualifiers("ja");
        TicketLoader ja = start(new Intent(Intent.ACTION_MAIN));
        assertEquals("file:///android_asset/ggee/webview/ja/view/menu.html", page(ja));
        bridge(ja, "ticket_finish");
        assertTrue(ja.isFinishing());
    }

    /** User info is stored encrypted under its key; a signed-in page stores the login share value. */
    @Test
    public void userInfoAndLoginShareAreStored() throws Exception {
        TicketLoader loader = start(new Intent(Intent.ACTION_MAIN));
        // The first argument picks the field: 1 stores the email, 2 the lsik and 3 the member
        // code, as the reads below show.
        bridge(loader, "ticket_updateUserInfo", "1", "player@example.com");
        bridge(loader, "ticket_updateUserInfo", "2", "lsik-100001");
        bridge(loader, "ticket_updateUserInfo", "3", "M100001");
        TicketStorage storage = new TicketStorage("/");
        assertEquals("player@example.com", storage.loadEncrypted("email", "USER_INFO_KEY_PLACEHOLDER", false));
        assertEquals("M100001", storage.loadEncrypted("member_code", "USER_INFO_KEY_PLACEHOLDER", false));
        // The lsik is encrypted with TicketStorage.getEncryptionKey(), while the email and the
        // member code use the fixed user-info key.
        assertEquals("lsik-100001", storage.loadEncrypted("lsik", TicketStorage.getEncryptionKey(), false));
        // Decrypting with a different key must not give back the plain value, which shows the
        // stored data depends on the key.
        assertNotEquals("player@example.com", storage.loadEncrypted("email", "ANOTHER_KEY_9876", false));

        assertFalse(TicketHelper.isLoginShareDataSaved(loader));
        logIn();
        WebView view = webView(loader);
        // The test calls the WebViewClient's onPageStarted directly for the server's account page.
        // With the login cookie set, this makes the loader save the login share data.
        shadowOf(view).getWebViewClient().onPageStarted(view, settings.getServerUrl() + "view/ticket/en/account.html", null);
        assertTrue(TicketHelper.isLoginShareDataSaved(loader));
        // split with a limit of 2 cuts only at the first '=', so an '=' inside the cookie value
        // stays part of the lsik that must match local_lsik.
        String lsik = CookieManager.getInstance().getCookie(TicketLoader.cookieUrl).split("=", 2)[1];
        assertEquals(lsik, PrefsHelper.load(loader, "local_lsik", "SHARED_LSIK_KEY_PLACEHOLDER"));
    }

    /** The timeout extra shows the overtime page online, the free-play page offline; trial play starts an installed game. */
    @Test
    public void timeoutPagesAndTrialPlay() throws Exception {
        Intent timeout = new Intent(Intent.ACTION_MAIN).putExtra("timeout", true);
        // Online with no game installed, the timeout extra leads to the server's trial overtime
        // page.
        assertEquals(settings.getServerUrl() + "view/ticket/trialOvertime.html", page(start(timeout)));

        installGame(1);
        TicketLoader loader = start(new Intent(Intent.ACTION_MAIN));
        assertEquals(settings.getLoginUrl(), page(loader));
        // Trial play with an installed game starts Launcher just as the menu's launch does.
        bridge(loader, "ticket_playTrialApp", 0, 0);
        assertGameStarted(loader);

        // With no active network the device is offline, so the same timeout intent now shows the
        // bundled free-play error page.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(asset("error_freetoplay.html"), page(start(timeout)));
    }

    /** The options menu's licences item shows the licence dialog. */
    @Test
    public void optionsMenuShowsLicences() throws Exception {
        TicketLoader loader = start(new Intent(Intent.ACTION_MAIN));
        RoboMenu menu = new RoboMenu(loader);
        loader.onCreateOptionsMenu(menu);
        // With the menu page enabled, the options menu holds only the licences item.
        assertEquals(1, menu.size());
        loader.onOptionsItemSelected(menu.getItem(0));
        assertNotNull(dialog(loader.getString(R.string.utils_licenses_text)));
    }

    /** Menu page disabled: the game menu layout with the SNS page, update buttons, links, options and back. */
    @Test
    public void disabledMenuPageShowsGameMenuLayout() throws Exception {
        // The original value is saved by setting() and put back by tearDown.
        setting("menu_disabled", "true");
        installGame(1);
        logIn();
        // A stored update_flg of "true" is what the check on the update layout's visibility below
        // depends on.
        PrefsHelper.save(app, "update_flg", "true", "uowi3ujlsadf43fj");
        // The activity is built here rather than through start() because the controller is needed
        // later for newIntent calls.
        ActivityController<TicketLoader> controller = Robolectric.buildActivity(TicketLoader.class, new Intent(Intent.ACTION_MAIN)).setup();
        TicketLoader loader = controller.get();
        idle();
        ImageView icon = loader.findViewById(R.id.ggee_menu_main_btn_appli);
        assertEquals(R.drawable.appli_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, loader.findViewById(R.id.ggee_menu_main_layout_update_visible).getVisibility());
        assertEquals(View.GONE, loader.findViewById(R.id.ggee_menu_main_layout_share_visible).getVisibility());
        // The SNS WebView is reached through the loader's private gameMenu field and that object's
        // snsView field.
        WebView sns = (WebView) field(field(loader, "gameMenu"), "snsView");
        String menuUrl = settings.getServerUrl() + "view/sns/menu.html";
        assertEquals(menuUrl, shadowOf(sns).getLastLoadedUrl());
        // Requesting the same URL from the running server gets status 200, so the loaded page
        // exists there.
        assertEquals(200, ((HttpURLConnection) new URL(menuUrl).openConnection()).getResponseCode());

        // An opensns extra loads the named page from the server's view/sns folder into the same
        // WebView.
        controller.newIntent(new Intent().putExtra("opensns", "friends.html"));
        assertEquals(settings.getServerUrl() + "view/sns/friends.html", shadowOf(sns).getLastLoadedUrl());
        assertEquals(200, ((HttpURLConnection) new URL(shadowOf(sns).getLastLoadedUrl()).openConnection()).getResponseCode());
        controller.newIntent(new Intent().putExtra("openurl", "http://127.0.0.1:18553/view/sns/news.html"));
        assertEquals("http://127.0.0.1:18553/view/sns/news.html", shadowOf(sns).getLastLoadedUrl());
        // A launch-scheme URL starts an activity instead of loading a page. The query is dropped
        // from the data, and the repeated arg values become the arguments array in order:
        // "?arg=a&arg=b" gives {"a", "b"}.
        controller.newIntent(new Intent().putExtra("openurl", "vividgg1553://launch/OTHER_GAME/?arg=a&arg=b"));
        Intent other = nextStarted();
        assertEquals("vividgg1553://launch/OTHER_GAME/", other.getDataString());
        assertArrayEquals(new String[] { "a", "b" }, other.getStringArrayExtra("arguments"));

        RoboMenu menu = new RoboMenu(loader);
        loader.onCreateOptionsMenu(menu);
        // With the menu page disabled there are two options items. The first runs an update check
        // that, with version 1 installed, ends in the no-update dialog. That dialog comes from
        // background work, so the test waits for it.
        assertEquals(2, menu.size());
        loader.onOptionsItemSelected(menu.getItem(0));
        waitForDialog(loader.getString(R.string.ggee_ticket_noupdate));

        // The loader does not finish on back key down; it finishes only when the key comes up.
        loader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(loader.isFinishing());
        loader.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(loader.isFinishing());
    }
}
