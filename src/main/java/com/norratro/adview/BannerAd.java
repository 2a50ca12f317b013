package com.norratro.adview;

/**
 * A banner ad view as MyGgee drives it (ad modes 1 and 3). Implemented by the ad SDK views AdSense
 * and AdMobView, which are Views: getVisibility is View's (View.VISIBLE, INVISIBLE or GONE), and
 * showing or hiding is setBannerVisibility, as a View's own setVisibility returns nothing.
 */
public interface BannerAd {

	/** Fills rect with x, y, width, height of the banner; 0 on success. */
	int getBannerRect(int[] rect);

	int getVisibility();

	/** Selects the ad type (1 or 3); 0 when accepted. */
	int setType(int type);

	int setValues(int key, int value);

	/** Non-zero shows the banner, 0 hides it; 0 on success. */
	int setBannerVisibility(int visible);
}
