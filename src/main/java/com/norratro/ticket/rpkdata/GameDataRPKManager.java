/*
 * Drives the download, install, update checks, uninstall and account reset of a game's data
 * package for the menu screen, and the host activity reaches it through the GameMenuController
 * interface. Network and disk work runs on background threads (LicenseCheckTask, InstallTask,
 * UpdateCheckTask, UninstallRunnable, DeleteRpkFilesTask), which report back by posting numbered
 * messages to the shared handler. Results for the host go to the LoadUrlListener as result codes.
 * The package-private fields such as activity, appId and handler are state shared with those
 * helpers, and UninstallRunnable reads them directly. Call setListeners before download,
 * startTrialGame or install, because those paths report through callback.
 */
package com.norratro.ticket.rpkdata;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.galsanix.vividruntime.launcher.GameInfo;
import com.galsanix.vividruntime.launcher.RuntimeRegistry;
import com.galsanix.vividruntime.launcher.extension.MyHttp;
import com.galsanix.vividruntime.ticketloader.TicketLoader;
import com.norratro.core.AppSettings;
import com.norratro.ticket.DownloadErrorListener;
import com.norratro.ticket.GameMenuController;
import com.norratro.ticket.LoadUrlListener;
import com.norratro.ticket.UpdateCallback;
import com.norratro.ticket.util.TicketHelper;
import com.norratro.utils.FileUtils;
import com.norratro.utils.common.AppLog;
import com.norratro.utils.common.ConfirmDialog;
import com.norratro.utils.common.DialogStyler;
import com.norratro.utils.common.PrefsHelper;
import com.norratro.utils.device.DeviceIdentifier;
import com.norratro.utils.device.ServiceQuery;
import com.norratro.vividruntime.gg_1553.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONObject;

public final class GameDataRPKManager implements GameMenuController {

	/**
	 * Read once at class load. In checkDownloadSize it replaces the confirm message with a
	 * finish-only message and removes the Continue button.
	 */
	public static final boolean isTestMode = AppSettings.getInstance().isTestMode();
	/**
	 * Endpoint that fetchBuildNo posts to for the version code, device availability and package
	 * size.
	 */
	private static final String applicationInfoUrl = AppSettings.getInstance().getBaseUrl() + "api/application.getInfo";
	static final String downloadUrl = AppSettings.getInstance().getBaseUrl() + "api/ticket/application.download.ro";

	/**
	 * Receives result codes: onResult(1) from download when installed data is kept, onResult(0)
	 * from startTrialGame for installed data, and onResult(2) when install fails during setup.
	 */
	LoadUrlListener callback;

	DownloadErrorListener statusListener;
	private UpdateCallback eventListener;

	ProgressDialog progressDialog = null;

	/**
	 * Registered in the constructor and unregistered in onDestroy, so each manager must be
	 * destroyed once to release it.
	 */
	final UpdateReceiver stateReceiver = new UpdateReceiver(this);

	/**
	 * Created fresh by each install call and set to null by clearInstaller.
	 */
	RpkInstaller installer = null;

	Activity activity;
	String appId;

	String buildNo = "0";
	/**
	 * buildNo and appSize keep these defaults until fetchBuildNo assigns them. In roupdate mode,
	 * install sets appSize back to -1.
	 */
	int appSize = -1;

	// ダウンロードのモード
	String installMode = "install";
	/**
	 * Set true by cancelInstall and cleared each time install starts, so a cancel made before
	 * install begins is lost.
	 */
	boolean installStarted = false;
	/**
	 * Set by resetAccount. The next onPause then relaunches the activity and kills the process.
	 */
	boolean resetRequested = false;

	/**
	 * Background tasks report to the UI through this handler using numeric message codes.
	 */
	Handler handler = new UpdateHandler(this);

	public GameDataRPKManager(Activity activity,String appId ) {

		try {
			this.activity = activity;
			this.appId = appId;

			// A registration failure is logged, not thrown, so the manager can exist with its
			// receiver unregistered.
			this.stateReceiver.register();

		} catch (Exception e) {
			AppLog.error("GameDataRPK e:" + e.toString());
		}

	}

	// フラグに同期をかける
	private synchronized void runAutoUpdate(boolean realAuto, boolean useService) {
		// Checks run in a fixed order, and the first one that applies ends the call: no network, a
		// paused host, a pending APK update URL, a stored update flag of "true" (reported to
		// eventListener), and then, only when useService is set, a once-per-day or once-per-minute
		// gate before the check service starts. Because the method is synchronized, two calls
		// cannot interleave these preference reads and writes.
		AppLog.debug("isAutoUpdate start");

		{
			try {
				// If reading connectivity fails, the method treats it like having no network and
				// returns.
				ConnectivityManager connectivitymanager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
				boolean isNetwork = ServiceQuery.isNetworkConnected(connectivitymanager);
				if (!isNetwork) {
					AppLog.debug("isAutoUpdate Network connected false return");
					return;
				}
			} catch (Exception e) {
				AppLog.error("error:" + e.toString());
				return;
			}
		}

		// ユーザにより中断された場合の処理
		try {
			if (isPaused())
				return;
		} catch (Exception e) {
			AppLog.error("isPause error e:" + e.toString());
			return;
		}

		// 即確認
		{
			// APKアップデート促し
			try {
				String key_apk_update_url = "apk_update_url";
				// Every preference access in this class passes the same data key string. The
				// service receives it as an extra too, so both sides must use the same key.
				String data_key = "uowi3ujlsadf43fj";
				String apkUpdateURL = PrefsHelper.getString(activity, key_apk_update_url, data_key);

				// A non-empty stored URL is handled first and ends the call, so the update flag
				// below is not read on this run.
				if (apkUpdateURL.length() > 0) {
					// 一度実行したら消しておく
					PrefsHelper.putString(activity, key_apk_update_url, "", data_key);
					OpenUrlClickListener okListener = new OpenUrlClickListener(this, apkUpdateURL);
					final String message = activity.getString(R.string.ggee_Main_versionup_msg, activity.getString(R.string.ggee_application_game_name));
					new ConfirmDialog(activity, message, okListener).show();
					AppLog.debug("isAutoUpdate SharedPreferences APK confirm");
					return;
				}
			} catch (Exception e) {
			}

			// 更新フラグが立っている場合は更新のみ実行する
			{
				try {
					String key_update_flg = "update_flg";
					String data_key = "uowi3ujlsadf43fj";
					String update_flg = PrefsHelper.getString(activity, key_update_flg, data_key);
					// Only the exact string "true" triggers onUpdateAvailable. Any other non-empty
					// value falls through to the service path.
					if (update_flg.length() > 0) {
						if (update_flg.equals("true")) {
							eventListener.onUpdateAvailable();
							return;
						}
					}
				} catch (Exception e) {
				}
			}

		}

		// checkPendingUpdate passes false here, so it only acts on the stored preferences read
		// above.
		if (!useService)
			return;

		// realAuto limits the service to once per calendar day: a saved value equal to today's
		// yyyy/MM/dd string returns early. This branch never writes update_date itself; the key
		// name is passed to the service as key_update_date.
		if (realAuto) {
			try {
				// 前回起動チェック日付取得
				Date nowDate = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
				String strDate = sdf.format(nowDate.getTime());
				String key_update_date = "update_date";
				String data_key = "uowi3ujlsadf43fj";
				String save_date = PrefsHelper.getString(activity, key_update_date, data_key);
				AppLog.debug("save date:" + save_date);
				AppLog.debug("now  date:" + strDate);
				if (strDate.equals(save_date)) {
					AppLog.debug("isAutoUpdate SharedPreferences date check retrun");
					return;
				}
			} catch (Exception e) {
				AppLog.debug("check date error");
				return;
			}
		} else {
			// 前回チェックから60秒以内なら再チェックしない
			try {
				// Both the saved and current values are whole seconds, since each is
				// getTimeInMillis() / 1000.
				long save_milli_time = 0;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss");
				String strDate = sdf.format(new Date().getTime());

				Calendar c = new GregorianCalendar();
				c.setTime(new Date());
				long now_milli_time = c.getTimeInMillis() / 1000;

				try {
					String key_update_date = "gamemenu_update_date";
					String data_key = "uowi3ujlsadf43fj";
					String tmp_date = PrefsHelper.getString(activity, key_update_date, data_key);

					// If the saved value is missing or cannot be parsed, save_milli_time stays 0,
					// so the gate passes and the current time is stored.
					Date startTime = sdf.parse(tmp_date);
					c.setTime(startTime);
					save_milli_time = c.getTimeInMillis() / 1000;
				} catch (Exception e) {
				}

				AppLog.debug("save date:" + save_milli_time);
				AppLog.debug("now  date:" + now_milli_time);
				// Skips only when the saved time is strictly in the past and less than 60 s ago.
				// With saved 1000, now 1030 returns; now 1060 or now 1000 proceeds, and so does a
				// saved time in the future.
				if (now_milli_time < (save_milli_time + 60) && now_milli_time > save_milli_time) {
					AppLog.debug("isAutoUpdate SharedPreferences date check retrun");
					return;
				}

				// The timestamp is written only when the gate passes, so repeated calls inside the
				// window do not push it forward.
				String key_update_date = "gamemenu_update_date";
				String data_key = "uowi3ujlsadf43fj";
				PrefsHelper.putString(activity, key_update_date, strDate, data_key);
			} catch (Exception e) {
				AppLog.debug("check date error");
				return;
			}
		}

		try {
			AppLog.debug("start service");
			// The preference key names and the data key go to the service as extras, and this
			// class reads the same keys back on later runs.
			Intent svc = new Intent(Intent.ACTION_MAIN);
			svc.setClass(activity, GameDataRPKUpdateCheckService.class);
			// パラメータ
			svc.putExtra("appid", appId);
			String data_key = "uowi3ujlsadf43fj";
			svc.putExtra("data_key", data_key);
			String key_update_flg = "update_flg";
			svc.putExtra("key_update_flg", key_update_flg);
			String key_apk_update_url = "apk_update_url";
			svc.putExtra("key_apk_update_url", key_apk_update_url);
			String key_update_date = "update_date";
			svc.putExtra("key_update_date", key_update_date);
			// サービス起動
			activity.startService(svc);
		} catch (Exception e) {
			AppLog.error("startService error:" + e.toString());
		}

	}

	// ダウンロードサイズを確認し、必要なら確認ダイアログを出す
	final void checkDownloadSize() {
		// Returns with no message if the activity is finishing. While the host is paused, it
		// reposts message 50 after 500 ms instead of deciding.
		AppLog.debug("mAppSize:" + appSize);
		AppLog.debug("RPK_MAX_POPUP_SIZE:20480");
		try {
			if (activity.isFinishing()) {
				return;
			}
			if (isPaused()) {
				handler.sendMessageDelayed(handler.obtainMessage(50, null), 500L);
				return;
			}
		} catch (Exception e) {
		}

		// Sizes under 20480 proceed at once with message 56. Larger sizes also proceed on Wi-Fi;
		// otherwise a dialog asks first. Example: appSize 3000000 on mobile data shows 3000000 /
		// 1024 = 2929 (integer division) in the confirm message.
		if (20480 > appSize) {
			handler.sendMessage(handler.obtainMessage(56, null));
		} else {
			// Wi-Fi接続中なら確認せずに進める
			try {
				// With no active network, getActiveNetworkInfo returns null. The resulting
				// exception is swallowed, so the dialog is shown.
				NetworkInfo networkInfo = ((ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				if (networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					handler.sendMessage(handler.obtainMessage(56, null));
					return;
				}
			} catch (Exception e) {
			}

			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				DialogStyler.apply(builder);
				builder.setTitle(R.string.ggee_application_game_name);
				builder.setCancelable(false);
				// In test mode the dialog has only the negative button, so the user cannot
				// continue past the size limit.
				if (isTestMode) {
					builder.setMessage(activity.getString(R.string.ggee_ticket_rpk_size_error_finish));
				} else {
					builder.setMessage(activity.getString(R.string.ggee_ticket_rpk_size_error_confirm, appSize / 1024));
				}
				if (!isTestMode) {
					builder.setPositiveButton(activity.getString(R.string.ggee_Main_Continue), new ContinueClickListener(this));
				}
				builder.setNegativeButton(activity.getString(R.string.ggee_MainFinish_OKButton), new FinishClickListener(this));
				builder.show();
			} catch (Exception e) {
				AppLog.error("uninstall error:" + e.toString());
			}
		}
	}

	// プログレスを表示してインストールを開始する
	final void install() {
		try {
			AppLog.debug("install start");
			installer = new RpkInstaller(activity, TicketHelper.getRootDir(activity), TicketLoader.installOption);
			progressDialog = new InstallProgressDialog(this, activity);
			progressDialog.setTitle(R.string.ggee_application_game_name);
			// Rounded to the nearest unit of 1024: appSize 1536 gives 1.5, which rounds to 2. In
			// roupdate mode this still uses the size from before the reset below.
			int sizeKb = Math.round(appSize / 1024.0F);
			// The two update modes get the update message. Otherwise the first download ever (no
			// first_dl preference yet) gets the download message and records first_dl, and later
			// downloads get the redownload message.
			if (!installMode.equals("update") && !installMode.equals("roupdate")) {
				if (PrefsHelper.getString(activity, "first_dl", "uowi3ujlsadf43fj").length() == 0) {
					PrefsHelper.putString(activity, "first_dl", "1", "uowi3ujlsadf43fj");
					progressDialog.setMessage(activity.getString(R.string.ggee_ticket_rpk_download_message, sizeKb));
				} else {
					progressDialog.setMessage(activity.getString(R.string.ggee_ticket_rpk_redownload_message, sizeKb));
				}
			} else {
				progressDialog.setMessage(activity.getString(R.string.ggee_ticket_rpk_update_message, sizeKb));
			}
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMax(appSize);
			progressDialog.setCancelable(false);
			installStarted = false;
			if (AppSettings.getInstance().isDownloadCancelable()) {
				progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.ggee_ticket_rpk_cancel), new CancelDownloadClickListener(this));
			}
			AppLog.debug("mProgress show");
			// roupdate switches to a spinner and sets appSize to -1, after the max and message
			// above were already set from the earlier size.
			if (installMode.equals("roupdate")) {
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				appSize = -1;
			}
			progressDialog.show();
			new Thread(new InstallTask(this)).start();
		} catch (Exception e) {
			// Any setup failure posts message 0 and reports result code 2, so callback must
			// already be set.
			AppLog.error("install error:" + e.toString());
			handler.sendMessage(handler.obtainMessage(0, null));
			callback.onResult(2);
		}
	}

	/**
	 * Only sets installStarted and always returns true.
	 */
	final boolean cancelInstall() {
		installStarted = true;
		return true;
	}

	/**
	 * Casts the activity to TicketLoader. Any other activity throws ClassCastException, which each
	 * caller in this class catches.
	 */
	final boolean isPaused() {
		return ((TicketLoader)activity).isPaused();
	}

	/**
	 * The download, startTrialGame and update paths all reach LicenseCheckTask on a new thread,
	 * and each caller sets installMode before calling here.
	 */
	final void startDownload() {
		(new Thread(new LicenseCheckTask(this))).start();
	}

	/* ビルド番号を取得. */
	final boolean fetchBuildNo() {
		// Returns true only when the reply is 2xx and stat, versionCode, availableDevice and size
		// all parse. buildNo and appSize are assigned as parsing proceeds, so a failure after
		// versionCode leaves buildNo updated but the result false.
		boolean result = false;

		try {
			AppLog.debug("getBuildNo start");
			//接続処理
			MyHttp mHttp = new MyHttp(0);
			mHttp.setUserPtr(-1);
			mHttp.setContext(activity);
			mHttp.init(applicationInfoUrl, 0, 2, 0);

			mHttp.SetPostKey("applicationId");
			mHttp.SetPostValue(appId);
			mHttp.SetPostKey("deviceCheck");
			mHttp.SetPostValue("1");

			mHttp.connectRun();
			int responseCode = mHttp.getResponseCode();
			// Integer division accepts any 2xx status: 200 or 204 gives 2, while 304 gives 3 and
			// is rejected.
			if (responseCode / 100 != 2) {
				AppLog.error("HTTP request error");
			} else {
				String body = "";
				// The body arrives in chunks. Each chunk is decoded as UTF-8 on its own and
				// appended until getBodyDataSize returns zero or less.
				while(true) {
					int responseSize = mHttp.getBodyDataSize();
					if (responseSize <= 0) break;
					body += new String(mHttp.getBodyLocal(),"utf-8");
					mHttp.getNextBody();
				}

				AppLog.debug("response:"+body);
				JSONObject jsonObject = new JSONObject(body);

				String stat = jsonObject.getString("stat");

				buildNo = jsonObject.getJSONObject("application").getString("versionCode");
				int check_available = jsonObject.getJSONObject("application").getInt("availableDevice");
				appSize = jsonObject.getJSONObject("application").getInt("size");

				AppLog.debug("stat:"+stat);
				AppLog.debug("mBuildNo:"+buildNo);
				AppLog.debug("available:"+check_available);
				AppLog.debug("mAppSize:"+appSize);

				// ビルド番号取得成功
				result = true;
			}
		} catch (Exception e) {
			AppLog.error("getBuildNo e:" + e.toString());
		}

		return result;
	}

	/**
	 * Returns true only for stat "ok" with application.updated "true", and posts no message in
	 * that case. A non-2xx status, a non-ok stat or any exception posts 42. An ok stat with any
	 * other or missing updated value posts 43.
	 */
	final boolean checkForUpdate() {
		boolean isUpdate = false;
		try {
			AppLog.debug("isUpdate appid:" + appId);
			String url = AppSettings.getInstance().getUpdateCheckUrl();
			GameInfo gameInfo = RuntimeRegistry.getGameInfo(activity, appId);
			//接続処理
			MyHttp mHttp = new MyHttp(0);

			mHttp.setUserPtr(-1);
			mHttp.setContext(activity);
			mHttp.init(url, 0, 2, 0);

			mHttp.SetPostKey("applicationId");
			mHttp.SetPostValue(appId);
			mHttp.SetPostKey("versionCode");
			// Needs getGameInfo to supply the installed version code. An exception here lands in
			// the outer catch and posts 42.
			mHttp.SetPostValue(gameInfo.versionCode);
			mHttp.SetPostKey("imei");
			mHttp.SetPostValue(DeviceIdentifier.getDeviceId(activity));

			mHttp.connectRun();
			int responseCode = mHttp.getResponseCode();
			if (responseCode / 100 != 2) {
				AppLog.error("HTTP request error");
				handler.sendMessage(handler.obtainMessage(42, null));
			} else {
				String body = new String(mHttp.getBody(),"utf-8");

				AppLog.debug("jsondata:" + body);

				JSONObject jsonObject = new JSONObject(body);

				String stat = jsonObject.getString("stat");
				AppLog.debug("stat:" + stat);
				if (stat.equals("ok")) {
					try {
						String updated = jsonObject.getJSONObject("application").getString("updated");
						AppLog.debug("available:" + updated);
						if (updated.equals("true")) {
							isUpdate = true;
						} else {
							handler.sendMessage(handler.obtainMessage(43, null));
						}
					} catch (Exception e) {
						handler.sendMessage(handler.obtainMessage(43, null));
					}
				} else {
					handler.sendMessage(handler.obtainMessage(42, null));
				}
			}
		} catch (Exception e) {
			AppLog.error("isUpdate e:" + e.toString());
			handler.sendMessage(handler.obtainMessage(42, null));
		}
		return isUpdate;
	}

	/**
	 * Always returns null.
	 */
	final RpkInstaller clearInstaller() {
		installer = null;
		return null;
	}

	/**
	 * Runs only the preference checks of runAutoUpdate and never starts the service.
	 */
	final void checkPendingUpdate() {
		runAutoUpdate(true, false);
	}

	@Override
	public final void onPause() {
		// Once resetAccount has run, pausing relaunches the current intent and then kills this
		// process, so the app restarts with the data resetAccount cleared.
		AppLog.debug("pause");

		// データクリアでアプリケーション再起動
		try {
			if (resetRequested == true) {
				AppLog.debug("destroy restart intent");
				activity.startActivity(activity.getIntent());
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		} catch (Exception e) {
			AppLog.error("pause e:"+e.toString());
		}
		return;
	}

	@Override
	public final void setUpdateCallback(UpdateCallback listener) {
		this.eventListener = listener;
	}

	@Override
	public final void setListeners(LoadUrlListener listener, DownloadErrorListener error) {
		this.callback = listener;
		this.statusListener = error;
	}

	@Override
	public final void autoUpdate(boolean realAuto) {
		AppLog.debug("autoUpdate start");

		runAutoUpdate(realAuto, true);

		return;
	}

	@Override
	public final void onResume() {
		AppLog.debug("resume");
	}

	@Override
	public final void onDestroy() {
		AppLog.debug("destroy");
		try {
			// Unregisters the receiver registered in the constructor; errors are only logged.
			this.stateReceiver.unregister();
		} catch (Exception e) {
			AppLog.error("destroy e:"+e.toString());
		}
	}

	@Override
	public final void download() {
		try {
			AppLog.debug("download");

			if (isInstalled() == true) {
				// インストール済み
				AppLog.debug("install ok");
				// Installed apps download again only when trial-version update is enabled, using
				// "roupdate". Otherwise onResult(1) is called.
				String trialVerUpDate = AppSettings.getInstance().isTrialVersionUpdate() ? "true" : "false";
				if (trialVerUpDate.equals("true")) {
					installMode = "roupdate";
					startDownload();
				} else {
					callback.onResult(1);
				}
			} else {
				// A package that is not installed downloads in whatever installMode is current.
				// That is "install" unless update or an earlier roupdate has changed it, since
				// installMode is never reset.
				startDownload();
			}
		} catch (Exception e) {
			AppLog.error("download error e:"+e.toString());
		}
	}

	/** トライアルゲーム起動ボタン処理 */
	@Override
	public final void startTrialGame() {
		try {
			AppLog.debug("trialgame start");

			// タイムアウトの場合
			if (activity.getIntent().hasExtra("timeout")) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				activity.setResult(131077, intent);
				activity.finish();
				return;
			}

			// Installed data starts through onResult(0); otherwise the data is downloaded first.
			if (isInstalled() == true) {
				// インストール済み
				callback.onResult(0);
			} else {
				startDownload();
			}

		} catch (Exception e) {
			AppLog.debug("trial game error e:"+e.toString());
		}
	}

	@Override
	public final void update() {
		AppLog.debug("update start");

		// Forces "update" mode, which makes hasUpdateError return true afterwards.
		installMode = "update";
		startDownload();
	}

	@Override
	public final void uninstall()
	{
		try {
			AppLog.debug("uninstall start");
			
			// プログレスバー
			handler.sendMessage(handler.obtainMessage(1, null));

			// Message 1 is posted first, deletion runs off the UI thread, and UninstallRunnable
			// posts 53 when it finishes.
			new Thread(new UninstallRunnable(this)).start();
		} catch (Exception e) {
			AppLog.error("uninstall error:"+e.toString());
		}
		return;
	}

	@Override
	public final void resetAccount()
	{
		try {
			AppLog.debug("resetAccount start");
			// Set before anything is deleted, so the next onPause restarts the app even if a
			// deletion fails.
			resetRequested = true;
			ApplicationInfo appinfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0);

			// Wipes databases, cache, runtime and shared_prefs under the app's data directory,
			// then clears PrefsHelper. Any failure silently skips the remaining steps.
			String path_db = appinfo.dataDir + File.separator + "databases" + File.separator;
			File file_db = new File(path_db);
			FileUtils.deleteRecursively(file_db);

			String path_cache = appinfo.dataDir + File.separator + "cache" + File.separator;
			File file_cache = new File(path_cache);
			FileUtils.deleteRecursively(file_cache);

			String path_runtime = appinfo.dataDir + File.separator + "runtime" + File.separator;
			File file_runtime = new File(path_runtime);
			FileUtils.deleteRecursively(file_runtime);

			String path_pref = appinfo.dataDir + File.separator + "shared_prefs" + File.separator;
			File file_pref = new File(path_pref);
			FileUtils.deleteRecursively(file_pref);

			PrefsHelper.clear(activity);
		} catch (Exception e) {
		}

		// Runs whether or not the wipe succeeded, and also removes the game data under the current
		// root.
		uninstall();
	}
	
	@Override
	public final void checkUpdate() {
		// Starts UpdateCheckTask on a new thread. Unlike autoUpdate, it has no network, paused or
		// date gating.
		AppLog.debug("updatecheck start");

		(new Thread(new UpdateCheckTask(this))).start();
	}

	/* isInstall
	 * アプリケーションがインストール済みなのかを確認する. */
	@Override
	public final boolean isInstalled() {
		//isInstall
		boolean flag = false;

		// Has side effects: it may switch the root directory and may start an async deletion.
		// Calling it therefore changes where install and UninstallRunnable look afterwards.
		AppLog.debug("isInstall start");
		try {
			if (RuntimeRegistry.isRegistered(activity, appId)) {
				// The root switches only when the game is registered, absent from the default root
				// and present in the runtime apps directory with a config.xml.
				if (!RuntimeRegistry.existsIn(activity, appId, TicketHelper.buildDefaultRootDir(activity))) {
					// ルートがローカルでないなら
					if (RuntimeRegistry.existsIn(activity, appId, TicketHelper.getRuntimeAppsDir())) {
						try {
							File file = new File(TicketHelper.getRuntimeAppsDir()+"/"+appId+"/config.xml");
							if (file.exists()) {
								// ルートをruntimeにする
								TicketHelper.setRootDir(TicketHelper.getRuntimeAppsDir());
							}
						} catch (Exception e) {
						}
					}
				}
			}
			AppLog.debug("rootdir:" + TicketHelper.getRootDir(activity));
			AppLog.debug("apkdir :" + TicketHelper.buildDefaultRootDir(activity));

			// root directoryがlocalの時に古いデータが存在すれば消す
			if (TicketHelper.getRootDir(activity).equals(TicketHelper.buildDefaultRootDir(activity))) {
				if (appId.length() != 0) {
					File filesdcard = new File(TicketHelper.getRuntimeAppsDir() +"/"+appId+"/");
					AppLog.debug("delete old dir :"+filesdcard.getPath());
					if (filesdcard.exists()) {
						// 非同期で削除
						(new Thread(new DeleteRpkFilesTask(this))).start();
					}
				}
			}

			// Installed means registered, present in the current root and holding config.xml. If
			// the config.xml check throws, the error is ignored and the package counts as
			// installed.
			if (RuntimeRegistry.isRegistered(activity, appId) != true || RuntimeRegistry.existsIn(activity, appId, TicketHelper.getRootDir(activity)) == false) {
				// インストールしていない
				AppLog.debug("not install");
			} else {
				try {
					String name = TicketHelper.getRootDir(activity)+"/"+appId+"/config.xml";
					File file = new File(name);
					if (!file.exists()) {
						// configが存在していない場合は未インストール
						return flag;
					}
				} catch (Exception e) {
				}
				AppLog.debug("isInstall ok");
				flag = true;
			}

		} catch (Exception e) {
			// Any other error leaves the result false.
			AppLog.debug("sdcard error");
		}
		return flag;
	}
	
	@Override
	public final boolean isTrial() {
		AppLog.debug("isTrial start");

		// Trial state is true only when the stored string is exactly "true"; an absent or
		// different value means false.
		String key = "t_game"; // 試遊版フラグ.
		return PrefsHelper.getString(activity, key, "uowi3ujlsadf43fj").equals("true");
	}
	
	@Override
	public final String getTitle() {
		return RuntimeRegistry.getGameInfo(activity, appId).title;
	}
	
	@Override
	public final String getVersionName() {
		return RuntimeRegistry.getGameInfo(activity, appId).versionName;
	}

	/** The SNS menu page on the settings' server. */
	@Override
	public final String getMenuUrl() {
		return AppSettings.getInstance().getServerUrl() + "view/sns/menu.html";
	}

	@Override
	public final LoadUrlListener getLoadListener() {
		return callback;
	}

	/** True when the run that failed was an update of installed data. */
	@Override
	public final boolean hasUpdateError() {
		return installMode.equals("update") || installMode.equals("roupdate");
	}
}
