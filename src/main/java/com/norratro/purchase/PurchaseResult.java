package com.norratro.purchase;

/**
 * Outcome of a purchase screen, read by PurchaseController.finishPurchase.
 */
enum PurchaseResult {
	RESULT_OK,
	RESULT_CANCELED,
	UNKNOWN
}
