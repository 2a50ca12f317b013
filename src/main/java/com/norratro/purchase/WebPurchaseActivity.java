package com.norratro.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.norratro.core.DeviceInfo;
import com.norratro.utils.common.AppLog;
import com.norratro.utils.noProguardInterface;
import com.norratro.vividruntime.gg_1553.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Shows the payment server's purchase page for the item (or, with no item code, the service's
 * items). The page reports the end of its flow through the "vividruntime" bridge, and
 * PurchaseAsyncTask then asks the server for the result. Back leaves it unpaid (canceled).
 */
public final class WebPurchaseActivity extends Activity {
	static final String PURCHASE_PAGE_PATH = "game/1.0.0/view/item/purchase.html";

	PurchaseAsyncTask purchaseTask = null;
	final Handler handler = new Handler();
	boolean pageLoaded = false;
	String accessToken;
	String itemCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupScreen(this);

		Intent intent = getIntent();
		accessToken = intent.getStringExtra("accessToken");
		itemCode = intent.getStringExtra("itemCode");
		int serviceId = intent.getIntExtra("serviceId", 0);
		String appId = intent.getStringExtra("appId");

		setContentView(R.layout.purchase_loading);
		WebView webView = (WebView) findViewById(R.id.purchaseWebView);
		webView.setVisibility(View.INVISIBLE);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(new WebPurchaseViewClient(this, (byte) 0));
		webView.addJavascriptInterface(new JsObj(), "vividruntime");

		String url = DeviceInfo.getInstance().getGameServerUrl(2) + PURCHASE_PAGE_PATH
				+ "?accessToken=" + encode(accessToken) + "&serviceId=" + serviceId
				+ "&appId=" + encode(appId);
		if (itemCode != null && itemCode.length() != 0) {
			url += "&itemCode=" + encode(itemCode);
		}
		AppLog.info("WebPurchaseActivity: " + url);
		webView.loadUrl(url);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != 1000) {
			return super.onCreateDialog(id);
		}
		AlertDialog.Builder builder = ErrorHelper.errorDialog(this, new WebPurchaseFinishListener(this));
		builder.setOnKeyListener(new WebPurchaseKeyListener(this));
		return builder.create();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == 1000) {
			((AlertDialog) dialog).setMessage(getString(ErrorHelper.getMessageId()));
		}
	}

	/**
	 * Sets what the purchase screens share: the orientation the game asked for and the background
	 * image set with PurchaseController.setBackgroundImage(File).
	 */
	static void setupScreen(Activity activity) {
		if (activity.getIntent().getBooleanExtra("isOrientationPortrait", true)) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		BitmapDrawable background = PurchaseController.getBackgroundDrawable();
		if (background != null) {
			activity.getWindow().setBackgroundDrawable(background);
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Bridge of the purchase page. complete(itemCode) ends the page's flow for that item.
	 */
	final class JsObj implements noProguardInterface {
		final WebPurchaseActivity activity = WebPurchaseActivity.this;

		public void complete(String itemCode_) {
			AppLog.info("JsObj.complete: " + itemCode_);
			if (itemCode_ != null && itemCode_.length() != 0) {
				itemCode = itemCode_;
			}
			new JsObjPostRunnable(this).run();
		}
	}
}
