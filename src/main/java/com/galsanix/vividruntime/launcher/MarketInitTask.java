/*
 * Startup step run for LaunchMarketManager. It first does a one-time app cleanup guarded by a
 * stored preference flag. It restores the C2DM status when a retry is pending, then sends message
 * 10001 to the message handler. If the APK version check passes, it sends 10000 and moves the
 * manager's sequence forward. Failures in the cleanup and C2DM steps are swallowed, so the later
 * steps still run.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.os.Build;

import com.galsanix.vividruntime.c2dm.C2DMRegistrationStore;
import com.galsanix.vividruntime.c2dm.C2DMStatusHelper;
import com.galsanix.vividruntime.tools.AppCleaner;
import com.norratro.utils.common.AppLog;
import com.norratro.utils.common.PermissionChecker;
import com.norratro.utils.common.PrefsHelper;
import com.norratro.utils.device.ServiceQuery;

final class MarketInitTask implements Runnable {
    final LaunchMarketManager market;
    
	MarketInitTask(LaunchMarketManager market) {
		this.market = market;
	}
	
	public void run() {
	    // アプリの整理は一度だけ行う
	    try {
	      String task = "cleanapps";
	      String code = "PREFS_KEY_PLACEHOLDER";
	      String cleaned = PrefsHelper.getString(this.market.getContext(), task, code);

	      // An empty stored value means cleanup has not run yet. The flag is written before
	      // cleaning and for non-production apps too, so cleanup is never tried a second time.
	      if (cleaned.length() == 0)
	      {
	        PrefsHelper.putString(this.market.getContext(), task, "true", code);
	        if (ServiceQuery.isProductionApp()) {
	          new AppCleaner(this.market.getContext(), 
	            LaunchGameManager.getInstance()).clean();
	        }
	      }
	    }
	    catch (Exception e) {
	    }
	    Context context = this.market.getContext();
	    // C2DM handling needs API level 8 and the RECEIVE permission declared for this package.
	    // With the retry flag set, the status becomes 1 when the stored status is "true",
	    // otherwise 0.
	    if ((Build.VERSION.SDK_INT >= 8) && 
	      (PermissionChecker.hasPermission(context, context.getPackageName(), "com.google.android.c2dm.permission.RECEIVE"))) {
	      try {
	        if (C2DMRegistrationStore.getRetryFlag(context).equals("true")) {
	          C2DMStatusHelper.setStatus(
	            context, 
	            C2DMRegistrationStore.getStatusPref(context).equals("true") ? 1 : 
	            0);
	        }

	      }
	      catch (Exception e)
	      {
	      }

	    }

	    this.market.messageHandler.sendMessage(market.messageHandler.obtainMessage(10001, null));

	    // APKのバージョンをチェック
	    if (!this.market.checkApkVersion())
	    {
	      AppLog.debug("***** checkApkVersion return ******");
	      return; }
	    this.market.messageHandler.sendMessage(this.market.messageHandler.obtainMessage(10000, null));

	    // The post-increment sends the current sequence value as the message code and leaves the
	    // next value for the following step, as RetryClickListener does.
	    this.market.sequenceHandler.sendMessage(this.market.sequenceHandler.obtainMessage(this.market.sequence++, null));
	  }
}
