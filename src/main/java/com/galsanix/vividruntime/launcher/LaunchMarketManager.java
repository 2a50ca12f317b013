package com.galsanix.vividruntime.launcher;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galsanix.vividruntime.launcher.extension.MyHttp;
import com.norratro.core.AppSettings;
import com.norratro.utils.common.AppLog;
import com.norratro.utils.common.DialogStyler;

import org.json.JSONObject;

/**
 * Market mode: shows progress while MarketInitTask prepares (cleanup, push status, APK version
 * check), checks for game updates, then runs the sequence; step 0 opens the market at the target.
 */
final class LaunchMarketManager {
	final Launcher launcher;
	final RuntimeEventListener listener;
	/** what the market is opened at */
	final String target;

	/** runs sequence step msg.what */
	Handler sequenceHandler;
	int sequence = 0;
	/** where a newer APK is downloaded from */
	String marketUrl = "";
	Handler messageHandler;
	ProgressDialog progressDialog = null;
	private AlertDialog alertDialog = null;

	LaunchMarketManager(Launcher launcher, RuntimeEventListener listener, String target) {
		this.launcher = launcher;
		this.listener = listener;
		this.target = target;
		this.messageHandler = new MarketMessageHandler(this);
		this.sequenceHandler = new Handler() {
			public void handleMessage(Message message) {
				runStep(message.what);
			}
		};
	}

	final Context getContext() {
		return launcher;
	}

	final void start() {
		progressDialog = new ProgressDialogNoSearch(this, launcher);
		progressDialog.setMessage(launcher.getString(LauncherStrings.market_progress));
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread(new MarketInitTask(this)).start();
	}

	/** Step 0 ends this launch and opens the market at the target, as the game menu does. */
	private void runStep(int step) {
		AppLog.debug("market sequence:" + step);
		if (step == 0) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setComponent(new ComponentName(launcher.getPackageName(), IntentReceiverActivity.class.getName()));
			intent.putExtra("arguments", new String[]{target, "gototop"});
			listener.onFinish();
			launcher.startActivity(intent);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	final void clearProgress() {
		progressDialog = null;
	}

	/** Initialized: the game update check runs in the background. */
	final void onInitialized() {
		new Thread(new UpdateCheckTask(this)).start();
	}

	final void showErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(launcher);
		DialogStyler.apply(builder);
		builder.setMessage(LauncherStrings.market_error);
		builder.setPositiveButton(LauncherStrings.market_retry, new RetryClickListener(this));
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setCancelable(false);
		alertDialog = builder.show();
	}

	final void dismissAlert() {
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
	}

	/**
	 * Asks the update check whether a newer APK is out. True when none is; otherwise false after
	 * posting the APK download dialog, or the error dialog (10002) when the check fails.
	 */
	final boolean checkApkVersion() {
		try {
			String versionCode = String.valueOf(launcher.getPackageManager()
					.getPackageInfo(launcher.getPackageName(), 0).versionCode);
			MyHttp http = new MyHttp(0);
			http.setUserPtr(-1);
			http.setContext(launcher);
			http.init(AppSettings.getInstance().getUpdateCheckUrl(), 0, 2, 0);
			http.SetPostKey("applicationId");
			http.SetPostValue(AppSettings.getInstance().getAppId());
			http.SetPostKey("versionCode");
			http.SetPostValue(versionCode);
			http.SetPostKey("apkCheck");
			http.SetPostValue("1");
			http.connectRun();
			if (http.getResponseCode() / 100 != 2) {
				throw new Exception("HTTP " + http.getResponseCode());
			}
			JSONObject json = new JSONObject(new String(http.getBody(), "UTF-8"));
			if (!json.getString("stat").equals("ok")) {
				throw new Exception("stat " + json.getString("stat"));
			}
			JSONObject apk = json.optJSONObject("apk");
			if (apk != null && apk.optString("updated").equals("true")) {
				marketUrl = apk.getString("updateUrl");
				sequenceHandler.post(new Runnable() {
					public void run() {
						showApkDownloadDialog();
					}
				});
				return false;
			}
			return true;
		} catch (Exception e) {
			AppLog.error("checkApkVersion error:" + e.toString());
			messageHandler.sendMessage(messageHandler.obtainMessage(10002, null));
			return false;
		}
	}

	private void showApkDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(launcher);
		DialogStyler.apply(builder);
		builder.setMessage(LauncherStrings.apk_update_message);
		builder.setPositiveButton(LauncherStrings.okButton, new DownloadApkInstallListener(this));
		builder.setCancelable(false);
		alertDialog = builder.show();
	}
}
