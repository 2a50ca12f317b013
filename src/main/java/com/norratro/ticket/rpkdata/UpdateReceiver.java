/*
 * Listens for the update broadcast and, when it arrives, posts a ReceiverReloadTask to the
 * manager's handler so checkPendingUpdate runs on the handler's thread. register and unregister
 * attach and detach the manager's stateReceiver on the manager's activity for that one action.
 */
package com.norratro.ticket.rpkdata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.norratro.utils.common.AppLog;

/** Receiver for APK updates.
 * @class  {@link com.norratro.ticket.rpkdata.UpdateReceiver}
 */
final class UpdateReceiver extends BroadcastReceiver {
    // member value --------------------------------------------------------
    /** Owning manager. */
    final GameDataRPKManager manager;
    
    // constructor ---------------------------------------------------------
    /** Constructor. */
    UpdateReceiver(GameDataRPKManager manager) {
        this.manager = manager;
    }
    
    // instance method ----------------------------------------------------
    /**
     * Registered receiver.
     */
    public final void register() {
        try{
            IntentFilter filter = new IntentFilter("android.intent.action.ggee.ticketloader.update.1553");
            
            // A registration failure is only logged, so the caller gets no sign that nothing is
            // listening.
            manager.activity.registerReceiver(manager.stateReceiver,filter);
        } catch(Exception e) {
            AppLog.error("ApplicationsIntentReceiver init e:" + e.toString());
        }
    }
    /**
     * Delete recipient.
     */
    public final void unregister() {
        try{
            // Unregistering a receiver that was never registered throws, and that is only logged.
            manager.activity.unregisterReceiver(manager.stateReceiver);
        } catch(Exception e) {
            AppLog.error("ApplicationsIntentReceiver destroy e:" + e.toString());
        }
    }
    // BroadcastReceiver class methods ----------------------------------------
    /**
     * onReceive
     */
    @Override
    public final void onReceive(Context context,Intent intent) {
        AppLog.info("ApplicationsIntentReceiver:" + intent);
        // Only this action triggers a reload; other intents are logged and ignored.
        if (intent.getAction().equals("android.intent.action.ggee.ticketloader.update.1553")) {
            // Posting moves the update check out of onReceive and onto the handler's thread.
            manager.handler.post(new ReceiverReloadTask(this));
        }
    }
}
