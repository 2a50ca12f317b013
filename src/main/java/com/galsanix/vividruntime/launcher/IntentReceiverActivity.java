package com.galsanix.vividruntime.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Routing screen that sends a launch to GameMenuActivity or Launcher and always finishes itself.
 */
public class IntentReceiverActivity extends Activity
{
	/**
	 * Holds the first appid routed in this process until resetAppId clears it.
	 */
	static String currentAppId = null;
	
	public IntentReceiverActivity()
	{
	}
	
	public static void resetAppId() {
		String message = "InitializationAppID mAppID:" + currentAppId;
		currentAppId = null;
	}
	
	public void onCreate(Bundle state)
	{
		super.onCreate(state);
		requestWindowFeature(1);
		
		Intent intent = getIntent();
		String message = "IntentReceiverActivity:" + intent;
		String appid = "";
		try {
			if (intent.getAction().equals(Intent.ACTION_MAIN)) {
				if (intent.hasExtra("appid")) {
					appid = intent.getStringExtra("appid");
				} else {
					appid = "com.galsanix.gamecenter";
				}
				
				if (currentAppId != null) {
					String current = "mAppID:" + currentAppId;
					// A repeat request for the recorded app is resent with task flags and does not
					// reach the menu or Launcher.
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
		
		if (currentAppId == null) {
			currentAppId = appid;
		}
		
		try {
			// Without "playtype" the menu is shown. With it, as in launchDirectRuntime's "direct",
			// the launch goes straight to Launcher.
			if(!getIntent().hasExtra("playtype")) {
				Context _ctx = getApplicationContext();
				String packageName = _ctx.getPackageName();
				intent.setClassName(packageName, GameMenuActivity.class.getName());
				startActivity(intent);
				finish();
				return;
			}
		} catch (Exception e1) {
		}
		
		try {
			String packageName = getPackageName();
			String name = Launcher.class.getName();
			intent.setClassName(packageName, name);
			startActivity(intent);
		} catch(Exception exception1) {
		}
		
		finish();
	}
	
}
