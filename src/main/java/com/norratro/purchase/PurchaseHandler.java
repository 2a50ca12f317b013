/*
 * Turns a launch message from PurchaseController into an activity start. It builds an intent with
 * the token, service and app ids, icon directory and orientation, picks the target screen by
 * msg.what and starts it for result. If that throws, it signals waitSignal with false so the
 * blocked start method returns.
 */
package com.norratro.purchase;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.norratro.core.AppSettings;
import com.norratro.utils.common.AppLog;

final class PurchaseHandler extends Handler {
	private final PurchaseController controller;

	PurchaseHandler(PurchaseController controller) {
		this.controller = controller;
	}

	@Override
	public final void handleMessage(Message msg) {
		Intent purchasableIntent = new Intent();
		purchasableIntent.putExtra("accessToken", controller.accessToken);
		purchasableIntent.putExtra("serviceId", AppSettings.getInstance().getServiceId());
		String iconDir_ = controller.iconDir;
		// For storageDir "/data" and appId "app", iconDir "icons" and iconDir "/icons/" both give
		// "/data/app/icons/": one slash before iconDir and a trailing slash added.
		String appDir = controller.storageDir + "/"
				+ AppSettings.getInstance().getAppId();
		String iconPath;
		if (iconDir_.startsWith("/")) {
			iconPath = appDir + iconDir_;
		} else {
			iconPath = appDir + "/" + iconDir_;
		}

		if (!iconDir_.endsWith("/")) {
			iconPath = iconPath + "/";
		}
		purchasableIntent.putExtra("iconDir", iconPath);
		purchasableIntent.putExtra("appId", AppSettings.getInstance().getAppId());
		// The literal comes first, so a null orientation gives false instead of throwing.
		if ("portrait".equals(controller.orientation)) {
			purchasableIntent.putExtra("isOrientationPortrait", true);
		} else {
			purchasableIntent.putExtra("isOrientationPortrait", false);
		}
		try {
			switch (msg.what) {
			case 0:
				AppLog.d("HANDLER_MSG_GGEE_PURCHASE_START");
				purchasableIntent.setClassName(controller.context,
						"com.norratro.purchase.ItemListActivity");
				break;

			case 1:
				AppLog.d("HANDLER_MSG_GGEE_PURCHASE_START_SET_ITEM_LIST");
				purchasableIntent.setClassName(controller.context,
						"com.norratro.purchase.ItemListActivity");
				purchasableIntent.putExtra("itemListJson", controller.itemList);
				break;

			case 2:
				AppLog.d("HANDLER_MSG_GGEE_PURCHASE_START_SET_ITEM_CODE");
				purchasableIntent.setClassName(controller.context,
						"com.norratro.purchase.ItemInfoActivity");
				purchasableIntent.putExtra("itemCode",
						PurchaseController.getItemCode());
				break;

			default:
				break;
			}

			// request code of the purchase screens
			controller.activity.startActivityForResult(purchasableIntent,
					65542);
			AppLog.d("startActivityForResult");
		} catch (Exception e) {
			AppLog.error("startActivityRelatedWithPurchase e:"
					+ e.toString());
			// Releases the blocked start method, which then returns the -1 left by reset because
			// finishPurchase never ran.
			if (controller.waitSignal != null) {
				controller.waitSignal.signal(false);
			}
		}
	}
}
