package com.galsanix.vividruntime.launcher.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.galsanix.vividruntime.launcher.LauncherStrings;
import com.norratro.utils.common.ResultListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/** Jobs E7 (MyLaunch) and E8 (MyImagePicker), their tasks run on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class MyLaunchTest extends GameTest {
    private static final String TEXT = "Play with me https://a.example/x http://yt.example/v1 http://b.example";
    private final List<Boolean> results = new ArrayList<Boolean>();
    private final ResultListener listener = results::add;

    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    private static void addTarget(Intent intent, String pkg) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Share";
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = pkg;
        ri.nonLocalizedLabel = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, ri);
    }

    @Test
    public void shareChooserSendsTheTextToThePickedApp() {
        addTarget(new Intent(Intent.ACTION_SEND).setType("text/plain"), "com.example.mail");
        addTarget(new Intent(Intent.ACTION_SEND).setType("text/plain"), "com.example.chat");
        MyLaunch launch = game.start().ext(MyLaunch.class);
        new ClearTaskRunnable(launch, TEXT).run();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, chooser.getListView().getAdapter().getCount());
        shadowOf(chooser).clickOnItem(1);
        Intent sent = app().getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.chat", sent.getPackage());
        assertEquals(TEXT, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void twitterFacebookAndYoutubeGoToTheirAppOrSite() throws Exception {
        MyLaunch launch = game.start().ext(MyLaunch.class);
        new QueryTaskRunnable(launch, "hi & bye").run();   // no Twitter app: the web form
        Intent web = app().getNextStartedActivity();
        assertEquals("https://twitter.com/intent/tweet?text=hi+%26+bye", web.getDataString());
        assertEquals("com.android.browser", web.getComponent().getPackageName());
        addTarget(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=")), "com.twitter.android");
        new QueryTaskRunnable(launch, "hi").run();         // one app: straight to it
        Intent one = app().getNextStartedActivity();
        assertEquals("com.twitter.android", one.getPackage());
        assertEquals("hi", one.getStringExtra(Intent.EXTRA_TEXT));

        new SendTaskRunnable(launch, TEXT).run();          // no Facebook app: the site
        assertEquals("http://www.facebook.com/", app().getNextStartedActivity().getDataString());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        new SendTaskRunnable(launch, TEXT).run();
        Intent fb = app().getNextStartedActivity();
        assertEquals("com.facebook.katana", fb.getPackage());
        assertEquals("http://yt.example/v1", fb.getStringExtra(Intent.EXTRA_TEXT));

        new SyncTaskRunnable(launch, TEXT).run();
        Intent yt = app().getNextStartedActivity();
        assertEquals("http://yt.example/v1", yt.getDataString());
        assertEquals("com.google.android.youtube", yt.getComponent().getPackageName());
        new SyncTaskRunnable(launch, "no link here").run();
        assertNull(app().getNextStartedActivity());
    }

    @Test
    public void errorDialogReturnsThroughResultListener() {
        MyLaunch launch = game.start().ext(MyLaunch.class);
        new ShowDialogRunnable(launch, listener).run();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.launcher.getString(LauncherStrings.errorMessage), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RunningGame.idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of(false), results);
    }

    @Test
    public void pickerConfirmReportsToItsListenerAndCancelSendsMessage2() {
        MyImagePicker picker = game.start().ext(MyImagePicker.class);
        picker.listener = listener;
        AlertDialog dialog = new AlertDialog.Builder(game.launcher).create();
        dialog.show();
        new PickerConfirmListener(picker, dialog).onClick(null);
        assertFalse(dialog.isShowing());
        assertEquals(List.of(false), results);

        dialog.show();
        new PickerCancelListener(picker, dialog).onClick(null);
        assertFalse(dialog.isShowing());
        assertTrue(picker.handler.hasMessages(2));
        assertEquals(1, results.size());
    }
}
