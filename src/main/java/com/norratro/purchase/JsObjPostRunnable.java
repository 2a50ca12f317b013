/*
 * Moves work onto the thread of the activity's handler by posting a JsObjTaskRunnable there, which
 * starts the purchase task.
 */
package com.norratro.purchase;

final class JsObjPostRunnable implements Runnable {
	final WebPurchaseActivity.JsObj jsObj;
	
	JsObjPostRunnable(WebPurchaseActivity.JsObj jsObj_) {
		jsObj = jsObj_;
	}
	
	@Override
	public final void run() {
		jsObj.activity.handler.post(new JsObjTaskRunnable(this));
	}
}
