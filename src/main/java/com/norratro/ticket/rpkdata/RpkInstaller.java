package com.norratro.ticket.rpkdata;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.galsanix.vividruntime.launcher.DownloadService;
import com.galsanix.vividruntime.launcher.ServiceBinderBase;
import com.norratro.utils.common.AppLog;

/** Client of DownloadService: binds it and drives the download of one app id through its binder.
 * @class	{@link com.norratro.ticket.rpkdata.RpkInstaller}
 */
final class RpkInstaller implements ServiceConnection {
    // member value ---------------------------------------------------------
    /** Activity that holds the binding. */
    final Activity activity;
    /** The service's binder; null until connected and after unbinding. */
    ServiceBinderBase binder = null;
    /** Whether bindService was accepted. */
    boolean bound = false;
    
    // public method --------------------------------------------------------
    /** Constructor. Binds DownloadService with the given bind flags. */
    RpkInstaller(Activity activity, String rootDirectory, int option) {
        super();
        this.activity = activity;
        try {
            Intent intent = new Intent(activity, DownloadService.class);
            intent.putExtra("rootdirectory", rootDirectory);
            bound = activity.bindService(intent, this, option);
        } catch (Exception e) {
            AppLog.error("bindService error:" + e.toString());
        }
    }
    
    /** True once the service's binder has arrived. */
    final boolean isServiceInterface() {
        return binder != null;
    }
    
    /** Asks the service to download the RPK of appId from url and install it. */
    final void applicationDownload(String url, String appId, String versionCode, String title, String extraArg, int size, String installType) {
        try {
            binder.download(url, appId, versionCode, title, extraArg, size, installType);
        } catch (Exception e) {
            AppLog.error("applicationDownload error:" + e.toString());
        }
    }
    
    /** Progress in percent while the download runs (100 while installing), -1 once it has ended. */
    final int getDownloadApplicationInfoFromId(String appId) {
        try {
            return binder.getStatus(appId);
        } catch (Exception e) {
            return -1;
        }
    }
    
    /** Bytes downloaded so far. */
    final int getDownloadedSizeApplicationInfoFromId(String appId) {
        try {
            return binder.getDownloadedSize(appId);
        } catch (Exception e) {
            return 0;
        }
    }
    
    /** Error code of the last download that ended (0: none). */
    final int getDownloadApplicationGetLastErrorCode() {
        try {
            return binder.getLastErrorCode();
        } catch (Exception e) {
            return 0;
        }
    }
    
    /** Stops the download of appId. */
    final void applicationDownloadCancel(String appId) {
        try {
            binder.cancel(appId);
        } catch (Exception e) {
            AppLog.error("applicationDownloadCancel error:" + e.toString());
        }
    }
    
    /** Releases the binding. */
    final void unBindDLService() {
        binder = null;
        if (bound) {
            bound = false;
            try {
                activity.unbindService(this);
            } catch (Exception e) {
                AppLog.error("unbindService error:" + e.toString());
            }
        }
    }
    
    // ServiceConnection ---------------------------------------------------
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        AppLog.debug("DownloadService connected");
        binder = (ServiceBinderBase) service;
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        AppLog.debug("DownloadService disconnected");
        binder = null;
    }
}
