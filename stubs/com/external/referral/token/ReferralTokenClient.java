/*
 * Stand-in for the referral token client (the device reference token SDK used for PayPal).
 * No service is reached: init keeps the listener, and fetchDeviceReferenceToken answers it at once.
 * It fails (onTokenFailed) unless a token was given with setToken, then it answers onTokenReceived(token).
 */
package com.external.referral.token;

import android.content.Context;

public class ReferralTokenClient {

    private static ReferralTokenClient instance;
    /** the token the next fetches answer; null: they fail */
    private static String token;

    private final ReferralTokenListener listener;

    private ReferralTokenClient(ReferralTokenListener listener) {
        this.listener = listener;
    }

    public static void init(Context context, String appId, int environment, ReferralTokenListener listener) {
        instance = new ReferralTokenClient(listener);
    }

    /** the client made by the last init; null before init */
    public static ReferralTokenClient getInstance() {
        return instance;
    }

    /** the language of the service's messages; the stand-in shows none */
    public void setLanguage(String language) {
    }

    public void fetchDeviceReferenceToken() {
        if (token == null) {
            listener.onTokenFailed();
        } else {
            listener.onTokenReceived(token);
        }
    }

    /** set by tests: makes the following fetches answer this token (null: fail again) */
    public static void setToken(String value) {
        token = value;
    }
}
