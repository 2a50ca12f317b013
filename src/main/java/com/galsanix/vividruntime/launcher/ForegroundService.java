package com.galsanix.vividruntime.launcher;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norratro.core.AppSettings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Moves the process into and out of the foreground, using startForeground and stopForeground found
 * by reflection, with setForeground as the fallback.
 */
public class ForegroundService extends Service
{
	private Method setForegroundMethod;
	private Method startForegroundMethod;
	private Method stopForegroundMethod;
	private Object setForegroundArgs[];
	private Object startForegroundArgs[];
	private Object stopForegroundArgs[];
	private NotificationManager notificationManager;
	private static final Class setForegroundParamTypes[] = {
		Boolean.TYPE
	};
	private static final Class startForegroundParamTypes[] = {
		Integer.TYPE, android.app.Notification.class
	};
	private static final Class stopForegroundParamTypes[] = {
		Boolean.TYPE
	};

	public ForegroundService()
	{
		setForegroundArgs = new Object[1];
		startForegroundArgs = new Object[2];
		stopForegroundArgs = new Object[1];
	}

	/**
	 * Calls startForeground, or setForeground where the OS has no startForeground. Reflection
	 * failures are swallowed, so the service just keeps its current foreground state.
	 */
	private void invokeStartForeground()
	{
		try {
			if(startForegroundMethod != null) {
				startForegroundMethod.invoke(this, startForegroundArgs);
			} else {
				setForegroundMethod.invoke(this, setForegroundArgs);
			}
		} catch (InvocationTargetException e) {
			return;
		} catch (IllegalAccessException e) {
			return;
		}
	}

	private void stopForegroundCompat(int id)
	{
		if(stopForegroundMethod != null) {
			// true also removes the notification that startForeground posted.
			stopForegroundArgs[0] = Boolean.valueOf(true);
			try {
				stopForegroundMethod.invoke(this, stopForegroundArgs);
			} catch (InvocationTargetException e) {
			} catch (IllegalAccessException e) {
			}
		} else {
			notificationManager.cancel(id);
			setForegroundArgs[0] = Boolean.valueOf(false);
			invokeStartForeground();
		}
	}

	private void handleCommand(Intent intent)
	{
		// A sticky restart delivers no intent, and so no command.
		if(intent == null) {
			return;
		}
		// Only the FOREGROUND and BACKGROUND actions do anything; any other action is ignored.
		if("com.norratro.FOREGROUND".equals(intent.getAction())) {
			String text = intent.getStringExtra("title");
			// A missing or empty title falls back to the raw appid.
			if (text == null || text.length() == 0) {
				text = intent.getStringExtra("appid");
			}

			// Set the icon, scrolling text and timestamp
			Notification notification = new Notification(Drawables.notification_icon, text, System.currentTimeMillis());

			// The PendingIntent to launch our activity if the user selects this notification
			Intent actionIntent = new Intent(Intent.ACTION_MAIN);

			// Freemium builds open the ticket loader. Otherwise the tap goes through
			// IntentReceiverActivity, carrying the appid.
			boolean freemium = AppSettings.isFreemium(getApplicationContext());
			if (!freemium) {
				actionIntent.setClassName(this, IntentReceiverActivity.class.getName());
				actionIntent.putExtra("appid", intent.getStringExtra("appid"));
			} else {
				actionIntent.setClassName(this, "com.galsanix.vividruntime.ticketloader.TicketLoader");
			}
			
			actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			actionIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, actionIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			// Set the info for the views that show in the notification panel.
			notification.setLatestEventInfo(this, getText(LauncherStrings.app_name), text, contentIntent);
		
			// Send the notification.
			// We use a string id because it is a unique number.  We use it later to cancel.
			int id = LauncherStrings.app_name;
			
			if(startForegroundMethod != null) {
				startForegroundArgs[0] = Integer.valueOf(id);
				startForegroundArgs[1] = notification;
				invokeStartForeground();
			} else {
				setForegroundArgs[0] = Boolean.valueOf(true);
				invokeStartForeground();
				notificationManager.notify(id, notification);
			}
		} else if("com.norratro.BACKGROUND".equals(intent.getAction())) {
			stopForegroundCompat(LauncherStrings.app_name);
		}
	}

	/**
	 * The command runs on bind too. Returning null gives binding clients no interface.
	 */
	public IBinder onBind(Intent intent)
	{
		handleCommand(intent);
		return null;
	}

	public void onCreate()
	{
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		try
		{
			// When both exist, setForeground is not needed. If either is missing, both are cleared
			// and setForeground is looked up; the IllegalStateException means neither way exists.
			startForegroundMethod = getClass().getMethod("startForeground", startForegroundParamTypes);
			stopForegroundMethod = getClass().getMethod("stopForeground", stopForegroundParamTypes);
			return;
		}
		catch(NoSuchMethodException e)
		{
			stopForegroundMethod = null;
			startForegroundMethod = null;
		}
		try
		{
			setForegroundMethod = getClass().getMethod("setForeground", setForegroundParamTypes);
		}
		catch(NoSuchMethodException e)
		{
			throw new IllegalStateException("OS doesn't have Service.startForeground OR Service.setForeground!");
		}
	}

	public void onDestroy()
	{
		stopForegroundCompat(LauncherStrings.app_name);
	}

	public void onStart(Intent intent, int startId)
	{
		handleCommand(intent);
	}

	public int onStartCommand(Intent intent, int flags, int startId)
	{
		handleCommand(intent);
		return START_STICKY;
	}
}
