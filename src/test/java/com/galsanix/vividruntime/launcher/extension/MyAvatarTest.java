/*
 * Drives MyAvatar on a started game under Robolectric and checks the tabs it places in the
 * launcher's AvatarWebView. It also checks what each tab's JavaScript object passes on to the
 * engine, read from the static avatarCalls list on Runtime, where each entry is the tab id, a
 * colon and the call name. The second test calls the JavaScript object's launch methods directly
 * and reads the activities that the shadow application records as started.
 */
package com.galsanix.vividruntime.launcher.extension;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.galsanix.vividruntime.launcher.AvatarWebView;
import com.galsanix.vividruntime.launcher.Runtime;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** MyAvatar with the AvatarWebView the launcher makes. */
@RunWith(RobolectricTestRunner.class)
public class MyAvatarTest extends GameTest {

    /**
     * Reads the static field through RunningGame.field with a null instance; the cast is unchecked
     * because the value comes back untyped.
     */
    @SuppressWarnings("unchecked")
    private static List<String> engineCalls() {
        return (List<String>) RunningGame.field(Runtime.class, "avatarCalls", null);
    }

    @Test
    public void tabsAndTheirJavaScriptObject() {
        MyAvatar avatar = game.start().ext(MyAvatar.class);
        AvatarWebView view = RunningGame.view(7);
        // A created tab becomes child 0 of the view, and the later getChildAt(0) and getChildCount
        // checks rely on that.
        assertEquals(0, avatar.webviewCreate(1, 10, 20, 300, 200));
        WebView tab = (WebView) view.getChildAt(0);
        avatar.webViewLoadUrl(1, "http://127.0.0.1:18553/avatar.html");
        assertEquals("http://127.0.0.1:18553/avatar.html", shadowOf(tab).getLastLoadedUrl());
        assertEquals(0, avatar.webViewErrorPage(1, "/error.html", "<p>offline</p>"));
        // The error page's path is resolved under the game's directory, so "/error.html" gives a
        // file URL below root/YOUR_APP_ID.
        assertEquals("file://" + game.root + "/YOUR_APP_ID/error.html", shadowOf(tab).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals(0, avatar.webViewGetError(1));

        avatar.webViewAddJavascriptInterface(1, "avatar");
        // The interface is attached only once the main looper runs the queued work.
        RunningGame.idle();
        AvatarJSObj js = (AvatarJSObj) shadowOf(tab).getJavascriptInterface("avatar");
        // Clearing the list first means only the calls below are counted.
        engineCalls().clear();
        js.proxy("tabTouched", "");
        js.proxy("tabTouched", "");
        js.proxy("getWearingItemList", "x");
        js.reloadStart();
        js.proxy("tabTouched", "");
        // Of the two tabTouched calls before reloadStart, only the first reaches the engine; after
        // reloadStart a tabTouched passes again.
        assertEquals(List.of("1:tabTouched", "1:getWearingItemList", "1:tabTouched"), engineCalls());
        assertEquals(0, avatar.webViewSetVisibility(1, 0));
        assertEquals(View.INVISIBLE, tab.getVisibility());
        js.proxy("getWearingItemList", "x");   // hidden tab: not active
        assertEquals(3, engineCalls().size());

        avatar.webViewDestroy(1);
        assertEquals(0, view.getChildCount());
        // Once destroyed, tab 1 is unknown: the view is empty and calls on that id return -1.
        assertEquals(-1, avatar.webViewGetError(1));
        assertEquals(-1, avatar.webViewSetVisibility(1, 1));
    }

    @Test
    public void browserAndOtherAppLaunches() {
        MyAvatar avatar = game.start().ext(MyAvatar.class);
        // The JavaScript object is built for tab 1 without any WebView, so only its launch calls
        // are exercised.
        AvatarJSObj js = new AvatarJSObj(avatar, 1);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        js.avatar_browserLaunch("http://example.com/");
        assertEquals("http://example.com/", app.getNextStartedActivity().getDataString());
        // With activity checks off, the component named in the first argument is started.
        js.avatar_launchApp("com.example.game/com.example.game.Main", "market://details?id=com.example.game");
        assertEquals("com.example.game.Main", app.getNextStartedActivity().getComponent().getClassName());
        app.checkActivities(true);   // not installed: its store page in the browser
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.android.browser";
        browser.activityInfo.name = "com.android.browser.BrowserActivity";
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("http://store.example/other"));
        // Registering a browser for the store URL lets that view intent resolve once activity
        // checks are on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(page, browser);
        js.avatar_launchApp("com.example.other/com.example.other.Main", "http://store.example/other");
        Intent store = app.getNextStartedActivity();
        // The null guard makes a missing launch fail as a mismatch against null rather than as an
        // exception.
        assertEquals("http://store.example/other", store == null ? null : store.getDataString());
    }
}
