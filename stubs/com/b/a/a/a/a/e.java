// Stand-in for SponsorPay's offer-feed listener interface (obfuscated as com.b.a.a.a.a.e).
package com.b.a.a.a.a;

/**
 * Told the outcome of an offer-feed request.
 */
public interface e {
    /** The feed was fetched. */
    void a(a response);

    /** The feed request failed. */
    void a(com.b.a.a.a.b error);
}
