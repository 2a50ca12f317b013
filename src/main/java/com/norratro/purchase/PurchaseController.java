/*
 * Runs purchase screens and payment server calls. Each start method checks its arguments, resets
 * the shared result state and asks PurchaseHandler to launch a screen. It then blocks in
 * waitForView until finishPurchase or the handler's failure path signals waitSignal, and returns
 * resultCode. Static setters record the outcome, and finishPurchase turns that static state into
 * resultCode. fetchItemInfo and requestPurchaseData call PaymentApi directly, map its status to
 * negative codes and keep the payload for the getResult getters.
 */
package com.norratro.purchase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;

import com.galsanix.vividruntime.game.GameMenuLauncher;
import com.norratro.payment.ApiResult;
import com.norratro.payment.ItemInfoResponse;
import com.norratro.payment.PaymentApi;
import com.norratro.utils.common.AppLog;
import com.norratro.utils.base.WaitLock;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;

public final class PurchaseController {
	/**
	 * Static, so one outcome is shared by every controller; reset puts it back to RESULT_CANCELED
	 * before each start.
	 */
	private static PurchaseResult purchaseResult = PurchaseResult.RESULT_CANCELED;
	/**
	 * Static error value from setErrorCode; 0 means no error, and finishPurchase compares its
	 * upper 16 bits against two masks.
	 */
	private static int errorCode = 0;
	/**
	 * Cleared by reset and filled by startPurchaseWithItemCode or setItemCode; PurchaseHandler
	 * sends it to the item screen, and finishPurchase maps RESULT_OK to -9 while it is empty.
	 */
	static String itemCode = "";
	private static String purchasedItemCode = "";
	/**
	 * Returned by the start methods; the -1 from reset remains when finishPurchase never runs, as
	 * after a failed launch.
	 */
	private int resultCode = -1;
	/**
	 * Replaced only by a successful fetchItemInfo; a failed call leaves the earlier value for the
	 * getters.
	 */
	private ResultInfo resultInfo;
	private String purchaseData = "";

	private boolean viewWaiting = false;
	Activity activity;
	String iconDir;
	/**
	 * Recycling its bitmap leaves this field set, which is why getBackgroundDrawable checks
	 * isRecycled.
	 */
	private static BitmapDrawable backgroundDrawable = null;
	/**
	 * Non-null only while waitForView waits on it, so finishPurchase and PurchaseHandler can tell
	 * whether a caller is blocked.
	 */
	WaitLock waitSignal = null;
	WaitLock argViewSignal = null;
	Context context;
	private View view;
	/**
	 * A Handler built without a Looper binds to the constructing thread's Looper, so launch
	 * messages run on that thread, not on the caller of a start method.
	 */
	private Handler handler = new PurchaseHandler(this);
	String storageDir;
	static String orientation;
	String accessToken;
	String itemList;
	private final String defaultOrientation = "portrait";

	public PurchaseController(Context context, Activity activity, View view,
			String storageDir) {
		this.context = context;
		this.activity = activity;
		this.view = view;
		this.storageDir = storageDir;
	}

	/**
	 * Returns -8 with no activity and -5 for an empty token or item code. Otherwise it maps the
	 * PaymentApi status: a 401 client error or ACCESS_TOKEN_ERROR gives -7, other client, server,
	 * odd-code and offline statuses give -6, PARAMETER_ERROR gives -5, and anything else gives -1.
	 */
	public final int fetchItemInfo(String token, String itemCode_) {
		int res = -7;
		if (!GameMenuLauncher.getInstance().hasActivity()) {
			return -8;
		}

		// communicate with payment server
		if (token == null || token.length() == 0 || itemCode_ == null
				|| itemCode_.length() == 0) {
			res = -5;
		} else {
			ApiResult commResult = PaymentApi.fetchItemInfo(context, token,
					itemCode_);
			// payment server communicate result
			switch (commResult.getStatus()) {
			case RESULT_OK:
				// setting the ItemInfo
				ItemInfoResponse info = (ItemInfoResponse) commResult
						.getObject();
				resultInfo = new ResultInfo(this, (byte) 0);
				resultInfo.valid = info.isValid();
				resultInfo.receipt = info.getReceipt();
				resultInfo.transactionId = info.getTransactionId();
				res = 0;
				break;

			case HTTP_CLIENT_ERROR:
				if (401 == commResult.getHttpStatus()) {
					res = -7;
				} else {
					res = -6;
				}
				break;

			case HTTP_SERVER_ERROR:
			case HTTP_OTHER_RESPONSE_CODE:
			case NETWORK_NOT_CONNECTED:
				res = -6;
				break;

			case PARAMETER_ERROR:
				res = -5;
				break;

			case ACCESS_TOKEN_ERROR:
				res = -7;
				break;

			default:
				res = -1;
				break;
			}
		}

		return res;
	}

	/**
	 * Platform 1 sends isIOS true and 0 sends false; any other value returns -5 without a request.
	 * purchaseData is emptied first, so after a failure getResultData yields an empty string.
	 * Status codes map as in fetchItemInfo.
	 */
	public final int requestPurchaseData(String token, String itemCode_,
			String transactionId, int platform) {
		int res = 0;
		if (!GameMenuLauncher.getInstance().hasActivity()) {
			return -8;
		}

		// communicate with payment server
		boolean isIOS = platform == 1 ? true : false;
		if (token == null || token.length() == 0 || itemCode_ == null
				|| itemCode_.length() == 0
				|| platform != 0 && platform != 1) {
			res = -5;
		} else {
			// reset members
			purchaseData = "";

			// Actual communication
			ApiResult commResult = PaymentApi.requestPurchaseData(context,
					token, itemCode_, transactionId, isIOS);

			// communication result
			switch (commResult.getStatus()) {
			case RESULT_OK:
				// set all value to Members
				purchaseData = commResult.getData();
				break;

			case PARAMETER_ERROR:
				res = -5;
				break;

			case HTTP_CLIENT_ERROR:
				if (401 == commResult.getHttpStatus()) {
					res = -7;
				} else {
					res = -6;
				}
				break;

			case ACCESS_TOKEN_ERROR:
				res = -7;
				break;

			case NETWORK_NOT_CONNECTED:
			case HTTP_SERVER_ERROR:
			case HTTP_OTHER_RESPONSE_CODE:
				res = -6;
				break;

			default:
				res = -1;
				break;
			}
		}

		return res;
	}

	public static void setErrorCode(int error) {
		errorCode = error;
	}

	public static void setOrientation(String orientation_) {
		orientation = orientation_;
	}

	/**
	 * finishPurchase still needs a non-empty itemCode to turn this into 0; purchasedItemCode is
	 * stored separately.
	 */
	public static void setPurchaseOkWithItemCode(String purchasedItemCode_) {
		purchaseResult = PurchaseResult.RESULT_OK;
		purchasedItemCode = purchasedItemCode_;
	}

	/**
	 * Recycles the background, maps the static outcome to resultCode and then releases the waiting
	 * start method. Tests run in order: RESULT_OK gives 0, or -9 with an empty itemCode. UNKNOWN
	 * with errorCode 0 gives -32768. Any other outcome with errorCode 0 gives -9.
	 */
	public final void finishPurchase() {
		recycleBackgroundImage();

		AppLog.info("mPurchaseResult=" + purchaseResult);
		AppLog.info(String.format("mPurchaseErrorCode=0x%1$x", errorCode));

		// map the purchase result and error code to the returned result code
		if (purchaseResult == PurchaseResult.RESULT_OK) {
			if (itemCode.length() == 0) {
				resultCode = -9;
			} else {
				resultCode = 0;
			}
		} else if (purchaseResult == PurchaseResult.UNKNOWN && errorCode == 0) {
			resultCode = -32768;
		} else if (errorCode == 0) {
			AppLog.info("mError=GGEE_ERROR_CANCEL");
			resultCode = -9;
		} else if ((errorCode & 0xFFFF0000) == 0x7FB00000) {
			AppLog.d("mError=GGEE_ERROR_NO_MEMBERSHIP");
			resultCode = -7;
		} else if ((errorCode & 0xFFFF0000) == 0x7FF00000) {
			AppLog.d("mError=GGEE_ERROR_NETWORK");
			resultCode = -6;
		} else if (errorCode == 0x7FE00006) {
			resultCode = -9;
		} else {
			AppLog.d("mError=GGEE_ERROR_UNKWON");
			resultCode = -32768;
		}

		if (waitSignal != null) {
			waitSignal.signal(true);
		}
	}

	public final int startPurchaseWithItemCode(String token, String itemCode_,
			String iconDir_) {
		AppLog.d("purchaseStartSetItemCode()");
		int res = 0;
		if (!GameMenuLauncher.getInstance().hasActivity()) {
			return -8;
		}

		if (token == null || token.length() == 0) {
			AppLog.info("accessToken is empty.");
			res = -5;
		} else if (itemCode_ == null || itemCode_.length() == 0) {
			AppLog.info("itemList is empty.");
			res = -5;
		} else if (iconDir_ == null || iconDir_.length() == 0) {
			AppLog.info("iconDir is empty.");
			res = -5;
		} else {
			// reset must run before the assignments because it also clears accessToken and
			// itemCode.
			reset();
			accessToken = token;
			itemCode = itemCode_;
			iconDir = iconDir_;
			// The message is sent after the fields are set because PurchaseHandler reads
			// accessToken, iconDir and itemCode when it builds the intent.
			handler.sendEmptyMessage(2);

			waitForView();

			res = resultCode;
		}

		return res;
	}

	/**
	 * Same flow with message 1 for the list screen; itemCode stays empty after reset, so RESULT_OK
	 * maps to -9 unless setItemCode fills it.
	 */
	public final int startPurchaseWithItemList(String token, String itemList_,
			String iconDir_) {
		AppLog.d("purchaseStartSetItemList()");
		int res = 0;
		if (!GameMenuLauncher.getInstance().hasActivity()) {
			return -8;
		}

		if (token == null || token.length() == 0) {
			AppLog.info("accessToken is empty.");
			res = -5;
		} else if (itemList_ == null || itemList_.length() == 0) {
			AppLog.info("itemList is empty.");
			res = -5;
		} else if (iconDir_ == null || iconDir_.length() == 0) {
			AppLog.info("iconDir is empty.");
			res = -5;
		} else {
			reset();
			accessToken = token;
			itemList = itemList_;
			iconDir = iconDir_;
			handler.sendEmptyMessage(1);

			waitForView();

			res = resultCode;
		}

		return res;
	}

	/**
	 * Message 0 opens the list screen with only the token and icon directory; as with the list
	 * variant, RESULT_OK needs itemCode set to map to 0.
	 */
	public final int startPurchase(String token, String iconDir_) {
		AppLog.d("purchaseStart()");
		int res = 0;
		if (!GameMenuLauncher.getInstance().hasActivity()) {
			return -8;
		}

		if (token == null || token.length() == 0) {
			AppLog.d("accessToken is empty.");
			res = -5;
		} else if (iconDir_ == null || iconDir_.length() == 0) {
			AppLog.d("iconDir is empty.");
			res = -5;
		} else {
			reset();
			accessToken = token;
			iconDir = iconDir_;
			AppLog.d("mIconDir=" + iconDir);
			handler.sendEmptyMessage(0);

			waitForView();

			res = resultCode;
		}

		return res;
	}

	public static String getItemCode() {
		return itemCode;
	}

	public static String getPurchasedItemCode() {
		return purchasedItemCode;
	}

	public static void setItemCode(String itemCode_) {
		if (itemCode_ != null) {
			itemCode = itemCode_;
		}
	}

	public static void setPurchasedItemCode(String itemCode_) {
		if (itemCode_ != null) {
			purchasedItemCode = itemCode_;
		}
	}

	/**
	 * Unlike the RESULT_CANCELED set by reset, UNKNOWN with errorCode 0 maps to -32768 rather than
	 * -9.
	 */
	public static void resetPurchaseResult() {
		purchaseResult = PurchaseResult.UNKNOWN;
	}

	/**
	 * Also clears the static result fields, so a start on any controller wipes the shared outcome.
	 */
	private void reset() {
		accessToken = "";
		iconDir = "";
		itemList = "";
		itemCode = "";
		purchasedItemCode = "";

		purchaseResult = PurchaseResult.RESULT_CANCELED;
		errorCode = 0;
		resultCode = -1;
	}

	/**
	 * With offset and length both 0 and a path not ending in /res.pak, the whole file is read, so
	 * a 2048-byte image gives a 2048-byte buffer. Otherwise exactly length bytes are read from
	 * offset. Returns -8 with no activity, -1 on IOException, and 0 otherwise.
	 */
	public static int setBackgroundImageFile(String path, long offset,
			long length, String extension, int valueOfType) {
		if (!GameMenuLauncher.getInstance().hasActivity()) {
			return -8;
		}

		AppLog.info("ggeePurchaseSetBackgroundImageFile: realPath=" + path
				+ "offset=" + offset + "size=" + length + "ext=" + extension
				+ "mode=" + valueOfType);

		// Recycles the bitmap before any check, so even a missing file leaves
		// getBackgroundDrawable returning null.
		recycleBackgroundImage();
		File imageFile = new File(path);
		// existance check
		if (!imageFile.exists()) {
			AppLog.info("file not found");
			return 0;
		}

		int size;
		if (length == 0 && offset == 0 && !path.endsWith("/res.pak")) {
			size = (int) imageFile.length();
		} else {
			size = (int) length;
		}

		byte[] buffer = new byte[size];
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File(path));
			fis.skip(offset);
			fis.read(buffer, 0, buffer.length);

			decodeBackgroundImage(buffer, valueOfType);
		} catch (IOException e) {
			return -1;
		} finally {
			if (null != fis) {
				try {
					fis.close();
				} catch (IOException e1) {
					return -1;
				}
			}
		}
		return 0;
	}

	/**
	 * Decodes the whole array; size is only logged.
	 */
	public static int setBackgroundImage(byte[] memory, long size, int valueOfType) {
		AppLog.info("ggeePurchaseSetBackgroundImage: length=" + size + "mode="
				+ valueOfType);

		if (!GameMenuLauncher.getInstance().hasActivity()) {
			return -8;
		}

		recycleBackgroundImage();
		decodeBackgroundImage(memory, valueOfType);

		return 0;
	}

	/**
	 * An undecodable array leaves the field unchanged, still holding the already recycled
	 * drawable. Mode 1 tiles both axes; other values keep the default drawing.
	 */
	private static void decodeBackgroundImage(byte[] bytes, int valueOfType) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		if (null == bitmap) {
			return;
		}

		backgroundDrawable = new BitmapDrawable(bitmap);
		// mode 1 tiles the image
		if (1 == valueOfType) {
			backgroundDrawable
					.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		}
	}

	/**
	 * Callers get either a usable drawable or null, because recycling does not clear the field.
	 */
	public static BitmapDrawable getBackgroundDrawable() {
		BitmapDrawable bd = backgroundDrawable;
		if (bd != null) {
			Bitmap bitmap = bd.getBitmap();
			if (bitmap.isRecycled()) {
				return null;
			}
		}
		return bd;
	}

	private static void recycleBackgroundImage() {
		BitmapDrawable bd = backgroundDrawable;
		if (bd != null) {
			Bitmap bitmap = bd.getBitmap();
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * First waits on waitSignal until the flow ends. If the view is not shown, it then waits on
	 * argViewSignal, which ArgViewTimerTask releases after 500 ms on a daemon timer. Each field is
	 * nulled after its wait so signallers can see that no one is waiting.
	 */
	private void waitForView() {

		waitSignal = new WaitLock();
		waitSignal.block();
		waitSignal = null;

		// if the view is hidden, wait briefly before returning
		try {
			AppLog.d("mView.isShown:" + view.isShown());
			if (!viewWaiting && !view.isShown()) {

				AppLog.d("Activicy is displayed wait");

				Timer timer = new Timer(true);
				ArgViewTimerTask task = new ArgViewTimerTask(this);
				timer.schedule(task, 500);

				AppLog.d("mArgView argument");
				argViewSignal = new WaitLock();
				argViewSignal.block();
				// Timer.cancel ends the timer thread but does not interrupt a task already
				// running.
				timer.cancel();

				AppLog.d("mArgView wait end");
				argViewSignal = null;
			}
		} catch (Exception e) {
		}
	}

	public final String getResultData() {
		if (purchaseData != null || purchaseData.length() == 0) {
			return purchaseData;
		}
		return "";
	}

	/**
	 * Values come from the last successful fetchItemInfo; before one, these return an empty
	 * string, and isResultValid returns false.
	 */
	public final String getResultTransactionId() {
		if (resultInfo != null) {
			return resultInfo.transactionId;
		}
		return "";
	}

	public final String getResultReceipt() {
		if (resultInfo != null) {
			return resultInfo.receipt;
		}
		return "";
	}

	public final boolean isResultValid() {
		if (resultInfo != null) {
			return resultInfo.valid;
		} else {
			return false;
		}
	}
}
