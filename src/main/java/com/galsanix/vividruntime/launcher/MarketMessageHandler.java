/*
 * Handler for LaunchMarketManager's UI messages. While the listener reports paused, each message
 * is sent again one second later. Otherwise any open progress dialog is dismissed and cleared.
 * Then 10001 calls onInitialized and 10002 shows the error dialog; 10000 and other codes do
 * nothing more. An exception ends in listener.onFinish.
 */
package com.galsanix.vividruntime.launcher;

import android.os.Handler;
import android.os.Message;

import com.norratro.utils.common.AppLog;

final class MarketMessageHandler extends Handler {
    final LaunchMarketManager market;

	MarketMessageHandler(LaunchMarketManager market) {
		this.market = market;
	}

    public final void handleMessage(Message message){
    	try {
    		AppLog.debug("handlerMessage msg:" + message.what);    		
    		if (this.market.listener.isPaused()) {
    			// 処理中のMessageは再送できないため複製して送る
    			this.market.messageHandler.sendMessageDelayed(Message.obtain(message), 1000);
    			return;
    		}
    			
			try {
				if (this.market.progressDialog != null) {
						this.market.progressDialog.dismiss();
						
						this.market.clearProgress();
				}
			} catch (Exception e) {
				AppLog.error("mProgress dismiss error");
				// clearProgress also runs when dismiss fails, so the old dialog reference is not
				// kept.
				this.market.clearProgress();
			}
    		
		    switch (message.what) {
		    case 10001:
			    		this.market.onInitialized();
			    		break;
		    case 10002:
							this.market.showErrorDialog();
				    		break;
	    	default:
	    		break;
		    }
    	}
    	catch (Exception e) {
    		AppLog.error("handler exception e:" + e.toString());
    		this.market.listener.onFinish();
    	}
    }

}
