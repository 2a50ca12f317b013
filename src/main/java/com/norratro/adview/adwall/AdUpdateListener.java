/*
 * AdWallActivity implements it to reload and redraw its offer list.
 */
package com.norratro.adview.adwall;

/**
 * 広告の更新通知を受け取るリスナー
 */
public interface AdUpdateListener {
	void onAdUpdated();
}
