/*
 * Runs on the activity handler's thread and stores a new PurchaseAsyncTask in purchaseTask before
 * executing it; WebPurchaseViewClient checks that field to keep the loading view.
 */
package com.norratro.purchase;

final class JsObjTaskRunnable implements Runnable {
	final JsObjPostRunnable postRunnable;
	JsObjTaskRunnable(JsObjPostRunnable postRunnable_) {
		postRunnable = postRunnable_;
	}
	
	@Override
	public final void run() {
		postRunnable.jsObj.activity.purchaseTask = new PurchaseAsyncTask(postRunnable.jsObj.activity, (byte) 0);
		postRunnable.jsObj.activity.purchaseTask.execute();
	}
}
