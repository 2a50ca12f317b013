/*
 * Shared setup for the ticket tests. Before each test it starts a fresh PlatformServer, clears
 * cookies, installs the device through TestDevice, gives the app's package info a single signature
 * and resets TicketHelper's root directory. After each test it restores any changed settings and
 * stops the server. Helpers drive TicketLoader the way its page does: start builds the activity
 * and drains the main looper, page reads the URL the WebView last POSTed, bridge calls the page's
 * JavaScript interface by reflection, and dialog and waitFor poll for UI that background threads
 * post.
 */
package com.norratro.ticket;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.galsanix.vividruntime.launcher.Runtime;
import com.galsanix.vividruntime.launcher.RuntimeRegistry;
import com.galsanix.vividruntime.ticketloader.TicketLoader;
import com.norratro.core.AppSettings;
import com.norratro.stub.PlatformServer;
import com.norratro.testing.ShadowPostingWebView;
import com.norratro.testing.TestDevice;
import com.norratro.ticket.util.TicketHelper;
import com.norratro.vividruntime.gg_1553.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The device and the platform server stand-in for the ticket app's jobs: the app installed (its
 * manifest permissions granted, signed), storage mounted, the server running; Robolectric binds
 * the app's real services (robolectric.bindRealServices).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public abstract class TicketTestBase {
    /**
     * Used both to install and register the game and as the expected appid in launch intents.
     */
    protected static final String APP_ID = "YOUR_APP_ID";
    protected PlatformServer server;
    protected Application app;
    /**
     * Holds the first value seen for each key changed through setting(), so tearDown can put it
     * back.
     */
    private final Map<String, String> savedSettings = new HashMap<>();

    @Before
    public void setUpDevice() throws Exception {
        // The property is set before any activity is built in this test, and tearDown clears it.
        System.setProperty("robolectric.bindRealServices", "true");
        app = RuntimeEnvironment.getApplication();
        server = new PlatformServer();
        server.start();
        // Each test starts with no cookies, so it is logged out until logIn() sets one.
        CookieManager.getInstance().removeAllCookies(null);
        TestDevice.install();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The package's signatures are replaced with a single fixed signature before any loader
        // starts.
        info.signatures = new Signature[] { new Signature("30820001") };
        TicketHelper.setRootDir(null);
    }

    @After
    public void tearDown() throws Exception {
        // Keys that had no value before were saved as "", so they are restored as an empty string
        // rather than removed.
        for (Map.Entry<String, String> e : savedSettings.entrySet()) {
            settings().setProperty(e.getKey(), e.getValue());
        }
        server.stop();
        System.clearProperty("robolectric.bindRealServices");
    }

    /** Changes a key of the app's settings file for this test. */
    protected void setting(String key, String value) throws Exception {
        // putIfAbsent keeps the value from before the first change, so changing one key twice in a
        // test still restores the original.
        savedSettings.putIfAbsent(key, settings().getProperty(key, ""));
        settings().setProperty(key, value);
    }

    private static Properties settings() throws Exception {
        // The app's settings are held in a private Properties field of the AppSettings singleton,
        // so writing to it changes what the app reads.
        return (Properties) field(AppSettings.getInstance(), "settings");
    }

    protected void logIn() {
        // Sets the server's login cookie for the fixed email under the loader's cookie URL, which
        // the loader reads as the logged-in state.
        CookieManager.getInstance().setCookie(TicketLoader.cookieUrl, server.loginCookieFor("player@example.com"));
    }

    /** The game as the engine installs it from the server's RPK, registered with versionCode. */
    protected void installGame(int versionCode) throws Exception {
        File rpk = File.createTempFile("game", ".rpk");
        Files.write(rpk.toPath(), server.buildRpk());
        String root = TicketHelper.getRootDir(app);
        // The game is installed into the helper's root directory and then registered there. For
        // example, installGame(1) records the version as "1".
        Runtime.install(null, null, root, rpk.getPath(), APP_ID);
        RuntimeRegistry.addGame(app, root, APP_ID, "Sample Game", "", String.valueOf(versionCode));
        rpk.delete();
    }

    protected TicketLoader start(Intent intent) {
        // setup() runs the activity through resume, and idle() then runs posted work so the first
        // page POST is already recorded.
        TicketLoader loader = Robolectric.buildActivity(TicketLoader.class, intent).setup().get();
        idle();
        return loader;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until cond holds (background threads post to it), at most 30 s. */
    protected static void waitFor(String what, BooleanSupplier cond) throws Exception {
        // The condition is checked before the deadline, and after 30 seconds assertTrue fails with
        // a message naming what was awaited.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (cond.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static WebView webView(Activity loader) {
        // The WebView is the first child of the ggee_ticket_webview container.
        return (WebView) ((ViewGroup) loader.findViewById(R.id.ggee_ticket_webview)).getChildAt(0);
    }

    /** The page last loaded into the ticket WebView (it POSTs every page). */
    protected static String page(Activity loader) {
        // Returns null if the WebView has not POSTed any page yet.
        return ((ShadowPostingWebView) Shadow.extract(webView(loader))).getLastPostUrl();
    }

    protected static String asset(String name) {
        return "file:///android_asset/ggee/webview/en/view/" + name;
    }

    /** Calls a method of the page's vividruntime object, as the page's JavaScript does. */
    protected static Object bridge(Activity loader, String name, Object... args) throws Exception {
        // The first public method with that name is called, whatever its overloads. Method.invoke
        // unboxes the arguments, so ticket_playTrialApp can be passed Integer 0s.
        Object js = shadowOf(webView(loader)).getJavascriptInterface("vividruntime");
        for (Method m : js.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(js, args);
            }
        }
        // No method of that name on the interface object fails the test with
        // NoSuchMethodException.
        throw new NoSuchMethodException(name);
    }

    /** The latest dialog when it shows message, else null. */
    protected static AlertDialog dialog(String message) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Only the most recent alert dialog is checked, and only while it is showing and has a
        // message.
        if (d == null || !d.isShowing() || shadowOf(d).getMessage() == null) return null;
        return message.equals(shadowOf(d).getMessage().toString()) ? d : null;
    }

    protected static AlertDialog waitForDialog(String message) throws Exception {
        // The dialog is looked up again after the wait, because waitFor returns nothing.
        waitFor("dialog " + message, () -> dialog(message) != null);
        return dialog(message);
    }

    protected static boolean progressShown() {
        // Only the most recent dialog is checked, and only while it is showing.
        return ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing();
    }

    protected static Object field(Object o, String name) throws Exception {
        // Walks from the object's class up through its superclasses, so private fields declared in
        // a parent class are also found. The subclass's own field wins on a name clash.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
