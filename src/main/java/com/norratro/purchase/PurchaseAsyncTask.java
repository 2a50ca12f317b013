package com.norratro.purchase;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.galsanix.vividruntime.launcher.Ids;
import com.norratro.payment.ApiResult;
import com.norratro.payment.ItemInfoResponse;
import com.norratro.payment.PaymentApi;
import com.norratro.utils.common.AppLog;

/**
 * Run when the purchase page reports its end: asks the payment server whether the item is now
 * purchased and ends the purchase screen with that result. A valid purchase sets RESULT_OK with
 * the item code and the transaction id as payment id; an unpaid item ends as a cancel; a failed
 * request sets the error and shows the error dialog.
 */
final class PurchaseAsyncTask extends AsyncTask<Void, Void, ApiResult> {
	private final WebPurchaseActivity activity;
	private final String accessToken;
	private final String itemCode;

	/**
	 * The byte argument is unused; it only selects this constructor.
	 */
	PurchaseAsyncTask(WebPurchaseActivity activity_, byte byte_) {
		activity = activity_;
		accessToken = activity_.accessToken;
		itemCode = activity_.itemCode;
	}

	@Override
	protected final void onPreExecute() {
		activity.findViewById(Ids.loadingView).setVisibility(View.VISIBLE);
	}

	@Override
	protected final ApiResult doInBackground(Void... params) {
		return PaymentApi.fetchItemInfo(activity.getApplicationContext(),
				accessToken, itemCode);
	}

	@Override
	protected final void onPostExecute(ApiResult result) {
		AppLog.info("purchase check: itemCode=" + itemCode + " status="
				+ result.getStatus());
		ErrorCategory category;
		switch (result.getStatus()) {
		case RESULT_OK:
			ItemInfoResponse info = (ItemInfoResponse) result.getObject();
			if (info.isValid()) {
				PurchaseController.setItemCode(itemCode);
				PurchaseController.setPurchaseOkWithItemCode(info.getTransactionId());
				activity.setResult(Activity.RESULT_OK);
			}
			// an unpaid item keeps the canceled result
			activity.finish();
			return;

		case HTTP_CLIENT_ERROR:
			if (401 == result.getHttpStatus()) {
				category = ErrorCategory.NO_MEMBERSHIP;
			} else {
				category = ErrorCategory.NETWORK_COMMUNICATION;
			}
			break;

		case ACCESS_TOKEN_ERROR:
			category = ErrorCategory.NO_MEMBERSHIP;
			break;

		case HTTP_SERVER_ERROR:
		case HTTP_OTHER_RESPONSE_CODE:
		case NETWORK_NOT_CONNECTED:
			category = ErrorCategory.NETWORK_COMMUNICATION;
			break;

		default:
			category = ErrorCategory.UNKNOWN;
			break;
		}

		ErrorHelper.setError(ErrorHelper.getError(category));
		activity.setResult(Activity.RESULT_FIRST_USER);
		activity.showDialog(1000);
	}
}
