package com.norratro.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galsanix.vividruntime.ticketloader.TicketLoader;
import com.norratro.stub.PlatformServer;
import com.norratro.testing.ShadowPostingWebView;
import com.norratro.testing.TestDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (not a test): runs TicketLoader in Robolectric on a device with the app installed and
 * the platform server stand-in on localhost, writes target/start/ticketloader.png and prints the
 * texts on the screen. Robolectric's WebView draws no pages, so the page the ticket WebView was sent
 * to is fetched from the stand-in with the same request and its text printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPostingWebView.class, qualifiers = "w360dp-h640dp")
public class StartTicketLoader {

    @Test
    public void start() throws Exception {
        PlatformServer server = new PlatformServer();
        server.start();
        try {
            TestDevice.install();
            TicketLoader loader = Robolectric.buildActivity(TicketLoader.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            View screen = loader.getWindow().getDecorView();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                screen = dialog.getWindow().getDecorView();
            }
            File png = new File("target/start/ticketloader.png");
            png.getParentFile().mkdirs();
            int w = loader.getResources().getDisplayMetrics().widthPixels;
            int h = loader.getResources().getDisplayMetrics().heightPixels;
            screen.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, w, h);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            StringBuilder text = new StringBuilder();
            collect(loader.getWindow().getDecorView(), text);
            if (dialog != null && dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), text);
            }
            System.out.println("== TicketLoader screen: " + png.getAbsolutePath());
            System.out.println("title: " + loader.getTitle());
            System.out.print(text);
        } finally {
            server.stop();
        }
    }

    /** Texts of the shown views; a WebView shows the page the stand-in answers to its request. */
    private static void collect(View view, StringBuilder text) throws Exception {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            ShadowPostingWebView web = Shadow.extract(view);
            String url = web.getLastPostUrl() != null ? web.getLastPostUrl() : web.getLastLoadedUrl();
            text.append("web page: ").append(url).append('\n');
            if (url != null && url.startsWith("http")) {
                String html = fetch(url, web.getLastPostUrl() != null ? web.getLastPostData() : null);
                text.append("  ").append(html.replaceAll("(?s)<script.*?</script>", "")
                        .replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim()).append('\n');
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("text: ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }

    private static String fetch(String url, byte[] post) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (post != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(post);
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
