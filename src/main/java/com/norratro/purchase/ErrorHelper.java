package com.norratro.purchase;

import com.norratro.vividruntime.gg_1553.R;

/**
 * Holds the error of the purchase screens: setError records it as the purchase's error code and
 * the error dialog (id 1000) shows its message.
 */
final class ErrorHelper {
	private static int error = 0;

	private ErrorHelper() {
	}

	static int getError(ErrorCategory category) {
		return category.code;
	}

	static void setError(int error_) {
		error = error_;
		PurchaseController.setErrorCode(error_);
	}

	/**
	 * The message of the error set last.
	 */
	static int getMessageId() {
		if ((error & 0xFFFF0000) == 0x7FF00000) {
			return R.string.purchase_error_network;
		} else if ((error & 0xFFFF0000) == 0x7FB00000) {
			return R.string.purchase_error_membership;
		}
		return R.string.purchase_error_unknown;
	}
}
