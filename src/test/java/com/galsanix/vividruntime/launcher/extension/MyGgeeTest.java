/*
 * Exercises MyGgee on a started game. It covers jacket navigation into the social pages, the
 * social status from network state and login cookie, and values taken from the game's config.xml
 * and the device info. It also covers the progress bar, background colour and banner views the
 * launcher holds, and saving a picture into the gallery. Views are fetched from the launcher
 * through RunningGame.view. Network state and cookies are set in each test before the call under
 * check.
 */
package com.galsanix.vividruntime.launcher.extension;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galsanix.vividruntime.launcher.Jacket;
import com.norratro.core.DeviceInfo;
import com.norratro.adview.mobclix.AdSense;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;

/** MyGgee with the jacket, progress, banner and background views the launcher makes. */
@RunWith(RobolectricTestRunner.class)
public class MyGgeeTest extends GameTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Makes a Wi-Fi network the active one, connected or disconnected.
     */
    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, online));
    }

    @Test
    public void jacketNavigationAndSocialStatus() {
        MyGgee ggee = game.start().ext(MyGgee.class);
        Jacket jacket = RunningGame.view(8);
        // Text that is not JSON and an unknown page code 9 both give -5.
        assertEquals(-5, ggee.GgeeJacketRequestNavigateTo(1, "not json"));
        assertEquals(-5, ggee.GgeeJacketRequestNavigateTo(9, "{}"));
        assertEquals(0, ggee.GgeeJacketRequestNavigateTo(2, "{\"hashId\":\"h1\"}"));
        // Child 0 is taken if it is a WebView, otherwise child 1.
        WebView page = (WebView) (jacket.getChildAt(0) instanceof WebView ? jacket.getChildAt(0) : jacket.getChildAt(1));
        // Code 2 opens the social URL for service 1553 with the app id, HASHTAG as the page code
        // and the hashId from the JSON.
        assertEquals(DeviceInfo.getInstance().getSocialUrl(1553) + "?appId=YOUR_APP_ID&targetPageCode=HASHTAG&hashId=h1",
                shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.getVisibility());

        setOnline(false);
        // Offline gives -6, online without a login cookie gives -7, and with the server's login
        // cookie the result is 0.
        assertEquals(-6, ggee.jacketGetSocialStatus());
        setOnline(true);
        assertEquals(-7, ggee.jacketGetSocialStatus());
        CookieManager.getInstance().setCookie("http://127.0.0.1:18553/", server.loginCookieFor("player@example.com"));
        assertEquals(0, ggee.jacketGetSocialStatus());
    }

    @Test
    public void gameValuesFromConfigAndServer() throws Exception {
        MyGgee ggee = game.start().ext(MyGgee.class);
        assertEquals(1553, ggee.commonGetServiceId());
        assertEquals("YOUR_APP_ID", ggee.commonGetAppId());
        assertEquals("1.0", ggee.commonGetAppVersion());
        assertEquals("1", ggee.commonGetAppBuildNumber());
        assertEquals(1, ggee.commonIsSLESCompatibility());   // platformversion 10, sdkversion 512
        // Kind 1 gives the login URL and kind 3 the purchase URL for the service; kind 4 gives an
        // empty string.
        assertEquals(DeviceInfo.getInstance().getLoginUrl(1553), ggee.networkGetUri(1553, 1));
        assertEquals(DeviceInfo.getInstance().getPurchaseUrl(1553), ggee.networkGetUri(1553, 3));
        assertEquals("", ggee.networkGetUri(1553, 4));

        assertEquals("", ggee.commonGetUserNumber());        // signed out: nothing kept
        CookieManager.getInstance().setCookie("http://127.0.0.1:18553/", server.loginCookieFor("player@example.com"));
        assertEquals("100001", ggee.commonGetUserNumber());
        assertEquals("100001", ggee.commonGetUserNumber());
        // The three calls made two user.getUserNo requests to the server in all.
        assertEquals(2, server.requests("user.getUserNo").size());
    }

    @Test
    public void slesCompatibilityRule() throws Exception {
        MyGgee ggee = game.start().ext(MyGgee.class);
        File config = new File(game.root + "/YOUR_APP_ID/config.xml");
        // Across these cases and the default config, the result is 0 where sdkversion is over 512
        // (0x201 being 513). It is 1 where sdkversion is 512 or lower or both attributes are
        // missing; platformversion makes no difference in the cases shown.
        String[][] cases = { { "platformversion=\"0\" sdkversion=\"513\"", "0" }, { "platformversion=\"0\" sdkversion=\"1\"", "1" },
                { "platformversion=\"10\" sdkversion=\"0x201\"", "0" }, { "", "1" } };
        for (String[] c : cases) {
            // The config is rewritten before each call, and the changing results show it is read
            // again each time.
            Files.writeString(config.toPath(), "<application id=\"YOUR_APP_ID\" " + c[0] + "/>");
            // The attribute text serves as the message, naming the case that fails.
            assertEquals(c[0], Integer.parseInt(c[1]), ggee.commonIsSLESCompatibility());
        }
    }

    @Test
    public void progressSurfaceAndBanner() {
        MyGgee ggee = game.start().ext(MyGgee.class);
        RelativeLayout layout = RunningGame.view(4);
        ProgressBar bar = (ProgressBar) layout.getChildAt(0);
        View bg = RunningGame.view(6);
        AdSense banner = RunningGame.view(10);

        // The progress layout starts invisible; visibility 1 shows it once the main looper runs.
        assertEquals(View.INVISIBLE, layout.getVisibility());
        assertEquals(0, ggee.commonSetProgressVisibility(1));
        assertEquals(0, ggee.commonSetValues(4096, 40));
        // Value key 4096 sets the bar's progress, here 40; key 1 is refused with -2.
        assertEquals(-2, ggee.commonSetValues(1, 40));
        RunningGame.idle();
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(40, bar.getProgress());

        // Keys 135168 and 135169 each take a colour, and key 1 is refused with -2.
        assertEquals(0, ggee.surfaceSetValues(135168, 0xff0000ff));
        assertEquals(0, ggee.surfaceSetValues(135169, 0xff00ff00));
        assertEquals(-2, ggee.surfaceSetValues(1, 0));
        assertEquals(0, ggee.surfaceSetScale(320, 240, 0));
        // After 100 ms the background shows the first colour, and after 500 ms more it shows the
        // second, so the two are applied one after the other on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0xff0000ff, ((ColorDrawable) bg.getBackground()).getColor());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0xff00ff00, ((ColorDrawable) bg.getBackground()).getColor());

        // The banner starts gone; visibility 1 shows it and 0 hides it, and adViewGetVisibility
        // returns the View constant.
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, ggee.adViewSetType(3));
        assertEquals(0, ggee.adViewSetVisibility(1));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(0, ggee.adViewSetVisibility(0));
        assertEquals(View.GONE, ggee.adViewGetVisibility());
        assertEquals(0, ggee.adViewSetValues(1, 2));
        int[] rect = new int[4];
        assertEquals(0, ggee.adViewGetBannerRect(rect));
        // Type 3 is accepted and type 5 is refused with -2.
        assertEquals(-2, ggee.adViewSetType(5));
    }

    @Test
    public void galleryFile() throws Exception {
        // the device's media store as an app of targetSdkVersion 10 sees it: it takes the file path (_data)
        List<ContentValues> rows = new ArrayList<ContentValues>();
        // The provider keeps each inserted row so the values the gallery code sends can be
        // checked; its other calls return nothing.
        ContentProvider media = new ContentProvider() {
            public boolean onCreate() { return true; }
            public Uri insert(Uri uri, ContentValues values) { rows.add(values); return Uri.withAppendedPath(uri, "1"); }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri uri) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        };
        // Registered under the media store authority, it receives the inserts meant for
        // MediaStore.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");   // the device's table
        game.start();
        // Only four bytes; they are written to the file as given and read back unchanged.
        byte[] png = { (byte) 0x89, 'P', 'N', 'G' };
        assertEquals(0, MyGgee.addGalleryFile(game.launcher, png, ".png"));
        File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM/100_GGEE").listFiles();
        assertEquals(1, files.length);
        // The file is named Sample Game, a dash, 14 digits and the extension passed in.
        assertTrue(files[0].getName(), files[0].getName().matches("Sample Game-\\d{14}\\.png"));
        assertArrayEquals(png, Files.readAllBytes(files[0].toPath()));
        ContentValues row = rows.get(0);
        // The inserted row carries the file's path in the _data column and the MIME type looked up
        // from its extension.
        assertEquals(files[0].getPath(), row.getAsString(MediaStore.Images.Media.DATA));
        assertEquals("image/png", row.getAsString(MediaStore.Images.Media.MIME_TYPE));
    }
}
