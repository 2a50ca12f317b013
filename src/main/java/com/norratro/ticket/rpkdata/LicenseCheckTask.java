/*
 * Starts an install by showing the wait dialog through handler message 1 and having the manager
 * fetch the build number. If the fetch fails, it closes the dialog with message 0 and reports
 * result 2. If the CHECK_LICENSE permission is granted, a LicenseChecker bound to the manager's
 * handler runs the check. Otherwise message 50 goes straight to the download size check.
 */
package com.norratro.ticket.rpkdata;

import android.content.pm.PackageManager;

import com.galsanix.vividruntime.license.LicenseChecker;
import com.norratro.utils.common.AppLog;

/** License Check task.
 * @class	{@link com.norratro.ticket.rpkdata.LicenseCheckTask}
 */
final class LicenseCheckTask implements Runnable {  
    // member value ------------------------------------------------------------
    /** Owning manager. */
    final GameDataRPKManager manager;
    
    // public method -----------------------------------------------------------
    /** Constructor. */
    LicenseCheckTask(GameDataRPKManager manager) {
        super();
        this.manager = manager;
    }
    
    // Runnable class methods --------------------------------------------------
    /**
     * runnable body.
     */
    @Override
    public final void run() {
        try {
            manager.handler.sendMessage(manager.handler.obtainMessage(1,null));
            if (manager.fetchBuildNo() == false) {
                manager.handler.sendMessage(manager.handler.obtainMessage(0,null));
                manager.callback.onResult(2);
                return ;
            } 

            if(manager.activity.checkCallingOrSelfPermission("com.android.vending.CHECK_LICENSE") == PackageManager.PERMISSION_GRANTED) {
                LicenseChecker checker = new LicenseChecker(manager.activity, manager.handler);
                checker.check();
            }else{
                manager.handler.sendMessage(manager.handler.obtainMessage(50,null));
            }
        } catch(Exception e) {
            // Exceptions are only logged, so this path gives the callback no result.
            AppLog.error("install error e:"+e.toString());
        }
    }
}
