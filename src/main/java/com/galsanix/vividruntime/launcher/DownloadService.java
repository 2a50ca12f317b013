/*
 * Bound service that holds the state for runtime downloads and hands clients a binder built around
 * itself. onBind fills in the runtime path, root directory and APK path, and those paths are what
 * requestRuntime passes to Runtime.rorequest. The static helpers take the service as an argument
 * and share its fields. They keep one ongoing notification under a fixed id, and
 * updateNotification relies on initNotification having created it. They also keep at most one
 * partial wake lock, which is released on unbind, low memory and destroy.
 */
package com.galsanix.vividruntime.launcher;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.galsanix.vividruntime.launcher.extension.ExtensionManager;
import com.norratro.utils.common.AppLog;
import com.norratro.utils.common.PermissionChecker;
import com.norratro.utils.common.PrefsHelper;
import com.norratro.utils.device.ServiceQuery;

import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service
{
	protected Handler handler;
	NotificationManager notificationManager;
	Notification notification;
	/**
	 * A string resource id reused as the notification id, so init, update and cancel all act on
	 * the same single notification.
	 */
	static final int notificationId = LauncherStrings.download_notification;
	PendingIntent contentIntent;
	List pendingItems = new ArrayList();
	List finishedItems = new ArrayList();
	private final ServiceBinderBase binder;
	private ExtensionManager extensionManager;
	String rootDirectory;
	String runtimePath;
	String apkPath;
	boolean stopRequested;
	boolean downloading;
	boolean active;
	int progress;
	PowerManager.WakeLock wakeLock;
	
	public DownloadService()
	{
		extensionManager = null;
		handler = new DownloadHandler(this);
		binder = new DownloadServiceBinder(this);
		rootDirectory = null;
		runtimePath = null;
		apkPath = null;
		stopRequested = false;
		downloading = false;
		active = true;
		progress = 0;
		wakeLock = null;
	}

	/**
	 * Combines the stored local_lsik value (or "session" when it is empty), this package's
	 * signature info and the paths set in onBind. Any exception becomes "" except one whose
	 * message is exactly "signature error", which is returned as that string.
	 */
	final String requestRuntime(DownloadRequest request)
	{
		try {
			String language = PrefsHelper.getString(getApplicationContext(), "local_lsik", "SHARED_LSIK_KEY_PLACEHOLDER");
			if(language.length() == 0)
			{
				language = "session";
			}
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Runtime.rorequest(runtimePath, apkPath, request.getAppId(), request.getRequestData(), language, packageInfo);
		} catch (Exception e) {
			if ("signature error".equals(e.getMessage())) {
				return "signature error";
			} else {
				return "";
			}
		}
	}

	/**
	 * Does nothing when no lock is held. The field is cleared only after a successful release, so
	 * a failed release, or missing WAKE_LOCK permission, leaves it set for a later call.
	 */
	final void releaseWakeLock()
	{
		AppLog.debug("releaseWakeLock start");
		if(wakeLock == null)
		{
			AppLog.debug("releaseWakeLock available retrun");
			return;
		}
		if(PermissionChecker.hasPermission(this, "android.permission.WAKE_LOCK"))
		{
			try
			{
				wakeLock.release();
				wakeLock = null;
				AppLog.debug("releaseWakeLock ok");
			}
			catch(Exception e)
			{
				AppLog.error("releaseWakeLock error:" + e.toString());
			}
			return;
		} else
		{
			return;
		}
	}

	/**
	 * Needs initNotification to have created the notification and notificationManager to be set;
	 * otherwise the exception is swallowed and nothing changes.
	 */
	static void updateNotification(DownloadService service, int icon, String text, String title)
	{
		try
		{
			service.notification.icon = icon;
			service.notification.setLatestEventInfo(service.getApplicationContext(), title, text, service.contentIntent);
			service.notificationManager.notify(notificationId, service.notification);
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Builds the ongoing notification and its tap target; it must run before updateNotification.
	 */
	static void initNotification(DownloadService service, String ticker, String text, String appId, String title)
	{
		service.notification = new Notification(android.R.drawable.stat_notify_sync_noanim, ticker, System.currentTimeMillis());
		service.notification.icon = android.R.drawable.stat_sys_download;
		service.notification.flags |= Notification.FLAG_ONGOING_EVENT;
		// Inside the launcher package a tap is routed through a broadcast, otherwise it opens the ticket loader
		if(DownloadRequest.class.getName().startsWith(service.getApplicationContext().getPackageName()))
		{
			Intent intent = new Intent("android.intent.action.vividruntime.servicecheck");
			intent.putExtra("appid", appId);
			intent.putExtra("title", title);
			intent.putExtra("install_notification_id", notificationId);
			service.contentIntent = PendingIntent.getBroadcast(service.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		} else
		{
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName(service.getApplicationContext().getPackageName(), "com.galsanix.vividruntime.ticketloader.TicketLoader");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			service.contentIntent = PendingIntent.getActivity(service.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		}
		try
		{
			service.notification.setLatestEventInfo(service.getApplicationContext(), title, text, service.contentIntent);
			service.notificationManager.notify(notificationId, service.notification);
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Takes at most one partial wake lock, which keeps the CPU running with the screen off. A call
	 * while one is held returns early, and without WAKE_LOCK permission none is taken.
	 */
	static void acquireWakeLock(DownloadService service)
	{
		AppLog.debug("acquireWakeLock start");
		if(service.wakeLock != null)
		{
			AppLog.debug("acquireWakeLock available return");
			return;
		}
		if(PermissionChecker.hasPermission(service, "android.permission.WAKE_LOCK"))
		{
			try
			{
				service.wakeLock = ((PowerManager)service.getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GameDownload");
				service.wakeLock.acquire();
				AppLog.debug("acquireWakeLock ok");
			}
			catch(Exception e)
			{
				AppLog.error("acquireWakeLock error:" + e.toString());
			}
		}
	}

	static void cancelNotification(DownloadService service)
	{
		try
		{
			service.notificationManager.cancel(notificationId);
		}
		catch(Exception e)
		{
		}
	}

	static boolean markStopRequested(DownloadService service)
	{
		service.stopRequested = true;
		return true;
	}

	/**
	 * runtimePath, apkPath and the extension manager are set only while still null. rootDirectory
	 * is re-read from the "rootdirectory" extra on every bind and falls back to RuntimeApps under
	 * the external storage root.
	 */
	public IBinder onBind(Intent intent)
	{
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		if(runtimePath == null)
		{
			runtimePath = "/data/data/" + getPackageName() + "/runtime/";
		}
		RuntimeRegistry.init(this);
		rootDirectory = intent.getStringExtra("rootdirectory");
		if(rootDirectory == null)
		{
			rootDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RuntimeApps";
		}
		if(apkPath == null)
		{
			apkPath = getApplicationContext().getApplicationInfo().sourceDir;
		}
		ServiceQuery.initQuery(getApplicationContext());
		if(extensionManager == null)
		{
			extensionManager = new ExtensionManager(null, getApplicationContext(), null, false);
		}
		return binder;
	}

	/**
	 * When external storage is not mounted, clears this app's notifications. When this class also
	 * lies inside the app's own package, it broadcasts installerror; errors are ignored.
	 */
	public void onCreate()
	{
		try {
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				notificationManager.cancelAll();
				if (DownloadService.class.getName().startsWith(getApplicationContext().getPackageName())) {
					Intent broadcastIntent = new Intent("android.intent.action.vividruntime.installerror");
					sendBroadcast(broadcastIntent);
				}
			}
		} catch (Exception e) {
		}
	}

	public void onDestroy()
	{
		releaseWakeLock();
		// When the app's package name is not a prefix of this class's name, the whole process is
		// killed along with the service.
		if (!DownloadService.class.getName().startsWith(getApplicationContext().getPackageName())) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	public void onLowMemory()
	{
		releaseWakeLock();
	}

	public void onRebind(Intent intent)
	{
	}

	public void onStart(Intent intent, int startId)
	{
	}

	/**
	 * Returning false means onRebind is not called on a later bind.
	 */
	public boolean onUnbind(Intent intent)
	{
		releaseWakeLock();
		return false;
	}
}
