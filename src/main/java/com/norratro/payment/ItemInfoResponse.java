package com.norratro.payment;

/**
 * The payment server's answer about one item: whether the user holds a valid purchase of it, and
 * the purchase's receipt and transaction id.
 */
public final class ItemInfoResponse {
	private final boolean valid;
	private final String receipt;
	private final String transactionId;

	ItemInfoResponse(boolean valid, String receipt, String transactionId) {
		this.valid = valid;
		this.receipt = receipt;
		this.transactionId = transactionId;
	}

	public final boolean isValid() {
		return valid;
	}

	public final String getReceipt() {
		return receipt;
	}

	public final String getTransactionId() {
		return transactionId;
	}
}
