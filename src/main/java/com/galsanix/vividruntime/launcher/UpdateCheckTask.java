package com.galsanix.vividruntime.launcher;

import com.galsanix.vividruntime.launcher.extension.MyHttp;
import com.norratro.core.DeviceInfo;
import com.norratro.utils.common.AppLog;

import org.json.JSONObject;

/**
 * Asks the server whether registered apps have updates, and shows a toast when it reports any.
 */
final class UpdateCheckTask implements Runnable {
    final LaunchMarketManager market;
    
	UpdateCheckTask(LaunchMarketManager aThis) {
		this.market = aThis;
	}
	
	public void run() {
	      try {
	        Thread.sleep(3000L);
	        String str1 = DeviceInfo.getInstance().getServerUrl(2);
	        String str2 = str1 + "app/1.0.0/api/application.getUpdateTotal";

	        int i = RuntimeRegistry.getGameCount(this.market.getContext());
	        // Appends "?installed=id_ver,id_ver". For example, apps a/1 and b/2 give
	        // "?installed=a_1,b_2". With no registered apps, no query string is added.
	        for (int j = 0; j < i; j++) {
	          if (j == 0) {
	            str2 = str2 + "?installed=";
	          }
	          GameInfo localGameInfo = RuntimeRegistry.getGameInfo(this.market.getContext(), j);
	          str2 = str2 + localGameInfo.appId + "_" + localGameInfo.versionCode;
	          if (j + 1 != i) {
	            str2 = str2 + ",";
	          }
	        }
	        AppLog.debug("******* checkRPKVersion url:" + str2);
	        MyHttp localMyHttp = new MyHttp(0);
	        localMyHttp.setUserPtr(-1);
	        localMyHttp.setContext(this.market.getContext());
	        localMyHttp.init(str2, 0, 0, 0);
	        localMyHttp.connectRun();
	        // Any status outside 200–299 is only logged.
	        if (localMyHttp.getResponseCode() / 100 != 2) {
	          AppLog.error("HTTP request error");
	        } else {
	          byte[] localObject = localMyHttp.getBody();
	          String localStr = new String(localObject, "UTF-8");
	          String jsonLog = "***** jsondata:" + localStr;
	          JSONObject localObject1 = new JSONObject(localStr);
	          String localStr1 = ((JSONObject)localObject1).getString("stat");
	          String localStr2 = ((JSONObject)localObject1).getString("updateTotal");
	          AppLog.debug("***** stat:" + localStr1);
	          AppLog.debug("***** total:" + localStr2);

	          // The toast is shown only when stat is "ok" and updateTotal parses to a non-zero
	          // number. A non-numeric total throws and is silently dropped by the catch below.
	          if ((localStr1.equals("ok")) && (Integer.parseInt(localStr2) != 0))
	          {
	            UpdateToastRunnable r = new UpdateToastRunnable(this);
	            // The toast is posted to sequenceHandler so it is shown on that handler's thread,
	            // not on this worker thread.
	            this.market.sequenceHandler.post(r);
	          }
	        } 
	      } catch (Exception localException) { 
	    	  // Dummy catch block
	      }
	}
}
