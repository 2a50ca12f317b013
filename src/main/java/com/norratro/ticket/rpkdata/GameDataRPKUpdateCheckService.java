/*
 * Runs an update check as a started service. onStartCommand reads the app id, data key and
 * preference key names from the intent and hands them to UpdateCheckServiceTask on a new thread.
 * checkUpdate posts the app id, installed version code, device id and, when enabled, apkCheck=1 to
 * the update-check URL, and fills an UpdateCheckResult with separate APK and application flags.
 */
package com.norratro.ticket.rpkdata;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.galsanix.vividruntime.launcher.GameInfo;
import com.galsanix.vividruntime.launcher.RuntimeRegistry;
import com.galsanix.vividruntime.launcher.extension.MyHttp;
import com.norratro.core.AppSettings;
import com.norratro.utils.common.AppLog;
import com.norratro.utils.device.DeviceIdentifier;
import com.norratro.utils.device.ServiceQuery;

import org.json.JSONObject;

public class GameDataRPKUpdateCheckService extends Service {

	// コンテキスト.
	Context		context;

	// アプリケーションとAPKの更新有無をサーバーに問い合わせる
	final UpdateCheckResult checkUpdate( String appId ) {
		
		// For non-2xx replies, a non-ok stat or any exception, the result is returned as
		// constructed, with nothing set by this method.
		UpdateCheckResult result = new UpdateCheckResult(this);
		
		try {
			String url = AppSettings.getInstance().getUpdateCheckUrl();
			// Reads context, which onStartCommand assigns before the task thread starts.
			GameInfo gameInfo = RuntimeRegistry.getGameInfo(context,appId);
			//接続処理
			MyHttp mHttp = new MyHttp(0);

			mHttp.setUserPtr(-1);
			mHttp.setContext(context);
			mHttp.init(url, 0, 2, 0);

			mHttp.SetPostKey("applicationId");
			mHttp.SetPostValue(appId);
			mHttp.SetPostKey("versionCode");
			mHttp.SetPostValue(gameInfo.versionCode);
			mHttp.SetPostKey("imei");
			mHttp.SetPostValue(DeviceIdentifier.getDeviceId(context));
			if (AppSettings.getInstance().isApkCheckEnabled()) {
				mHttp.SetPostKey("apkCheck");
				mHttp.SetPostValue("1");
			}

			mHttp.connectRun();
			int responseCode = mHttp.getResponseCode();
			if (responseCode / 100 == 2) {

				String data = new String(mHttp.getBody(), "utf-8");
				AppLog.debug("jsondata:"+data);

				JSONObject jsonObject = new JSONObject(data);

				String stat = jsonObject.getString("stat");
				AppLog.debug("stat:"+stat);
				if (stat.equals("ok")) {
					//APK
					try {
						// The apk and application sections are parsed in separate try blocks, so a
						// missing apk section does not stop the application flag from being read.
						// The APK URL is stored only when apk.updated is "true".
						String updated = jsonObject.getJSONObject("apk").getString("updated");
						String updateUrl = jsonObject.getJSONObject("apk").getString("updateUrl");
						AppLog.debug("apk_updated:"+updated);
						AppLog.debug("apk_url:"+updateUrl);
						if (updated.equals("true")) {
							result.apkUpdate = true;
							result.apkUpdateUrl = updateUrl;
						}
					} catch (Exception e) {
					}

					//appliction
					try {
						String updated = jsonObject.getJSONObject("application").getString("updated");
						AppLog.debug("available:"+updated);
						if (updated.equals("true")) {
							result.rpkUpdate = true;
						}
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
			AppLog.error("isUpdate e:" + e.toString());
		}
		
		return result;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported: returning null means the service can only be started.
		AppLog.debug("TicketLoaderUpdateCheckService onBind");
		return null;
	}

	@Override
	public void onCreate() {
		AppLog.debug("TicketLoaderUpdateCheckService onCreate");
	}

	@Override
	public void onDestroy() {
		AppLog.debug("TicketLoaderUpdateCheckService onDestroy");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			AppLog.debug("TicketLoaderUpdateCheckService onStartCommand"+
					" flags:"+flags+" startId:"+startId);
			// Assigned before the task thread starts, because checkUpdate reads it.
			ServiceQuery.initQuery(getApplicationContext());
			//context
			context = getApplicationContext();
			//パラメータ取得
			String appid = intent.getStringExtra("appid");
			String data_key = intent.getStringExtra("data_key");
			String key_update_flg = intent.getStringExtra("key_update_flg");
			String key_apk_update_url = intent.getStringExtra("key_apk_update_url");
			String key_update_date = intent.getStringExtra("key_update_date");

			// Each start command starts another thread, so two starts can run two checks at once.
			new Thread(new UpdateCheckServiceTask(this, appid, key_apk_update_url, data_key, key_update_flg, key_update_date)).start();
		} catch (Exception e) {
			stopSelf();
		}

		// START_STICKY lets the system restart the service. A restart can deliver a null intent,
		// which throws inside the try, so no task starts and the service stops itself.
		return START_STICKY;
	}
}
