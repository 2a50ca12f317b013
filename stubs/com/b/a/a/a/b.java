// Stand-in for SponsorPay's offer-feed fetch error (obfuscated as com.b.a.a.a.b).
package com.b.a.a.a;

/**
 * The error a failed offer-feed request reports.
 */
public class b {
}
