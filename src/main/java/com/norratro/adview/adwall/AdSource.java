/*
 * AdWallActivity calls it with the tapped item this source provided.
 */
package com.norratro.adview.adwall;

/**
 * 広告の提供元。ユーザーが選択した広告アイテムを受け入れる。
 */
public interface AdSource {
	void onAccept(AdItem item);
}
