/*
 * Stand-in for the AdSense banner view of the ad SDK: a plain View with only the members the runtime
 * calls (through BannerAd). It shows no ads; it accepts any type and
 * values and shows or hides itself.
 */
package com.norratro.adview.mobclix;

import android.content.Context;
import android.view.View;

import com.norratro.adview.BannerAd;

public class AdSense extends View implements BannerAd {

	public AdSense(Context context) {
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
