/*
 * Stand-in for the AdMob banner view of the ad SDK: a BannerView (see there) that shows no ads.
 */
package com.norratro.adview.admob;

import android.content.Context;

import com.norratro.adview.BannerView;

public class AdMobView extends BannerView {

	public AdMobView(Context context) {
		super(context);
	}
}
