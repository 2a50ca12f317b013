package com.norratro.purchase;

/**
 * Item info of the last PurchaseController.fetchItemInfo, read by the getResult accessors.
 */
final class ResultInfo {
	boolean valid = false;
	String receipt = "";
	String transactionId = "";

	/**
	 * The arguments are unused; they only select this constructor.
	 */
	ResultInfo(PurchaseController controller, byte byte_) {
	}
}
