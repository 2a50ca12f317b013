/*
 * Checks MyLaunch and MyImagePicker as extensions of a started game. Share and open calls are
 * judged by the intents they start, read from Robolectric's ShadowApplication after the main
 * looper has been idled. Dialog calls block their caller, so they run on a single-thread executor
 * that plays the engine's thread. Meanwhile the test thread pumps the main looper, finds the newly
 * shown dialog, clicks a button and collects the call's boolean result. The result Future is
 * shared between waitForDialog and click, so each click must follow its own waitForDialog.
 */
package com.galsanix.vividruntime.launcher.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.galsanix.vividruntime.launcher.Ids;
import com.galsanix.vividruntime.launcher.LauncherStrings;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/** MyLaunch and MyImagePicker, called by the engine on the running game's extensions. */
@RunWith(RobolectricTestRunner.class)
public class MyLaunchTest extends GameTest {
    private static final String TEXT = "Play with me https://a.example/x http://yt.example/v1 http://b.example";
    /**
     * A single thread keeps the blocking calls off the main looper, which the test thread must
     * keep idling for the dialogs to appear.
     */
    private final ExecutorService engine = Executors.newSingleThreadExecutor();
    /**
     * Set by waitForDialog and read by click; holds the result of the latest blocking call only.
     */
    private Future<Boolean> result;

    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** The call on the engine's thread, which waits; returns the dialog it shows. */
    private AlertDialog waitForDialog(Callable<Boolean> call) throws Exception {
        // The previous latest dialog is remembered and compared by identity, so a dialog left over
        // from an earlier call is not taken for the new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        result = engine.submit(call);
        // Up to 200 rounds of 10 ms, about 2 seconds. Each round idles the main looper so the
        // dialog the call posts can be shown.
        for (int i = 0; i < 200; i++) {
            RunningGame.idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != before && dialog.isShowing()) return dialog;
            Thread.sleep(10);
        }
        throw new AssertionError("no dialog");
    }

    private boolean click(AlertDialog dialog, int button) throws Exception {
        // Idling after the click lets the dismissal run. The dialog must then be closed before the
        // call's result is awaited for up to 5 seconds.
        dialog.findViewById(button).performClick();
        RunningGame.idle();
        assertFalse(dialog.isShowing());
        return result.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void shareChooserSendsTheTextToThePickedApp() {
        // Registers two apps for ACTION_SEND with text/plain, so the chooser lists both of them;
        // item 1 is the chat app.
        for (String pkg : new String[] { "com.example.mail", "com.example.chat" }) {
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = pkg;
            ri.activityInfo.name = pkg + ".Share";
            ri.activityInfo.applicationInfo = new ApplicationInfo();
            ri.activityInfo.applicationInfo.packageName = pkg;
            ri.nonLocalizedLabel = pkg;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), ri);
        }
        game.start().ext(MyLaunch.class).showShareChooser(TEXT);
        RunningGame.idle();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, chooser.getListView().getAdapter().getCount());
        shadowOf(chooser).clickOnItem(1);
        Intent sent = app().getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.chat", sent.getPackage());
        assertEquals(TEXT, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void twitterFacebookAndYoutubeOpenWhatShareLauncherDecides() {
        MyLaunch launch = game.start().ext(MyLaunch.class);
        // "hi & bye" is form-encoded into the tweet URL: each space becomes '+' and '&' becomes
        // %26, giving text=hi+%26+bye.
        launch.shareToTwitter("hi & bye");                // no Twitter app: the web form
        RunningGame.idle();
        Intent web = app().getNextStartedActivity();
        assertEquals("https://twitter.com/intent/tweet?text=hi+%26+bye", web.getDataString());
        assertEquals("com.android.browser", web.getComponent().getPackageName());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = "com.facebook.katana";
        // Installing the package makes shareToFacebook send to the app instead of a web page.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        launch.shareToFacebook(TEXT);                     // the app gets the first http: link
        RunningGame.idle();
        Intent fb = app().getNextStartedActivity();
        assertEquals("com.facebook.katana", fb.getPackage());
        assertEquals("http://yt.example/v1", fb.getStringExtra(Intent.EXTRA_TEXT));

        // The link given to YouTube is the same first http: link, this time sent as the intent's
        // data rather than as an extra.
        launch.openYoutube(TEXT);
        RunningGame.idle();
        Intent yt = app().getNextStartedActivity();
        assertEquals("http://yt.example/v1", yt.getDataString());
        assertEquals("com.google.android.youtube", yt.getComponent().getPackageName());
    }

    @Test
    public void errorDialogOkReturnsItsResult() throws Exception {
        MyLaunch launch = game.start().ext(MyLaunch.class);
        // showErrorDialog blocks on the executor thread until a button is pressed. Its message is
        // the launcher's errorMessage string, and OK (button1) returns false.
        AlertDialog dialog = waitForDialog(launch::showErrorDialog);
        assertEquals(game.launcher.getString(LauncherStrings.errorMessage), shadowOf(dialog).getMessage().toString());
        assertFalse(click(dialog, android.R.id.button1));
    }

    @Test
    public void pickerConfirmAndCancelReturnTheirResults() throws Exception {
        MyImagePicker picker = game.start().ext(MyImagePicker.class);
        // Each show needs its own waitForDialog, because result is replaced with every call:
        // confirm returns false and cancel returns true.
        assertFalse(click(waitForDialog(picker::show), Ids.pickerConfirm));
        assertTrue(click(waitForDialog(picker::show), Ids.pickerCancel));
    }
}
