/*
 * WebView that hosts the ticket and menu pages and bridges them to native code. init must run
 * before any load method. It sets the user agent, enables JavaScript with no cache, registers the
 * "vividruntime" script bridge, builds the device POST parameters and attaches its listeners to
 * the GameMenuController. The load methods here all go through loadPostUrl. Controller results
 * return through WebViewLoadListener, ErrorCodeListener and RpkUpdatePrompt, which post work to
 * handler.
 */
package com.norratro.ticket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.norratro.core.AppSettings;
import com.norratro.config.UserAgentConfig;
import com.norratro.ticket.util.TicketHelper;
import com.norratro.utils.common.AppLog;
import com.norratro.utils.common.DialogStyler;
import com.norratro.utils.device.DeviceIdentifier;
import com.norratro.utils.device.DeviceTokenFetcher;
import com.norratro.utils.device.ServiceQuery;
import com.norratro.utils.device.TicketStorage;
import com.norratro.utils.device.TrackingUtil;
import com.norratro.utils.noProguardInterface;
import com.norratro.vividruntime.gg_1553.R;

import org.apache.http.util.EncodingUtils;

/**
 * App Ticket WebView
 */
public class TicketLoaderWebView extends WebView {
	/** サーバドメイン */
	private final static String serverUrl = AppSettings.getInstance().getServerUrl();
	/** ログインページURL */
	private final static String loginUrl = AppSettings.getInstance().getLoginUrl();
	/** 時間制限 */
	private final static String timeoverUrl = serverUrl + "view/ticket/trialOvertime.html";

	/** POSTクエリ */
	private String postParams;
	/**
	 * Built from the launching intent in init. Until then it stays empty, so loadPostUrl appends
	 * nothing.
	 */
	private String extraParams = "";

	String applicationId;
	/**
	 * Last code stored by ErrorCodeListener, and 0 until one arrives. Script reads it through
	 * ticket_getDownloadApplicationGetLastErrorCode.
	 */
	int downloadErrorCode = 0;

	GameMenuController menuController;

	TicketActionListener gameLauncher;

	private TicketWebViewClient webViewClient = null;

	protected boolean backPending = false;

	/**
	 * Bound to the thread that constructs the view. Bridge methods post view work here because
	 * script calls arrive on another thread.
	 */
	Handler handler = new Handler();

	private LoadUrlListener loadListener = new WebViewLoadListener(this);
	private DownloadErrorListener errorListener = new ErrorCodeListener(this);
	private UpdateCallback updateListener = new RpkUpdatePrompt(this);

	public TicketLoaderWebView(final Context context) {
		super(context);
		webViewClient = new TicketWebViewClient();
		setWebViewClient(webViewClient);
		setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		requestFocus();
		setFocusable(true);
		setClickable(true);
	}

	/**
     * URLへPOSTリクエストを送信する。
     *
     * @param url リクエスト先
     */
	void loadPostUrl(String url) {
		try {
			// Needs postParams from init. Example: postParams "a=1" and extraParams "b=2" post
			// "a=1&b=2". If extraParams is null, the inner catch leaves the body as postParams
			// alone.
			String postData = postParams;
			try {
				if (extraParams.length() > 0) {
					postData += "&" + extraParams;
				}
			} catch (Exception e) {

			}

			// For a file: asset URL, WebView ignores the body and loads the page plainly. Any
			// failure here is dropped without logging.
			super.postUrl(url, EncodingUtils.getBytes(postData, "UTF-8"));
		} catch(Exception e) {
		}
	}

	/**
	 * エラーページが表示されているかどうか
	 */
	private boolean isErrorShown() {
		boolean ret = false;
		try {
			ret = webViewClient.isError();
		} catch(Exception e) {
			AppLog.error(e.toString());
		}
		return ret;
	}

	/**
	 * ログイン
	 */
	final public void loadLogin() {
		AppLog.debug("loadLogin");
		loadPostUrl(loginUrl);
	}

	/**
	 * フィールドの初期化
	 */
	final public void init(Intent intent, String id, ProgressBar progressBar, GameMenuController menuController, TicketActionListener launcher) {
		this.applicationId = id;
		this.menuController = menuController;
		this.gameLauncher = launcher;

		// Puts the hashed IMEI and IMSI into the user-agent template, so every request carries
		// them.
		String userAgent = UserAgentConfig.userAgent.replaceAll("%HASH_IMEI%", ServiceQuery.getHashedImei())
				.replaceAll("%HASH_IMSI%", ServiceQuery.getHashedImsi());

		getSettings().setJavaScriptEnabled(true);
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		getSettings().setUserAgentString(userAgent);

		setWebChromeClient(new TicketChromeClient(progressBar));
		addJavascriptInterface(new VIVIDRuntimeJsObj(), "vividruntime");

		final TelephonyManager telManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Device id, application id and IMSI are added to the base query string, and loadPostUrl
		// sends the result as the POST body.
		postParams = ServiceQuery.getQueryString()
				+ "&imei=" + DeviceIdentifier.getDeviceId(getContext())
				+ "&applicationId=" + applicationId
				+ "&imsi=" + DeviceIdentifier.getImsi(telManager);

    	final String runtimeAppsDir = TicketHelper.getRuntimeAppsDir();
    	final String dataDir = runtimeAppsDir+"/data";

		extraParams = ServiceQuery.encodeQuery(AppSettings.getInstance().buildIntentParams(intent, dataDir));

		this.menuController.setListeners(loadListener, errorListener);
		this.menuController.setUpdateCallback(updateListener);
	}

	/**
	 * メニュー画面
	 */
	final public void loadMenu(boolean readyVisible) {
		AppLog.debug("loadMenu");
		// When the menu is disabled, no page loads. readyVisible is used only in that branch,
		// where it goes to setMenuVisible.
		if (!AppSettings.getInstance().isMenuDisabled()) {
			if (AppSettings.getInstance().isRpkDownloadEnabled() && menuController.isTrial()) {
				menuController.download();
			}
			TicketHelper.showShortcutPromptOnce(this.getContext(), handler);
			menuController.autoUpdate(true);
			loadPostUrl(TicketHelper.replaceLocale(getContext(), "file:///android_asset/ggee/webview/%locale%/view/menu.html"));
		} else {
			gameLauncher.setMenuVisible(readyVisible);
		}
	}

	/**
	 * プレイ制限画面
	 */
	final public void loadTimeover() {
		AppLog.debug("loadTimeover");

		final ConnectivityManager conman = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// When offline, the local free-to-play error page replaces the server time-limit page,
		// which could not be fetched.
		if (!ServiceQuery.isNetworkConnected(conman)) {
			loadPostUrl(TicketHelper.replaceLocale(getContext(), "file:///android_asset/ggee/webview/%locale%/view/error_freetoplay.html"));
		} else {
			loadPostUrl(TicketLoaderWebView.timeoverUrl);
		}
	}

	/**
	 * Reached through LoadMenuTask after the controller reports result 1, and it passes true for
	 * readyVisible.
	 */
	final public void reloadMenu() {
		loadMenu(true);
	}

	/**
	 * Methods of this class are callable from page script as "vividruntime". They run off the UI
	 * thread, so the methods that load pages post a LoadUrlTask to handler instead of touching the
	 * view.
	 */
	class VIVIDRuntimeJsObj implements noProguardInterface {
		final TicketLoaderWebView outer = TicketLoaderWebView.this;

		public void ticket_versionCheck() {
			AppLog.debug("ticket_versionCheck");
			menuController.checkUpdate();
		}

		public void ticket_playTrialApp(int arg0, int arg1) {
			AppLog.debug("ticket_playTrialApp limitTime:" + arg0 + " limitCount:" + arg1);
			menuController.startTrialGame();
		}
		public void ticket_updateUserInfo(String type, String value) {
			AppLog.debug("ticket_updateUserInfo type:" + type);

			// A non-numeric type leaves kind at 0, which matches no case, so nothing is saved.
			// Example: type "3" stores value as member_code. Types 1 and 3 share one literal key,
			// and type 2 uses TicketStorage.getEncryptionKey().
			int kind = 0;
			try {
				kind = Integer.parseInt(type);
			} catch(Exception e) {

			}

			final TicketStorage user = new TicketStorage("/");
			switch(kind) {
			case 1:
				user.saveEncrypted("email", value, "USER_INFO_KEY_PLACEHOLDER");
				break;
			case 2:
				user.saveEncrypted("lsik", value, TicketStorage.getEncryptionKey());
				break;
			case 3:
				user.saveEncrypted("member_code", value, "USER_INFO_KEY_PLACEHOLDER");
				break;
			}

		}

		public void ticket_launchBrowser(String url) {
			AppLog.debug("ticket_launchBrowser");
			try {
				final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(i);
			} catch(Exception e) {

			}
		}
		public void ticket_downloadRpk() {
			AppLog.debug("ticket_downloadRpk");
			menuController.download();
		}

		public String ticket_getDeviceTokenForPayPal() {
			AppLog.debug("ticket_getDeviceTokenForPayPal");
			try {
				if (AppSettings.getInstance().isPayPalEnabled()) {
					final DeviceTokenFetcher fetcher = new DeviceTokenFetcher();
					return fetcher.fetchToken(handler, getContext(), getContext().getString(R.string.ggee_main_wait_message));
				}
			} catch (Exception e) {
				AppLog.error("getDeviceTokenForPayPal error:" + e.toString());
			}
			return "";
		}

		public int ticket_getDownloadApplicationGetLastErrorCode() {
			AppLog.debug("ticket_getDownloadApplicationGetLastErrorCode");
			return downloadErrorCode;
		}

		public void ticket_deleteGame() {
			AppLog.debug("ticket_deleteGame");

			DialogStyler.show(handler, getContext(), R.string.ggee_ticket_rpk_delete_confirm, new DeleteGameConfirmListener(this));
		}

		public void ticket_launchGame() {
			try {
				AppLog.debug("ticket_launchGame");
				gameLauncher.launchGame();
			} catch(Exception e) {
				AppLog.error("playGame error");
			}
		}

		public void ticket_showGamecenterWeb() {
			AppLog.debug("ticket_showGamecenterWeb");
			try {
				AppLog.debug("ticket_showGamecenterWeb");
				TrackingUtil.trackPage("gogamecenter");
				Intent i = null;
				try {
					final String dest = AppSettings.getInstance().getGamecenterComponent();
					// The setting must hold a package name and a class name separated by one
					// space. For example, "a.b a.b.Main" gives package "a.b" and class "a.b.Main".
					// A null setting, a single word or a missing activity all fall back to the
					// market URL below.
					final String[] params = dest.split(" ");
					i = new Intent(Intent.ACTION_MAIN);
					i.setClassName(params[0], params[1]);
					getContext().startActivity(i);
				} catch(Exception e) {
					final String marketUrl = AppSettings.getInstance().buildMarketUrl(getContext().getPackageName(), applicationId);
					i = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
					getContext().startActivity(i);
				}
			} catch(Exception e) { }
		}

		public void ticket_accountSetting() {
			AppLog.debug("ticket_accountSetting");
			final String url = TicketHelper.replaceLocale(getContext(), AppSettings.getInstance().getAccountUrl());
			handler.post(new LoadUrlTask(TicketLoaderWebView.this, url));
		}

		public void ticket_showGameMenu() {
			AppLog.debug("ticket_showGameMenu");

			final String menuUrl = TicketHelper.replaceLocale(getContext(), "file:///android_asset/ggee/webview/%locale%/view/menu.html");
			handler.post(new LoadUrlTask(TicketLoaderWebView.this, menuUrl));
		}

		public void ticket_finish() {
			AppLog.debug("ticket_finish");
			// Throws ClassCastException when the view was built with a non-Activity context, and
			// that exception is ignored.
			try {
				((Activity)getContext()).finish();
			} catch(Exception e) {

			}
		}
		public void ticket_reTrialApp() {
			AppLog.debug("ticket_reTrialApp");
			menuController.startTrialGame();
		}
	}


	/**
	 * Handles the back key fully and returns true for it, so super never sees back events. Other
	 * keys get the default handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		AppLog.debug("TicketLoaderWebView dispatchKeyEvent:" + event.getKeyCode() + " " + event);
		boolean ret = true;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first, non-repeated press sets backPending, so a release without a press
			// seen here does nothing.
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				backPending = true;
			}
			if (event.getAction() == KeyEvent.ACTION_UP && backPending) {
				backPending = false;
				// Leaves the Activity when there is no history or the error page is showing. Local
				// file pages clear history when they finish loading, so pressing back on the menu
				// page exits.
				if (canGoBack() && !isErrorShown()) {
					goBack();
				} else {
					// 履歴なければFinish
					try {
						((Activity)getContext()).finish();
					} catch(Exception e) {

					}
				}
			}
			break;
		default:
			ret = super.dispatchKeyEvent(event);
			break;
		}
		return ret;
	}
}
