/*
 * Supplies AdItems from the SponsorPay offer feed, which lives in static fields shared by every
 * instance. preloadOffers passes the device's ANDROID_ID, the publisher ID and the API key to the
 * SDK along with the SponsorPayListener, which later fills feedResponse, and getAdItemList wraps
 * each offer from that response in a SponsorPayAdItem. Update notices go through the static
 * listener, so the last setUpdateListener call applies to all instances. onAccept hands the chosen
 * offer the activity, session ID, app ID, a type of 1 and a timestamp.
 */
package com.norratro.adview.adwall;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.provider.Settings;

import com.norratro.utils.common.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * SponsorPayの広告を提供する
 */
public final class SponsorPayProvider implements AdSource {
	private static String publisherId = "YOUR_SPONSORPAY_APP_ID";
	private static String apiKey = "YOUR_SPONSORPAY_SECURITY_TOKEN";
	private String cookieUrl;
	static com.b.a.a.a.a.a feedResponse = null;
	private Context context;
	private String appId;
	private Activity activity;
	static AdUpdateListener listener = null;
	private static com.b.a.a.a.a.e feedListener = new SponsorPayListener();
	private Handler handler;
	
	/**
	 * コンストラクタ
	 * @param context Context
	 * @param appId アプリケーションID
	 * @param cookieUrl cookie保存用のURL
	 */
	public SponsorPayProvider(Context context, String appId, String cookieUrl) {
		this.handler = new Handler();
		this.context = context;
		// The context must be an Activity, or this cast throws ClassCastException and construction
		// fails.
		this.activity = (Activity)context;
		this.appId = appId;
        this.cookieUrl = cookieUrl;
        
        // Pass the feed listener to the SDK again when a response already exists.
        if(isConfigured() && SponsorPayProvider.feedResponse != null) {    
        	com.b.a.a.a.a.f.a(SponsorPayProvider.feedListener);
        }
	}
	
	public static void reset()
	{
	}
	
	/**
	 * オファーの事前読み込み
	 * @param context Context
	 */
	public static void preloadOffers(Context context) {
		if(isConfigured()) {
			try {
				com.b.a.a.a.a.f.a(context, Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), SponsorPayProvider.publisherId, SponsorPayProvider.apiKey);
				com.b.a.a.a.a.f.a(SponsorPayProvider.feedListener);
			}
			catch(Exception e) {
				// A failure is logged at info level and leaves feedResponse as it was.
				AppLog.info("preloadOffers failed.", e);
			}
		}
	}
	
	public static void setUpdateListener(AdUpdateListener listener)
	{
		SponsorPayProvider.listener = listener;
	}
	
	private static boolean isConfigured()
	{
		return SponsorPayProvider.publisherId != "";
	}
	
	/**
	 * 広告アイテムがユーザーに選択された際の処理
	 */
	@Override
	public final void onAccept(AdItem item) {
	    try {
	    	SponsorPayAdItem spItem = (SponsorPayAdItem)item;
	    	String appId = AdWallActivity.getAppId();
	    	String sessionId = SessionUtil.getSessionId(this.context);
	        String type = Integer.toString(1);
	        String timestamp = Long.toString(System.currentTimeMillis());
	        // Any failure, including an argument that is not a SponsorPayAdItem, is swallowed
	        // without logging.
	        spItem.getOffer().a(this.activity, sessionId, appId, type, timestamp);
	    }
	    catch(Exception e) {
	    }
	}
	
	/**
	 * 広告アイテムリストの取得
	 * @return ArrayList リスト
	 */
	public final ArrayList getAdItemList() {
		ArrayList list = new ArrayList();
		try
		{
		    // The list stays empty until the listener has stored a response, and again after an
		    // error clears it.
		    if (SponsorPayProvider.feedResponse != null)
		    {
		    	List offerList = SponsorPayProvider.feedResponse.g();
		    	if (offerList != null)
		    	{
		    		for (com.b.a.a.a.a.d offer : (List<com.b.a.a.a.a.d>) offerList)
		    		{
		    			AdItem adItem = new SponsorPayAdItem(offer);
		    			adItem.setSource(this);
		    			list.add(adItem);
		    		}
		    	}
		    }
		}
		catch (Exception e)
		{
		}
		return list;
	}
	
}
