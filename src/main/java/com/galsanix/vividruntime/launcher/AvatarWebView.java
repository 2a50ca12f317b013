package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.norratro.utils.common.AppLog;

/**
 * Avatar用のWebView群。<br>
 * The avatar view the engine places in the game layout (ViewType.VIEW_TYPE_ADD_AVATAR_VIEW): it holds
 * one WebView per tab id. MyAvatar calls it from the engine's thread; the tab records are kept here
 * at once and the WebView work is done on the main thread.
 */
public class AvatarWebView extends FrameLayout {

	/** 1タブ分の状態 */
	static final class Tab {
		final int id;
		WebView webView = null;
		boolean visible = true;
		boolean touched = false;
		int error = 0;

		Tab(int id) {
			this.id = id;
		}
	}

	/** Records a tab's load error (WebViewClient.ERROR_* codes). */
	final class TabWebViewClient extends WebViewClient {
		final Tab tab;

		TabWebViewClient(Tab tab) {
			this.tab = tab;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			AppLog.error("avatar onReceivedError tab:" + tab.id + " code:" + errorCode + " url:" + failingUrl);
			synchronized (AvatarWebView.this) {
				tab.error = errorCode;
			}
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final SparseArray<Tab> tabs = new SparseArray<Tab>();

	public AvatarWebView(Context context) {
		super(context);
	}

	private void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			handler.post(r);
		}
	}

	private synchronized Tab getTab(int tabId) {
		return tabs.get(tabId);
	}

	/**
	 * タブのWebViewを生成. x, y place it in this view; w or h -1 fills it. A tab created again
	 * replaces its old WebView.
	 */
	public void createView(final int tabId, final int x, final int y, final int w, final int h) {
		final Tab old;
		final Tab tab = new Tab(tabId);
		synchronized (this) {
			old = tabs.get(tabId);
			tabs.put(tabId, tab);
		}
		runOnMain(new Runnable() {
			public void run() {
				if (old != null) {
					destroyWebView(old);
				}
				WebView webView = new WebView(getContext());
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setWebViewClient(new TabWebViewClient(tab));
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						w == -1 ? ViewGroup.LayoutParams.MATCH_PARENT : w,
						h == -1 ? ViewGroup.LayoutParams.MATCH_PARENT : h);
				params.leftMargin = x;
				params.topMargin = y;
				synchronized (AvatarWebView.this) {
					tab.webView = webView;
					webView.setVisibility(tab.visible ? View.VISIBLE : View.INVISIBLE);
				}
				addView(webView, params);
			}
		});
	}

	/**
	 * JavaScriptオブジェクトを登録 (MyAvatar.webViewAddJavascriptInterface, on the main thread, after
	 * the tab's createView work posted before it)
	 */
	public void addJavascriptInterface(int tabId, Object obj, String name) {
		Tab tab = getTab(tabId);
		if (tab == null || tab.webView == null) {
			AppLog.error("addJavascriptInterface no tab:" + tabId);
			return;
		}
		tab.webView.addJavascriptInterface(obj, name);
	}

	/**
	 * URL読み込み. Clears the tab's error and touched state.
	 */
	public void webViewLoadUrl(int tabId, final String url) {
		final Tab tab = getTab(tabId);
		if (tab == null) {
			AppLog.error("webViewLoadUrl no tab:" + tabId);
			return;
		}
		synchronized (this) {
			tab.error = 0;
			tab.touched = false;
		}
		runOnMain(new Runnable() {
			public void run() {
				if (tab.webView != null) {
					tab.webView.loadUrl(url);
				}
			}
		});
	}

	/**
	 * エラー画面表示: shows htmlData with baseUrl as its base (or the file at baseUrl when there is
	 * no data). -1 without the tab.
	 */
	public int webViewErrorPage(int tabId, final String baseUrl, final String htmlData) {
		final Tab tab = getTab(tabId);
		if (tab == null) {
			return -1;
		}
		runOnMain(new Runnable() {
			public void run() {
				if (tab.webView == null) {
					return;
				}
				if (htmlData == null || htmlData.length() == 0) {
					tab.webView.loadUrl(baseUrl);
				} else {
					tab.webView.loadDataWithBaseURL(baseUrl, htmlData, "text/html", "UTF-8", null);
				}
			}
		});
		return 0;
	}

	/**
	 * 可視設定: non-zero shows the tab, 0 hides it. A hidden tab is not active. -1 without the tab.
	 */
	public int webViewSetVisibility(int tabId, int visible) {
		final Tab tab = getTab(tabId);
		if (tab == null) {
			return -1;
		}
		synchronized (this) {
			tab.visible = (visible != 0);
		}
		runOnMain(new Runnable() {
			public void run() {
				if (tab.webView != null) {
					tab.webView.setVisibility(tab.visible ? View.VISIBLE : View.INVISIBLE);
				}
			}
		});
		return 0;
	}

	/**
	 * タブ削除
	 */
	public void webViewDestroy(int tabId) {
		final Tab tab;
		synchronized (this) {
			tab = tabs.get(tabId);
			tabs.remove(tabId);
		}
		if (tab == null) {
			return;
		}
		runOnMain(new Runnable() {
			public void run() {
				destroyWebView(tab);
			}
		});
	}

	private void destroyWebView(Tab tab) {
		WebView webView;
		synchronized (this) {
			webView = tab.webView;
			tab.webView = null;
		}
		if (webView != null) {
			removeView(webView);
			webView.destroy();
		}
	}

	/**
	 * 最後のロードエラー (0: none); -1 without the tab.
	 */
	public synchronized int webViewGetError(int tabId) {
		Tab tab = tabs.get(tabId);
		if (tab == null) {
			return -1;
		}
		return tab.error;
	}

	/**
	 * A tab is active while it exists and is visible.
	 */
	public synchronized boolean isTabActive(int tabId) {
		Tab tab = tabs.get(tabId);
		return tab != null && tab.visible;
	}

	public synchronized boolean isTabTouched(int tabId) {
		Tab tab = tabs.get(tabId);
		return tab != null && tab.touched;
	}

	public synchronized void markTabTouched(int tabId) {
		Tab tab = tabs.get(tabId);
		if (tab != null) {
			tab.touched = true;
		}
	}

	/**
	 * The page starts reloading: its touch is counted again and its error is cleared.
	 */
	public synchronized void reloadStart(int tabId) {
		Tab tab = tabs.get(tabId);
		if (tab != null) {
			tab.touched = false;
			tab.error = 0;
		}
	}
}
