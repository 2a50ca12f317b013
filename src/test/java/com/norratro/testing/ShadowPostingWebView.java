package com.norratro.testing;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's ShadowWebView records loadUrl but not postUrl (the WebView hands a POST to its
 * engine provider, which Robolectric leaves empty). This shadow records the last POST: use it with
 * {@code @Config(shadows = ShadowPostingWebView.class)} and read it through {@code Shadow.extract(webView)}.
 */
@Implements(WebView.class)
public class ShadowPostingWebView extends ShadowWebView {
    private String lastPostUrl;
    private byte[] lastPostData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        lastPostUrl = url;
        lastPostData = postData;
    }

    public String getLastPostUrl() {
        return lastPostUrl;
    }

    public byte[] getLastPostData() {
        return lastPostData;
    }
}
