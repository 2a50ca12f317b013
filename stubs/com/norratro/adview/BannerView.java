/*
 * Stand-in for the banner view that the ad SDKs' views (AdMobView, AdSense) share: a plain View with
 * only the members the runtime calls (through BannerAd). It shows no ads; it accepts any type and
 * values and shows or hides itself.
 */
package com.norratro.adview;

import android.content.Context;
import android.view.View;

public class BannerView extends View implements BannerAd {

	public BannerView(Context context) {
		super(context);
	}

	@Override
	public int getBannerRect(int[] rect) {
		rect[0] = getLeft();
		rect[1] = getTop();
		rect[2] = getWidth();
		rect[3] = getHeight();
		return 0;
	}

	@Override
	public int setType(int type) {
		return 0;
	}

	@Override
	public int setValues(int key, int value) {
		return 0;
	}

	@Override
	public int setBannerVisibility(int visible) {
		setVisibility(visible != 0 ? View.VISIBLE : View.GONE);
		return 0;
	}
}
