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

    private final String appId;
    private final int environment;
    private final ReferralTokenListener listener;
    private String language;

    private ReferralTokenClient(String appId, int environment, ReferralTokenListener listener) {
        this.appId = appId;
        this.environment = environment;
        this.listener = listener;
    }

    public static void init(Context context, String appId, int environment, ReferralTokenListener listener) {
        instance = new ReferralTokenClient(appId, environment, listener);
    }

    /** the client made by the last init; null before init */
    public static ReferralTokenClient getInstance() {
        return instance;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void fetchDeviceReferenceToken() {
        String answer = token;
        if (answer == null) {
            listener.onTokenFailed();
        } else {
            listener.onTokenReceived(answer);
        }
    }

    // ---- set and read by tests ----

    /** makes the following fetches answer this token (null: fail again) */
    public static void setToken(String value) {
        token = value;
    }

    public String getAppId() {
        return appId;
    }

    public int getEnvironment() {
        return environment;
    }

    public String getLanguage() {
        return language;
    }
}
