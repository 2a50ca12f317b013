/*
 * Sends C2DM intents to a subclass service and runs them on the IntentService worker thread while
 * a partial wake lock is held. Registration results are saved to or cleared from
 * C2DMRegistrationStore before the matching abstract callback runs. Messages go to onMessage and
 * any other action goes to handleAction. Each acquire in runIntentInService is paired with one
 * release in onHandleIntent, through a single static lock.
 */
package com.galsanix.vividruntime.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.PowerManager;

/**
 * C2DMBroadcastReceiverが受信したインテントをウェイクロックを保持したまま処理するサービスの基底クラス
 * REGISTRATION: 登録結果(registration_id / unregistered / error)
 * RECEIVE: メッセージ受信
 * それ以外: handleAction
 */
public abstract class C2DMBaseReceiver extends IntentService {
	private static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";

	private static final String EXTRA_UNREGISTERED = "unregistered";
	private static final String EXTRA_ERROR = "error";
	private static final String EXTRA_REGISTRATION_ID = "registration_id";

	private static final String WAKELOCK_KEY = "C2DM_LIB";

	/**
	 * Created on first use and then kept for the whole process. It is null until
	 * runIntentInService runs, which is why the release step checks for null.
	 */
	protected static PowerManager.WakeLock wakelock;

	public C2DMBaseReceiver(String name) {
		super(name);
	}

	/** メッセージ受信時 */
	public abstract void onMessage(Context context, Intent intent);

	/** 登録エラー時 */
	public abstract void onError(String errorId);

	/** 登録完了時(registration idは保存済み) */
	public abstract void onRegistered(Context context, String registrationId);

	/** 登録解除時 */
	public abstract void onUnregistered(Context context);

	/**
	 * REGISTRATION / RECEIVE 以外のアクションの処理
	 * @return 処理した場合true
	 */
	protected boolean handleAction(Context context, Intent intent) {
		return false;
	}

	/**
	 * Final, so a subclass cannot skip the release; the finally block releases the lock even when
	 * a callback throws.
	 */
	@Override
	protected final void onHandleIntent(Intent intent) {
		try {
			Context context = getApplicationContext();
			String action = intent.getAction();
			if (REGISTRATION_CALLBACK_INTENT.equals(action)) {
				handleRegistration(context, intent);
			} else if (C2DM_INTENT.equals(action)) {
				onMessage(context, intent);
			} else {
				handleAction(context, intent);
			}
		} finally {
			// runIntentInServiceで取得したウェイクロックを解放
			if (wakelock != null && wakelock.isHeld()) {
				wakelock.release();
			}
		}
	}

	/**
	 * ウェイクロックを取得し、インテントをこのアプリのC2DM受信サービスで処理させる
	 */
	static void runIntentInService(Context context, Intent intent) {
		if (wakelock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
		}
		wakelock.acquire();
		// Replaces the intent's target with the service name found below, so startService reaches
		// this app's subclass.
		intent.setClassName(context, findReceiverService(context));
		context.startService(intent);
	}

	/**
	 * マニフェストに宣言されたC2DMBaseReceiverのサブクラスのサービス名
	 */
	private static String findReceiverService(Context context) {
		// Classes are loaded without being initialized (the false argument), only to test whether
		// they are subclasses. The first match in manifest order wins. Any failure, such as a
		// listed class that cannot be loaded, drops to the default.
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SERVICES);
			if (info.services != null) {
				for (ServiceInfo service : info.services) {
					Class<?> c = Class.forName(service.name, false, C2DMBaseReceiver.class.getClassLoader());
					if (C2DMBaseReceiver.class.isAssignableFrom(c)) {
						return service.name;
					}
				}
			}
		} catch (Exception e) {
		}
		return C2DMReceiverService.class.getName();
	}

	/**
	 * Extras are checked in a fixed order: unregistered beats error, and error beats
	 * registration_id. An intent that carries both error and registration_id reaches only onError,
	 * and one that carries none of the three is ignored.
	 */
	private void handleRegistration(Context context, Intent intent) {
		String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
		String error = intent.getStringExtra(EXTRA_ERROR);
		String removed = intent.getStringExtra(EXTRA_UNREGISTERED);
		if (removed != null) {
			// 登録解除
			C2DMRegistrationStore.clearRegistrationId(context);
			onUnregistered(context);
		} else if (error != null) {
			onError(error);
		} else if (registrationId != null) {
			// レジストレーションIDを保存してから通知
			C2DMRegistrationStore.setRegistrationId(context, registrationId);
			onRegistered(context, registrationId);
		}
	}
}
