/*
 * Handles C2DM callbacks that come through C2DMBaseReceiver. Registration and unregistration
 * report the new push status to the server through C2DMStatusHelper. A received message raises a
 * toast and a status-bar notification. onMessage takes the message body from the intent extras,
 * posts a RegistrationToast to the handler, and builds a notification whose tap opens either
 * IntentReceiverActivity or the ticket loader, as AppSettings decides. onStart initialises
 * ServiceQuery before it hands the start to the base class.
 */
package com.galsanix.vividruntime.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.galsanix.vividruntime.launcher.IntentReceiverActivity;
import com.galsanix.vividruntime.launcher.Drawables;
import com.galsanix.vividruntime.launcher.LauncherStrings;
import com.norratro.core.AppSettings;
import com.norratro.utils.device.ServiceQuery;

public class C2DMReceiverService extends C2DMBaseReceiver
{
	// this will do the work of posting the Toast from the UI thread
	protected Handler handler = new Handler();

	public C2DMReceiverService() {
		super("");		
	}

	@Override
	public void onUnregistered(Context context){	
		// unregister直後にC2DMのステータスをfalseに変更
		C2DMStatusHelper.disableC2dm(context);
	}

	@Override
	public void onMessage(Context context, Intent intent) {
		// Stays null unless a string extra under the message key exists; Bundle.getString gives
		// null for non-string values, and a null extras bundle skips the scan.
		String body = null;
		Bundle extras = intent.getExtras();
		if ( null != extras) {
			for (String key : extras.keySet()) {
				String value = extras.getString(key);
				if( key.equals( "ggee_info_key" ) ){
					body = value;
				}
			}
		}
		
		try {
			// メッセージが存在しなければ処理しない
			if( null != body ){
				// post Toast back to main activity
				handler.post(new RegistrationToast(C2DMReceiverService.this));
				
				String tickerString	= body;
				Context applicationContext = context.getApplicationContext();
				NotificationManager nm = (NotificationManager) applicationContext.getSystemService(NOTIFICATION_SERVICE);
				// 表示するアイコン、通知が来た時に最初に表示される文字列、現在時刻をしていする
				Notification notification = new Notification(Drawables.notificationIcon, tickerString, System.currentTimeMillis());
		    	
				Intent callingIntent = new Intent(Intent.ACTION_MAIN);

				// With the ticket loader disabled the tap opens IntentReceiverActivity; otherwise
				// the ticket loader class is named by string.
				if( false == AppSettings.isTicketLoaderEnabled( applicationContext ) ){
					callingIntent.setClassName( this, IntentReceiverActivity.class.getName() ); 
				}else{
					String classname = "com.galsanix.vividruntime.ticketloader.TicketLoader";
					callingIntent.setClassName( this, classname ); 
				}

				// NEW_TASK lets the activity start outside any existing activity stack;
				// RESET_TASK_IF_NEEDED returns an existing task to its root state.
				callingIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				callingIntent.addFlags( Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );
				// Request code 0 with FLAG_CANCEL_CURRENT means each new message cancels the
				// previous pending intent and replaces it.
				PendingIntent contentIntent = PendingIntent.getActivity(
						applicationContext, 0, callingIntent, PendingIntent.FLAG_CANCEL_CURRENT );
				
				//通知が来た時に最初に表示される文字列,下の文字列真ん中の文字列,押したら起動する
		        notification.setLatestEventInfo( applicationContext, 
		        		getText(LauncherStrings.notificationTitle), tickerString, contentIntent );
		        // AUTO_CANCEL removes the notification once the user taps it.
		        notification.flags |= Notification.FLAG_AUTO_CANCEL;
			
		        // The id is a fixed resource id, so each new message replaces the notification
		        // from the one before.
		        nm.notify(LauncherStrings.messageReceivedFormat, notification);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reports ON to the server; the retry flag is cleared only if the server accepts.
	 */
	@Override
	public void onRegistered(Context context, String registration) {
		
		// C2DMのステータスをtrueに変更
		C2DMStatusHelper.enableC2dm(context);
	}

	@Override
	public final void onError(String errorId) {
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	
	/**
	 * Initialises ServiceQuery before the base class's start handling runs.
	 */
	@Override
	public void onStart(Intent intent, int startId) 
	{
		ServiceQuery.initQuery(this);
		super.onStart(intent, startId);
	}
}
