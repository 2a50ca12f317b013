/*
 * Combines the AppCircle and SponsorPay providers behind one object. The constructor builds both
 * with the same context, app ID and cookie URL, setUpdateListener forwards one listener to both,
 * and getAdItemList concatenates their items with AppCircle's first. release hands back the
 * AppCircle offers and then calls SponsorPay's reset.
 */
package com.norratro.adview.adwall;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * AppCircleとSponsorPayの広告を統合するクラス
 */
public final class AdAggregator
{
	private Context context;
	private AppCircleProvider appCircle;
	private SponsorPayProvider sponsorPay;
	
	/**
	 * コンストラクタ
	 * @param context Context
	 * @param appId アプリケーションID
	 * @param cookieUrl cookie保存用のURL
	 */
	public AdAggregator(Context context, String appId, String cookieUrl) {
		this.context = context;
		
        // Initialize AppCircle.
		this.appCircle = new AppCircleProvider(context, appId, cookieUrl);
		
		// Initialize SponsorPay.
		this.sponsorPay = new SponsorPayProvider(context, appId, cookieUrl);
	}
	
	public final void release() {
		// Release AppCircle.
		this.appCircle.releaseOffers();
			
		// Release SponsorPay.
		this.sponsorPay.reset();
	}
	
	public final void setUpdateListener(AdUpdateListener listener) {
		this.appCircle.setUpdateListener(listener);
		this.sponsorPay.setUpdateListener(listener);
	}
	
	/**
	 * A provider that throws adds nothing, but the other's items are still returned, so the result
	 * can be empty but is never null.
	 */
	public final List getAdItemList() {
		ArrayList adItems = new ArrayList();
		
		// Update AppCircle.
		try
		{
		    adItems.addAll(this.appCircle.getAdItemList());
		}
		catch (Exception e)
		{
		}
		
        // Update SponsorPay.
		try
		{
		    adItems.addAll(this.sponsorPay.getAdItemList());
		}
		catch (Exception e)
		{
		}
		
		return adItems;
	}		
}
