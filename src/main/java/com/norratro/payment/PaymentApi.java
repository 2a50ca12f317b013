/*
 * Builds the form body for each of the two calls and sends it through one POST helper to the game
 * server URL that DeviceInfo gives for index 2. The outcome is wrapped in an ApiResult. Parameter
 * and connectivity checks return early with HTTP status 0 and no body. fetchItemInfo then parses a
 * 200 body into an ItemInfoResponse, while requestPurchaseData returns the raw body.
 */
package com.norratro.payment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norratro.core.DeviceInfo;
import com.norratro.utils.common.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Calls of the payment server. Each call blocks, so it runs off the main thread. Requests are form
 * POSTs; a 200 answer is RESULT_OK, a 4xx answer whose JSON body names "PARAMETER_ERROR" or
 * "ACCESS_TOKEN_ERROR" in "error" gets that status, other 4xx are HTTP_CLIENT_ERROR, 5xx are
 * HTTP_SERVER_ERROR, and anything else HTTP_OTHER_RESPONSE_CODE.
 */
public final class PaymentApi {
	static final String ITEM_INFO_PATH = "game/1.0.0/api/payment.getItemInfo";
	static final String PURCHASE_DATA_PATH = "game/1.0.0/api/payment.getPurchaseData";

	private PaymentApi() {
	}

	/**
	 * Asks whether the user of the token holds a purchase of the item. On RESULT_OK getObject is
	 * an ItemInfoResponse.
	 */
	public static ApiResult fetchItemInfo(Context context, String accessToken,
			String itemCode) {
		// A null or empty token or item code returns PARAMETER_ERROR without any network request.
		if (isEmpty(accessToken) || isEmpty(itemCode)) {
			return new ApiResult(ApiResult.Status.PARAMETER_ERROR, 0, null);
		}
		ApiResult result = post(context, ITEM_INFO_PATH, "accessToken="
				+ encode(accessToken) + "&itemCode=" + encode(itemCode));
		if (result.getStatus() == ApiResult.Status.RESULT_OK) {
			try {
				JSONObject json = new JSONObject(result.getData());
				// Missing fields do not fail: valid becomes false and the strings become "".
				result.setObject(new ItemInfoResponse(json.optBoolean("valid"),
						json.optString("receipt"), json.optString("transactionId")));
			} catch (JSONException e) {
				AppLog.error("itemInfo: bad response " + e);
				// A 200 body that is not JSON is reported as a server error; the HTTP status 200
				// and the raw body are kept.
				result.setStatus(ApiResult.Status.HTTP_SERVER_ERROR);
			}
		}
		return result;
	}

	/**
	 * Asks for the purchase data of the item; on RESULT_OK getData is the server's purchase data
	 * XML. isIOS selects the data of an iOS purchase.
	 */
	public static ApiResult requestPurchaseData(Context context,
			String accessToken, String itemCode, String transactionId,
			boolean isIOS) {
		if (isEmpty(accessToken) || isEmpty(itemCode)) {
			return new ApiResult(ApiResult.Status.PARAMETER_ERROR, 0, null);
		}
		return post(context, PURCHASE_DATA_PATH, "accessToken="
				+ encode(accessToken) + "&itemCode=" + encode(itemCode)
				+ "&transactionId=" + encode(transactionId == null ? "" : transactionId)
				+ "&platform=" + (isIOS ? "ios" : "android"));
	}

	private static ApiResult post(Context context, String path, String params) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated the same as having no network.
		NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			return new ApiResult(ApiResult.Status.NETWORK_NOT_CONNECTED, 0, null);
		}

		// The path has no leading slash, so the configured server URL must end with one.
		String url = DeviceInfo.getInstance().getGameServerUrl(2) + path;
		AppLog.debug("PaymentApi: " + url);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// A connect timeout of 10 s and a read timeout of 30 s throw SocketTimeoutException,
			// which is an IOException and so becomes NETWORK_NOT_CONNECTED.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();

			int code = conn.getResponseCode();
			// For codes of 400 and above, getInputStream throws, so the error stream is read
			// instead. It can be null, which gives an empty body.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			String body = in == null ? "" : read(in);
			return new ApiResult(statusOf(code, body), code, body);
		} catch (IOException e) {
			AppLog.error("PaymentApi: " + e);
			// Any I/O failure, including one after a response code arrived, reports
			// NETWORK_NOT_CONNECTED with status 0 and no body.
			return new ApiResult(ApiResult.Status.NETWORK_NOT_CONNECTED, 0, null);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Only exactly 200 is success; 201 or a 3xx code falls through to HTTP_OTHER_RESPONSE_CODE.
	 * For example, 400 with {"error":"ACCESS_TOKEN_ERROR"} gives ACCESS_TOKEN_ERROR, while 404
	 * with an HTML body fails JSON parsing, leaves error as "" and gives HTTP_CLIENT_ERROR.
	 */
	private static ApiResult.Status statusOf(int code, String body) {
		if (code == HttpURLConnection.HTTP_OK) {
			return ApiResult.Status.RESULT_OK;
		}
		if (code >= 400 && code < 500) {
			String error = "";
			try {
				error = new JSONObject(body).optString("error");
			} catch (JSONException e) {
			}
			if ("PARAMETER_ERROR".equals(error)) {
				return ApiResult.Status.PARAMETER_ERROR;
			}
			if ("ACCESS_TOKEN_ERROR".equals(error)) {
				return ApiResult.Status.ACCESS_TOKEN_ERROR;
			}
			return ApiResult.Status.HTTP_CLIENT_ERROR;
		}
		if (code >= 500 && code < 600) {
			return ApiResult.Status.HTTP_SERVER_ERROR;
		}
		return ApiResult.Status.HTTP_OTHER_RESPONSE_CODE;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		in.close();
		// Decoding happens only after all bytes are collected, so a multi-byte UTF-8 character
		// split across 4096-byte reads stays intact.
		return buf.toString("UTF-8");
	}

	private static String encode(String value) {
		try {
			// Form encoding turns a space into "+" and "&" into "%26", so values cannot break the
			// body apart.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
