/*
 * Adapts a wrapped offer object to the AdItem interface. The icon, title and description are read
 * straight from the offer's fields, and the limit and amount are passed through unchanged.
 */
package com.norratro.adview.adwall;

import android.graphics.Bitmap;

/**
 * Flurry AppCircleのオファーを表す広告アイテム
 */
public final class AppCircleAdItem extends AdItem {
	private final com.flurry.android.g offer;

	public AppCircleAdItem(com.flurry.android.g offer) {
		this.offer = offer;
	}

	public final long getOfferId() {
		return offer.a();
	}

	public final int getLimit() {
		return offer.limit;
	}

	public final int getAmount() {
		return offer.amount;
	}

	@Override
	public final Bitmap getIcon() {
		return offer.icon;
	}

	@Override
	public final String getTitle() {
		return offer.name;
	}

	@Override
	public final String getDescription() {
		return offer.description;
	}

	@Override
	public final String getPayout() {
		// The payout is the integer amount turned into text, so an amount of 50 gives "50".
		return String.valueOf(offer.amount);
	}
}
