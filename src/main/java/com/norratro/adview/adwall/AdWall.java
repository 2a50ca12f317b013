/*
 * Starts the ad wall screen. The static initialize sets up the Flurry library and preloads
 * SponsorPay offers. startAdWall stores the app ID and cookie URL, then posts message 0 to a
 * StartActivityHandler, which reads those fields back from this object to launch the activity.
 */
package com.norratro.adview.adwall;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.norratro.utils.common.AppLog;

/**
 * AdWallクラス
 * AdWall画面の起動を行う。
 */
public final class AdWall {
	private Handler handler;
	Context context;
	Activity activity;
	String appId;
	String cookieUrl;
	
	public AdWall(Context context, Activity activity) {
		this.handler = new StartActivityHandler(this);
		this.activity = activity;
		this.context = context;
		this.appId = null;
		this.cookieUrl = null;
	}
	
	/**
	 * 広告SDKを初期化し、オファーを事前に読み込む。
	 * @param context アプリケーションのContext
	 */
	public static void initialize(Context context) {
        // Flurry
        com.flurry.android.e.a();
        com.flurry.android.e.a(context, "YOUR_FLURRY_API_KEY");
        
        // SponsorPay: Get offer list.
		SponsorPayProvider.preloadOffers(context);
	}
	
	/**
	 * アドウォールの画面を表示する。
	 * 画面はHandler経由で起動する。
	 * @param appId アプリケーションID
	 * @param cookieUrl cookie保存用のURL
	 */
	public final void startAdWall(String appId, String cookieUrl) {
		AppLog.debug("mStartActivityHandler.sendEmptyMessage(HANDLER_MSG_ADWALL_START)");
		// The fields are stored before the null checks, so a rejected call still overwrites them.
		this.appId = appId;
		this.cookieUrl = cookieUrl;
		
        // Verify inputs: cookie URL
	    if(cookieUrl == null) {
	    	AppLog.error("AdWall Bad State: Cookie URL is empty.");
	    	return;
	    }
	    
	    // Verify app ID.
	    if(appId == null) {
	    	AppLog.error("AdWall Bad State: App ID is empty.");
	    	return;
	    }
		
		// The activity launches later, on the looper of the thread that built this object.
		this.handler.sendEmptyMessage(0);
	}
}
