/*
 * Static accessors for the C2DM values kept through PrefsHelper: the registration id, and the
 * status and retry flags that C2DMStatusHelper writes, plus a call that starts the C2DM register
 * request. Every read and write passes the same KEY as its last argument.
 */
package com.galsanix.vividruntime.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.norratro.utils.common.PrefsHelper;

/**
 * レジストレーションの状態を保持する為のクラス
 */
public final class C2DMRegistrationStore {
    
    private static final String PREFS_NAME = "registration_dm";
    private static final String KEY = "PREFS_KEY_PLACEHOLDER";

    public static String getRegistrationId(Context context) {
    	return PrefsHelper.getString( context, PREFS_NAME, KEY );
    }

    /**
     * Sends REGISTER by starting the service with an "app" extra, an empty broadcast PendingIntent
     * that carries this package's identity, plus the sender id; the registration id arrives later
     * through the receiver.
     */
    public static void register(Context context, String senderId) {
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
        PendingIntent pi = PendingIntent.getBroadcast(context, 0,new Intent(), 0 );
        intent.putExtra( "app", pi );
        intent.putExtra("sender", senderId);
        context.startService(intent);
    }

    /**
     * PrefsHelper.putString takes the value before KEY, as the other writes here do.
     */
    static void setRegistrationId(Context context, String registrationId) {
    	PrefsHelper.putString( context, PREFS_NAME, registrationId, KEY );
    }

    /**
     * Clearing stores an empty string rather than removing the entry, so a later read returns "".
     */
    static void clearRegistrationId(Context context) {
    	PrefsHelper.putString( context, PREFS_NAME, "", KEY );
    }
    
    public static String getStatusPref(Context context) {
    	return PrefsHelper.getString( context, "c2dm_status", KEY );
    }
    
    public static String getRetryFlag(Context context) {
    	return PrefsHelper.getString( context, "c2dm_retry", KEY );
    }

    /**
     * An empty flag stops C2DMStatusHelper.setStatus from repeating a request when the status has
     * not changed.
     */
    public static void clearRetryFlag(Context context) {
    	PrefsHelper.putString( context, "c2dm_retry", "", KEY );
    }    
}
