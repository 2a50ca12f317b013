package com.norratro.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The device a test runs the app on: set up as a phone with the app installed. */
public final class TestDevice {
    public static final String IMEI = "356938035643809";
    public static final String IMSI = "440101234567890";

    /**
     * Grants every permission the manifest asks for, as a device does at install, gives the phone
     * its IMEI and IMSI, and sets the external storage state (Environment.MEDIA_MOUNTED for a card).
     */
    public static void install(String storageState) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId(IMEI);
        shadowOf(tm).setSubscriberId(IMSI);
        ShadowEnvironment.setExternalStorageState(storageState);
    }

    public static void install() throws Exception {
        install(Environment.MEDIA_MOUNTED);
    }
}
