/*
 * Checks for game updates in the background. After a three-second wait it builds a request to the
 * update-total endpoint listing each registered game as appId_versionCode and sends it with
 * MyHttp. When the JSON reply has stat "ok" and a nonzero updateTotal, it posts
 * UpdateToastRunnable to the manager's sequence handler so the toast shows on that handler's
 * thread. Any error ends the check with no message.
 */
package com.galsanix.vividruntime.launcher;

import com.galsanix.vividruntime.launcher.extension.MyHttp;
import com.norratro.core.DeviceInfo;
import com.norratro.utils.common.AppLog;

import org.json.JSONObject;

final class UpdateCheckTask implements Runnable {
    final LaunchMarketManager market;
    
	UpdateCheckTask(LaunchMarketManager market) {
		this.market = market;
	}
	
	public void run() {
	      try {
	        Thread.sleep(3000L);
	        String url = DeviceInfo.getInstance().getServerUrl(2) + "app/1.0.0/api/application.getUpdateTotal";

	        int count = RuntimeRegistry.getGameCount(this.market.getContext());
	        // With two games the URL ends in "?installed=a_3,b_7": the query key goes before the
	        // first entry only, and commas go between entries. With no games, no query is added.
	        for (int i = 0; i < count; i++) {
	          if (i == 0) {
	            url = url + "?installed=";
	          }
	          GameInfo info = RuntimeRegistry.getGameInfo(this.market.getContext(), i);
	          url = url + info.appId + "_" + info.versionCode;
	          if (i + 1 != count) {
	            url = url + ",";
	          }
	        }
	        AppLog.debug("******* checkRPKVersion url:" + url);
	        MyHttp http = new MyHttp(0);
	        http.setUserPtr(-1);
	        http.setContext(this.market.getContext());
	        http.init(url, 0, 0, 0);
	        http.connectRun();
	        // Any status outside 200 to 299 is only logged.
	        if (http.getResponseCode() / 100 != 2) {
	          AppLog.error("HTTP request error");
	        } else {
	          JSONObject json = new JSONObject(new String(http.getBody(), "UTF-8"));
	          String stat = json.getString("stat");
	          String total = json.getString("updateTotal");
	          AppLog.debug("***** stat:" + stat);
	          AppLog.debug("***** total:" + total);

	          // A non-numeric total makes parseInt throw, and the outer catch swallows it.
	          if ((stat.equals("ok")) && (Integer.parseInt(total) != 0))
	          {
	            this.market.sequenceHandler.post(new UpdateToastRunnable(this));
	          }
	        } 
	      } catch (Exception e) { 
	      }
	}
}
