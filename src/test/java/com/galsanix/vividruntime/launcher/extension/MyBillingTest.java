/*
 * Runs MyBilling.start on its own executor thread, because start returns only after the purchase
 * page has sent back a result. Meanwhile the test thread opens that page as BillingActivity and
 * drives it. The page's JavaScript calls are made by reflection on the "vividruntime" interface of
 * its WebView. The page's result is then passed back to the launcher, and only then does start
 * return its status. The tests check the URL and post body for each purchase type, and the status
 * codes for success, cancel, back key, busy, bad type and a result with no data.
 */
package com.galsanix.vividruntime.launcher.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.galsanix.vividruntime.launcher.BillingActivity;
import com.galsanix.vividruntime.launcher.Ids;
import com.norratro.core.DeviceInfo;
import com.norratro.testing.ShadowPostingWebView;
import com.norratro.utils.device.ServiceQuery;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** MyBilling.start, called from the engine's thread, and BillingActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class MyBillingTest extends GameTest {
    /**
     * A single thread, so each submitted start runs alone and can block without stopping the main
     * looper that the test idles.
     */
    private final ExecutorService engine = Executors.newSingleThreadExecutor();
    private MyBilling billing;
    private BillingActivity page;
    /**
     * The for-result launch caught by start; returnToGame resets it to null so that the next start
     * waits for a new one.
     */
    private IntentForResult opened;

    /** start() on the engine's thread; returns once BillingActivity is up. */
    private Future<Integer> start(int type) {
        Future<Integer> status = engine.submit((Callable<Integer>) () -> billing.start(type, "token-100001", "pay-7"));
        // Each round idles the main looper and asks for the launcher's next activity started for
        // result. It sleeps 10 ms when there is none, for at most 200 rounds.
        for (int i = 0; i < 200 && opened == null; i++) {
            RunningGame.idle();
            opened = shadowOf(game.launcher).getNextStartedActivityForResult();
            if (opened == null) sleep();
        }
        page = Robolectric.buildActivity(BillingActivity.class, opened.intent).setup().get();
        return status;
    }

    private static void sleep() {
        try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
    }

    /** The page's JavaScript calls vividruntime.<name>(args). */
    private void js(String name, String... args) throws Exception {
        WebView view = page.findViewById(Ids.billingWebView);
        Object bridge = ((ShadowPostingWebView) Shadow.extract(view)).getJavascriptInterface("vividruntime");
        // Methods are looked up by argument count alone, either none or two Strings, which fits
        // result and close here.
        Method m = bridge.getClass().getMethod(name, args.length == 0 ? new Class<?>[0] : new Class<?>[] { String.class, String.class });
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
    }

    private int returnToGame(Future<Integer> status) throws Exception {
        // The page's result code and data go back to the launcher as its activity result, after
        // which the engine thread's status is read.
        shadowOf(game.launcher).receiveResult(opened.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        opened = null;
        return status.get();
    }

    @Test
    public void purchasePageResultReturnsToTheGame() throws Exception {
        Field query = ServiceQuery.class.getDeclaredField("queryString");
        query.setAccessible(true);
        query.set(null, "");                               // Launcher is the process's first screen
        billing = game.start().ext(MyBilling.class);
        Future<Integer> status = start(0);
        ShadowPostingWebView web = Shadow.extract(page.findViewById(Ids.billingWebView));
        // Type 0 posts to purchaseTop.html on the app server, with the access token, the payment
        // id and the service query string as the form body.
        assertEquals(DeviceInfo.getInstance().getAppServerUrl(2) + "app/1.0.0/view/coin/purchaseTop.html", web.getLastPostUrl());
        assertEquals("accessToken=token-100001&paymentId=pay-7&" + ServiceQuery.getQueryString(),
                new String(web.getLastPostData(), StandardCharsets.UTF_8));
        assertTrue(ServiceQuery.getQueryString().contains("&serviceId=1553&"));
        js("result", "0", "pay-7");
        js("close");
        assertTrue(page.isFinishing());
        assertEquals(0, returnToGame(status));
    }

    @Test
    public void statusCodesBusyBadTypeAndBackCancel() throws Exception {
        billing = game.start().ext(MyBilling.class);
        // Type 2 is refused with -17 before any page opens.
        assertEquals(-17, billing.start(2, "t", "p"));
        Future<Integer> status = start(1);
        // Type 1 gives the page the game server's purchaseConfirm.html in the billing_url extra.
        assertEquals(DeviceInfo.getInstance().getGameServerUrl(2) + "game/1.0.0/view/item/purchaseConfirm.html",
                opened.intent.getStringExtra("billing_url"));
        assertEquals(-8, billing.start(0, "t", "p"));      // one waits already
        js("result", "1", "pay-7");                       // the page's cancel
        js("close");
        assertEquals(-1, returnToGame(status));

        status = start(0);
        // A back key shows a confirmation dialog and leaves the page open; the dialog's positive
        // button then closes the page.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing() && !page.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RunningGame.idle();
        assertEquals(-18, returnToGame(status));          // nothing reported: status -1

        status = start(0);
        shadowOf(game.launcher).receiveResult(opened.intent, Activity.RESULT_CANCELED, new Intent());
        opened = null;
        assertEquals(-29, (int) status.get());            // no result: timeout
    }
}
