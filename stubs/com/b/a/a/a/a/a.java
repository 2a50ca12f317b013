// Stand-in for SponsorPay's offer-feed response (obfuscated as com.b.a.a.a.a.a).
package com.b.a.a.a.a;

import java.util.List;

/**
 * The offers of one fetched feed.
 */
public class a {
    private final List<d> offers;

    a(List<d> offers) {
        this.offers = offers;
    }

    /** The offers of the feed. */
    public List g() {
        return offers;
    }
}
