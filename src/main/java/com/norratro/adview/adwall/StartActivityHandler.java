/*
 * Launches AdWallActivity for an AdWall. The handler reads the app ID, cookie URL, context and
 * activity from its owner when the message arrives, not when it was sent.
 */
package com.norratro.adview.adwall;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galsanix.vividruntime.launcher.AppInfo;
import com.norratro.utils.common.AppLog;

/**
 * AdWallActivityを起動するHandler。
 */
final class StartActivityHandler extends Handler {
	final AdWall owner;
	
	StartActivityHandler(AdWall owner) {
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		AppLog.info("handlerMessage");
		Intent intent = new Intent();
		intent.putExtra("appid", owner.appId);
		intent.putExtra("title", AppInfo.getInstance().getTitle());
	    intent.putExtra("cookie_url", owner.cookieUrl);
	    try {
	    	// Only message 0 sets a target class, and any other value reaches startActivity with
	    	// just the extras.
	    	switch (msg.what) {
		    case 0:
		        AppLog.debug("HANDLER_MSG_ADWALL_START");
		        intent.setClassName(owner.context, "com.norratro.adview.adwall.AdWallActivity");
		        break;
		    }
		    AppLog.info("startActivity");
	        owner.activity.startActivity(intent);
	    } catch (Exception e) {
	        AppLog.error("startActivity failed " + e);
	    }
	}
}
