/*
 * Entry activity that records the first app id seen in the process. When that same id arrives
 * again, the intent is restarted with new-task flags. Otherwise intents without a playtype extra
 * go to GameMenuActivity and the rest go to Launcher.
 */
package com.galsanix.vividruntime.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class IntentReceiverActivity extends Activity
{
	static String currentAppId = null;
	
	public IntentReceiverActivity()
	{
	}
	
	public static void resetAppId() {
		currentAppId = null;
	}
	
	public void onCreate(Bundle state)
	{
		super.onCreate(state);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent intent = getIntent();
		String appid = "";
		try {
			if (intent.getAction().equals(Intent.ACTION_MAIN)) {
				if (intent.hasExtra("appid")) {
					appid = intent.getStringExtra("appid");
				} else {
					appid = LaunchConfig.MARKET_APP_ID;
				}
				
				if (currentAppId != null) {
					if (currentAppId.equals(appid)) {
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						startActivity(intent);
						finish();
						return;
					}
				}
			}
		} catch(Exception e) {
		}
		
		// Set only once until resetAppId. An intent with no action is caught and leaves appid as
		// "", which then gets stored.
		if (currentAppId == null) {
			currentAppId = appid;
		}
		
		try {
			if(!getIntent().hasExtra("playtype")) {
				intent.setClassName(getApplicationContext().getPackageName(), GameMenuActivity.class.getName());
				startActivity(intent);
				finish();
				return;
			}
		} catch (Exception e) {
		}
		
		try {
			intent.setClassName(getPackageName(), Launcher.class.getName());
			startActivity(intent);
		} catch(Exception e) {
		}
		
		finish();
	}
	
}
