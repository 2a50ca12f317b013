/*
 * Stand-in for the AdSense banner view of the ad SDK: a BannerView (see there) that shows no ads.
 */
package com.norratro.adview.mobclix;

import android.content.Context;

import com.norratro.adview.BannerView;

public class AdSense extends BannerView {

	public AdSense(Context context) {
		super(context);
	}
}
