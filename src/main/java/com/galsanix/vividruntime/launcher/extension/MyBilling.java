/*
 * Runs a blocking purchase: start stores the request, posts a message to BillingHandler, and waits
 * on a ResultWaiter until extActivityResult passes the billing activity's result to result, which
 * notifies it. start may then wait again for window focus to return before mapping the stored
 * status to its return code. stop releases both waiters with false so a blocked start can return.
 * getUserId separately loads a stored user ID or fetches one over HTTP and saves it.
 */
package com.galsanix.vividruntime.launcher.extension;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.galsanix.vividruntime.launcher.BillingActivity;
import com.norratro.utils.common.ResultWaiter;

import java.util.Timer;

import org.json.JSONObject;

public class MyBilling extends AbstractMyExtension {

	private boolean stopped = false;
	/** callback */
	private ResultWaiter callback = null;
	/** ダイアログ表示時のフォーカス比較用 */
	ResultWaiter focusCallback = null;
	/** 購入ステータス */
	private int status = -1;
	private String paymentId = "";

	/**
	 * userIdKey names the stored user ID; appKey is passed as the last argument to both
	 * PrefsHelper.load and PrefsHelper.save.
	 */
	private final String userIdKey = "userid";
	private final String appKey = "PREFS_ENCRYPTION_KEY";

	// handler
	private final Handler handler;

	/**
	 * type, accessToken and paymentId are set by start before posting the message and read by
	 * startWebView when it builds the billing intent.
	 */
	private int type = 0;
	private String accessToken = "";

	public MyBilling(ExtensionManager manager) {
		super(manager);

		// BillingHandler receives this instance; start posts message 0 to it.
		handler = new BillingHandler(this);

	}

	@Override
	public void stop() {

		// Setting stopped also skips the focus wait of a start that is still running.
		stopped = true;

		if (callback != null) {
			callback.notifyResult(false);
		}

		if (focusCallback != null) {
			focusCallback.notifyResult(false);
		}
	}

	/**
	 * 購入処理
	 * 
	 * @return ステータス（エラー時は負の値）
	 */
	public int start(int type, String accessToken, String paymentId) {

		// Resets status and paymentId so an early return does not report a previous purchase.
		status = -1;
		this.paymentId = "";

		final String TAG = "start";

		String msg = "type:" + type + " accessToken:" + accessToken
				+ " paymentId:" + paymentId;

		// Android 2.0 (API 5) 以上チェック
		if (Build.VERSION.SDK_INT <= 4) {
			return -27;
		}

		// Only types 0 and 1 pass; startWebView uses them to choose the coin-purchase or
		// item-confirm page.
		if ((type == 0) || (type == 1)) {

		} else {

			// パラメータ異常
			return -17;
		}

		// 呼び出し状態
		if (callback != null) {
			// A non-null callback means another start is still waiting, so this call returns -8
			// instead of replacing its waiter.
			return -8;
		} else {
			callback = new ResultWaiter();
		}

		// 购入画面の呼び出し
		this.type = type;
		this.accessToken = accessToken;
		this.paymentId = paymentId;
		Message message = handler.obtainMessage(0, null);
		handler.sendMessage(message);

		// 結果が返るまで待機
		boolean result = callback.waitResult();

		// Cleared before the focus wait so another purchase can start once this result is in.
		callback = null;

		msg = TAG + " mStatus:" + this.status;

		msg = TAG + " mPaymentId:" + this.paymentId;

		try {
			msg = "mView.isShown:" + this.getView().isShown();

			if (!stopped) {
				// If the game view is not yet shown, a BillingFocusTask is scheduled 500 ms later
				// and start blocks until focusChanged(true), stop or that task releases
				// focusCallback.
				if (!this.getView().isShown()) {
					// 表示されていない場合、フォーカス変更を待つ
					Timer timer = new Timer(true);
					timer.schedule(new BillingFocusTask(this), 500);
					focusCallback = new ResultWaiter();
					// フォーカス変更待ち
					focusCallback.waitResult();
					focusCallback = null;
				}
			}

		} catch (Exception e) {

		}

		// A false wait result, from a non-OK activity result, stop or a failed launch, is recorded
		// as status 2 and overrides any stored status.
		if (result == false) {

			// タイムアウトとする
			this.status = 2;
		}

		msg = "mStatus:" + this.status;

		// Maps 0 to 0, 1 to -1, 2 to -29, and 99 or any other value to -18; e.g. a cancelled
		// billing activity notifies false, giving status 2 and a return of -29.
		switch (status) {
		case 0:

			break;
		case 1:
			status = -1;
			break;
		case 2:

			// timeout
			status = -29;
			break;
		case 99:

			status = -18;

			break;
		default:

			status = -18;
			break;
		}

		return status;
	}

	/**
	 * Activity結果
	 */
	public void extActivityResult(int requestCode, int resultCode, Intent data) {
		// Matches the request code startWebView passes to startActivityForResult.
		if (requestCode == 65538)
		{
			result(resultCode, data);
		}
	}

	/**
	 * 遷移先からの結果による変化
	 */
	public void result(int resultCode, Intent data) {

		final String TAG = "result";

		try {

			String msg = TAG + " resultCode:" + resultCode + " it:" + data;

			switch (resultCode) {
			case Activity.RESULT_OK:

				// status falls back to -1 when the extra is absent, which start then maps to -18.
				status = data.getIntExtra("status", -1);
				paymentId = data.getStringExtra("paymentid");
				if (callback != null) {
					callback.notifyResult(true);
				}
				break;
			default:
				if (callback != null) {
					callback.notifyResult(false);
				}
				break;
			}

		} catch (Exception e) {
		}
	}

	/**
	 * ユーザ識別用ID取得
	 */
	public String getUserId() {
		final String TAG = "getUserId";
		String userId = "";
		try {
			userId = com.norratro.utils.common.PrefsHelper.load(
					getContext(), userIdKey, appKey);
			// A non-empty stored ID is returned without network access; an empty one triggers the
			// server fetch below.
			if (userId.length() == 0) {
				// 端末ユニークコード取得ステップへ

				String rootUrl = com.norratro.core.DeviceIdProvider.getUserIdUrl();
				com.norratro.utils.device.ActivityHelper.setCookie(
						com.norratro.core.DeviceIdProvider.getBaseUrl(),
						getCookieURL());

				com.galsanix.vividruntime.launcher.extension.MyHttp http = new com.galsanix.vividruntime.launcher.extension.MyHttp(
						0);
				http.setUserPtr(-1);
				http.setContext(getContext());

				http.init(rootUrl, 0, 2, 0);
				// HTTP通信開始
				http.connectRun();

				int responseCode = http.getResponseCode();

				// Any 2xx code counts as success, e.g. 204 / 100 is 2; any other code gives the
				// empty ID.
				if ((responseCode / 100) == 2) {

					String jsonData = new String(http.getBody(), "UTF-8");

					String msg = "jsondata:" + jsonData;

					// サーバからの戻り
					JSONObject json = new JSONObject(jsonData);

					String stat = json.getString("stat");
					userId = json.getString("userNo");

					String log = "stat:" + stat;
					log = "userNo:" + userId;

					// The ID is saved only when stat is "ok" and userNo is non-empty, so a failed
					// fetch is tried again on the next call.
					if (stat.equals("ok")) {
						if (userId.length() == 0) {
							userId = "";
						} else {
							com.norratro.utils.common.PrefsHelper.save(getContext(),
									userIdKey, userId, appKey);
						}
					} else {
						userId = "";
					}

				} else {

					userId = "";
				}
			}
		} catch (Exception e) {

			String msg = TAG + " e:" + e.toString();
			// Any exception, including a missing JSON field or a failed request, yields the empty
			// string.
			userId = "";
		}

		return userId;
	}

	/**
	 * 再入対応
	 */
	public void focusChanged(boolean focus) {
		if (focus && focusCallback != null) {
			focusCallback.notifyResult(false);
		}
	}

	/**
	 * 
	 *  表示処理  
	 */
	final void startWebView() {
		final String TAG = "startWebView";
		try {

			String url = "";

			Intent it = new Intent(getContext(), BillingActivity.class);

			switch (type) {
			case 0:

				// Type 0 also sets a cookie for the coin view path before launching; type 1 sets
				// none.
				url = com.norratro.core.DeviceInfo.getInstance()
						.getAppServerUrl(2)
						+ "app/1.0.0/view/coin/purchaseTop.html";
				com.norratro.utils.device.ActivityHelper.setCookie(
						com.norratro.core.DeviceInfo.getInstance().getAppServerUrl(2) + "app/1.0.0/view/",
						getCookieURL());
				break;
			case 1:

				url = com.norratro.core.DeviceInfo.getInstance()
						.getGameServerUrl(2) + "game/1.0.0/view/item/purchaseConfirm.html";
				break;

			default:

				break;
			}

			it.putExtra("billing_url", url);
			it.putExtra("access_token", accessToken);
			it.putExtra("payment_id", paymentId);

			// 启动biiling activity
			getActivity().startActivityForResult(it, 65538);

		} catch (Exception e) {
			String msg = TAG + " e:" + e.toString();
			// A failed launch releases start with false, which it reports as -29.
			if (callback != null) {
				callback.notifyResult(false);
			}
		}
	}

}
