package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.norratro.core.AppSettings;
import com.norratro.core.DeviceInfo;
import com.norratro.ticket.util.TicketHelper;
import com.norratro.utils.common.AppLog;

import java.net.URLEncoder;

/**
 * G-GEEジャケット。<br>
 * The social layer the engine places over the game (ViewType.VIEW_TYPE_ADD_JACKET_VIEW): a banner
 * strip at the top and the social page, opened through the social launch API with the app id and
 * the page asked for by navigateTo. MyGgee calls it from the engine's thread; view work is done on
 * the main thread.
 */
public class Jacket extends FrameLayout {

	/** Banner height in dp. */
	private static final int BANNER_HEIGHT_DP = 48;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final WebView page;
	private final View banner;
	private final int bannerHeight;
	private volatile boolean bannerDrawn = false;
	/** Query of the page to open next ("targetPageCode=..."); "" for the default page. */
	private String target = "";
	private final SparseIntArray values = new SparseIntArray();

	public Jacket(Context context) {
		super(context);
		bannerHeight = (int) (BANNER_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);

		page = new WebView(context);
		page.getSettings().setJavaScriptEnabled(true);
		page.setWebViewClient(new WebViewClient());
		page.setVisibility(View.GONE);
		addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		banner = new View(context);
		banner.setBackgroundColor(0xff000000);
		banner.setVisibility(View.GONE);
		addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				bannerHeight, Gravity.TOP));
	}

	private void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			handler.post(r);
		}
	}

	/**
	 * 次に開くページを指定 (used by the next openPage)
	 */
	public synchronized void navigateTo(String targetPage) {
		AppLog.debug("Jacket navigateTo:" + targetPage);
		target = (targetPage == null) ? "" : targetPage;
	}

	/**
	 * ソーシャル画面を開く: the social launch API with appId and the page given by navigateTo.
	 */
	public void openPage(String appId) {
		String query;
		synchronized (this) {
			query = target;
			target = "";
		}
		String socialUrl = DeviceInfo.getInstance().getSocialUrl(AppSettings.getInstance().getServiceId());
		String url;
		try {
			url = socialUrl + (socialUrl.indexOf('?') < 0 ? "?" : "&") + "appId="
					+ URLEncoder.encode(appId, "UTF-8");
		} catch (Exception e) {
			AppLog.error("Jacket openPage e:" + e.toString());
			return;
		}
		if (query.length() != 0) {
			url += "&" + query;
		}
		AppLog.debug("Jacket openPage:" + url);
		final String pageUrl = url;
		runOnMain(new Runnable() {
			public void run() {
				page.loadUrl(pageUrl);
				page.setVisibility(View.VISIBLE);
				page.bringToFront();
			}
		});
	}

	/**
	 * 値設定: keeps the value for the key; 0.
	 */
	public synchronized int setValues(int key, int value) {
		values.put(key, value);
		return 0;
	}

	/**
	 * バナー表示 / 非表示
	 */
	public void drawBanner(final boolean draw) {
		bannerDrawn = draw;
		runOnMain(new Runnable() {
			public void run() {
				banner.setVisibility(draw ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * バナー領域: rect[0] x, rect[1] y (in the jacket's parent), rect[2] width, rect[3] height.
	 */
	public void getBannerRect(int[] rect) {
		rect[0] = getLeft();
		rect[1] = getTop();
		rect[2] = getWidth();
		rect[3] = bannerHeight;
	}

	public boolean isBannerDrawn() {
		return bannerDrawn;
	}

	/**
	 * ログイン状態: the platform session's login token is present.
	 */
	public boolean isLoggedIn() {
		return TicketHelper.isLoggedIn(getContext(), LaunchConfig.getInstance().getCookieUrl());
	}
}
