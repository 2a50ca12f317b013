/*
 * One wall offer. Subclasses supply the shown texts and icon; AdWallActivity calls onAccept on the
 * source set here, which is null until setSource.
 */
package com.norratro.adview.adwall;

import android.graphics.Bitmap;

/**
 * AdWallに表示する広告アイテム。選択されると提供元のAdSourceが受け入れる。
 */
public abstract class AdItem {
	private AdSource source = null;

	public final void setSource(AdSource source) {
		this.source = source;
	}

	public final AdSource getSource() {
		return source;
	}

	public abstract Bitmap getIcon();

	public abstract String getTitle();

	public abstract String getDescription();

	public abstract String getPayout();
}
