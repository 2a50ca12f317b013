/*
 * Starts TicketLoader under Robolectric on a device set up by TestDevice and checks two start
 * paths. With storage present and no login, the activity's web view posts to the login URL.
 * ShadowPostingWebView records that URL and the post body, so the body can be compared with what
 * ServiceQuery and DeviceIdentifier give. With storage removed, the no-SD-card dialog is shown and
 * no layout is set at all.
 */
package com.galsanix.vividruntime.ticketloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norratro.core.AppSettings;
import com.norratro.testing.ShadowPostingWebView;
import com.norratro.testing.TestDevice;
import com.norratro.utils.device.DeviceIdentifier;
import com.norratro.utils.device.ServiceQuery;
import com.norratro.vividruntime.gg_1553.R;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

/** The ticket app's start, not logged in, and without external storage. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class TicketLoaderStartTest {
    @Test
    public void notLoggedInPostsDeviceQueryToLoginPage() throws Exception {
        TestDevice.install();
        // setup runs the activity through to resume; the idle after it lets the posted start work,
        // such as the web post, run.
        TicketLoader loader = Robolectric.buildActivity(TicketLoader.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup frame = loader.findViewById(R.id.ggee_ticket_webview);
        // The web view is the first child of the ticket frame.
        WebView webView = (WebView) frame.getChildAt(0);
        ShadowPostingWebView posted = Shadow.extract(webView);
        assertEquals(AppSettings.getInstance().getLoginUrl(), posted.getLastPostUrl());

        // The expected values are built with the same helpers the app uses, so the test checks how
        // the body is put together, not fixed strings.
        String query = ServiceQuery.getQueryString();
        assertTrue(query, query.contains("serviceId=" + AppSettings.getInstance().getServiceId()));
        TelephonyManager tm = (TelephonyManager) loader.getSystemService(Context.TELEPHONY_SERVICE);
        String data = new String(posted.getLastPostData(), StandardCharsets.UTF_8);
        // The body must start with, in this order: the query, then &imei=<device id>,
        // &applicationId=<the app's ggee_AppId>, &imsi=<imsi>. Anything after that is allowed.
        assertTrue(data, data.startsWith(query + "&imei=" + DeviceIdentifier.getDeviceId(loader)
                + "&applicationId=" + loader.getString(R.string.ggee_AppId) + "&imsi=" + DeviceIdentifier.getImsi(tm)));
        // Ties the imsi in the body to the value TestDevice installed.
        assertTrue(data, data.contains("&imsi=" + TestDevice.IMSI));
    }

    @Test
    public void withoutStorageShowsNoSdCardDialogAndSetsNoLayout() throws Exception {
        // MEDIA_REMOVED makes external storage unavailable for this start.
        TestDevice.install(Environment.MEDIA_REMOVED);
        TicketLoader loader = Robolectric.buildActivity(TicketLoader.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(loader.getString(R.string.ggee_Main_no_sdcard_dlg_msg), shadowOf(dialog).getMessage().toString());
        // Both checks are needed: the ticket view is absent, and the content frame has no
        // children, so no layout was set.
        assertNull(loader.findViewById(R.id.ggee_ticket_webview));
        assertEquals(0, ((ViewGroup) loader.findViewById(android.R.id.content)).getChildCount());
    }

}
