package com.norratro.purchase;

/**
 * Kinds of purchase screen errors, each with the error code PurchaseController.finishPurchase maps
 * (0x7FF0xxxx network, 0x7FB0xxxx no membership, others unknown).
 */
enum ErrorCategory {
	NETWORK_COMMUNICATION(0x7FF00001),
	NO_MEMBERSHIP(0x7FB00001),
	UNKNOWN(0x7FE00001);

	final int code;

	private ErrorCategory(int code) {
		this.code = code;
	}
}
