/*
 * Stand-in for the referral token client's listener interface (the device reference token SDK used
 * for PayPal). The client answers every fetch through one of these two calls.
 */
package com.external.referral.token;

public interface ReferralTokenListener {
    void onTokenReceived(String token);

    void onTokenFailed();
}
