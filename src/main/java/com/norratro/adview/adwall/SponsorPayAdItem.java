/*
 * Adapts a wrapped offer object to the AdItem interface, passing its icon, title, teaser and
 * payout string through unchanged. getOffer hands back the wrapped object itself.
 */
package com.norratro.adview.adwall;

import android.graphics.Bitmap;

/**
 * SponsorPayのオファーを表す広告アイテム
 */
public final class SponsorPayAdItem extends AdItem {
	private final com.b.a.a.a.a.d offer;

	public SponsorPayAdItem(com.b.a.a.a.a.d offer) {
		this.offer = offer;
	}

	public final com.b.a.a.a.a.d getOffer() {
		return offer;
	}

	@Override
	public final Bitmap getIcon() {
		return offer.icon;
	}

	@Override
	public final String getTitle() {
		return offer.title;
	}

	@Override
	public final String getDescription() {
		// The offer's teaser text serves as the item description.
		return offer.teaser;
	}

	@Override
	public final String getPayout() {
		return offer.payout;
	}
}
