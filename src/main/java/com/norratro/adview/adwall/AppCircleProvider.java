/*
 * Supplies AdItems from the Flurry AppCircle object and reports accepted offers back to it. The
 * constructor registers this instance as the callback. Events 201 and 202 post an
 * AppCircleUpdateTask, getAdItemList wraps each offer in an AppCircleAdItem whose source is this
 * provider, and onAccept sends signed parameters for the chosen offer. After releaseOffers sets
 * appCircle to null, the other methods fail inside their try blocks.
 */
package com.norratro.adview.adwall;

import android.content.Context;
import android.os.Handler;

import com.norratro.utils.common.AppLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Flurry AppCircleの広告を提供するクラス。
 */
public final class AppCircleProvider implements com.flurry.android.c, AdSource
{
	private String appId;
	private String cookieUrl;
	private Context context;
	/** プロモーションオファー */
	private com.flurry.android.b appCircle = null;
	AdUpdateListener listener = null;
	private Handler handler = new Handler();
	
	/**
	 * コンストラクタ
	 * @param context Context
	 * @param appId アプリケーションID
	 * @param cookieUrl cookie保存用のURL
	 */
	public AppCircleProvider(Context context, String appId, String cookieUrl)
	{
		this.context = context;
		this.appId = appId;
		this.cookieUrl = cookieUrl;
		// Initialize AppCircle.
		try
		{
		    // If the lookup or the registration throws, appCircle stays null and no items are ever
		    // listed.
		    if (appCircle == null) appCircle = com.flurry.android.e.b();
		    appCircle.a(this);
		}
		catch (Exception e)
		{
		    appCircle = null;
		}
	}
	
	/**
	 * オファー広告の準備が出来ているか確認する
	 * @return 広告があるか
	 */
	private boolean hasAds() {
		boolean hasAds = false;
	    try {
	        hasAds = appCircle.a();
	    } catch(Exception e) {
	    }
	    return hasAds;
	}
	
	/**
	 * 取得したオファーを解放する。
	 */
	public final void releaseOffers()
	{
	    try {
	    	List releaseOfferList = new ArrayList();
			for ( com.flurry.android.g offer : (List<com.flurry.android.g>) appCircle.a("GGEE_HOOK") )
			{
			    releaseOfferList.add(offer.a());
			}
			    
			appCircle.a(releaseOfferList);
			// If any earlier step throws, the reference is kept and gc is not requested.
			appCircle = null;
			System.gc();
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * 広告更新時のコールバック処理
	 */
	@Override
	public final void a(com.flurry.android.d event) {
	    if (202 == event.a() || 201 == event.a()) {
	    	// The task runs on the looper of the thread that built this provider.
	    	handler.post(new AppCircleUpdateTask(this));
	    }
	}
	
	@Override
	public final void onAccept(AdItem item) {
		try
		{
		    AppCircleAdItem ac_item = (AppCircleAdItem)item;
		    long offerId = ac_item.getOfferId();
		    int limit = ac_item.getLimit();
		    String sessionId = SessionUtil.getSessionId(context);
		    String amountString = String.valueOf(ac_item.getAmount());
		    String appId = AdWallActivity.getAppId();
		    String source = Integer.toString(1);
		    String timestamp = Long.toString(System.currentTimeMillis());
		    // A limit of 0 means no cap. With a limit of 100, an amount of 150 returns without
		    // accepting, while an amount of 100 goes on.
		    if (0 != limit && Long.valueOf(amountString) > limit)
		    {
		        return;
		    }
		    // ハッシュ生成
		    StringBuffer sb = new StringBuffer();
		    sb.append(amountString);
		    sb.append(sessionId);
		    sb.append(appId);
		    sb.append(source);
		    sb.append(timestamp);
		
		    String hash = SessionUtil.hmacSha1(sb.toString(), "YOUR_HMAC_SECRET_KEY");

		    // パラメータを設定してオファーを受け入れる
		    appCircle.b();
		    appCircle.a("amount", amountString);
		    appCircle.a("pub0", sessionId);
		    appCircle.a("pub1", appId);
		    appCircle.a("pub2", source);
		    appCircle.a("pub3", timestamp);
		    // pub4 carries the hash of the values set above, so those values must match the signed
		    // text exactly.
		    appCircle.a("pub4", hash);
		    appCircle.a(context, offerId);
		
		    String acceptMessage = "Accept Offer:amount=" + amountString + "&pub0=" + URLEncoder.encode(sessionId) + "&pub1=" + appId + "&pub2=" + source + "&pub3=" + timestamp + "&pub4=" + hash;
		} catch (Exception e) {
		    String message = "AppCircle onAccept failed. " + e;
		    AppLog.error(message);
		}
	}

	public final void setUpdateListener(AdUpdateListener listener)
	{
		this.listener = listener;
	}

	/**
	 * 広告アイテムリストの取得
	 * @return ArrayList リスト
	 */
	public final ArrayList getAdItemList()
	{
		ArrayList list = new ArrayList();
		try
		{
		    if(hasAds()) {
		    	for ( com.flurry.android.g offer : (List<com.flurry.android.g>) appCircle.a("GGEE_HOOK") )
		    	{
		    		AdItem adItem = new AppCircleAdItem(offer);
		    		adItem.setSource(this);
		    		list.add(adItem);
		    	}
		    }
		}
		catch (Exception e)
		{
		}
		return list;
	}
}
