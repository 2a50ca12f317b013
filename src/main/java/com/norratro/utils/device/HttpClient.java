package com.norratro.utils.device;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.galsanix.vividruntime.launcher.extension.HttpListener;
import com.norratro.utils.common.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request (java.net.HttpURLConnection) for the runtime's HTTP extension: init with the
 * URL and method, add headers and form values, run it (run() in the calling thread, connect() in a
 * new one), then read the status, headers and body. The WebView cookies of the URL are sent, and
 * the cookies the server sets are stored back.
 */
public final class HttpClient implements Runnable {

	/** Method number of a POST in init; any other number is a GET. */
	private static final int METHOD_POST = 2;
	/** Size of the parts getNextBody/getBodyLocal hand out. */
	private static final int BODY_PART_SIZE = 4096;

	private int userPtr;
	private Context context = null;
	private HttpListener listener = null;
	private boolean normalLog = false;
	private int connectTimeout = 30000;
	private int readTimeout = 30000;

	private String url = null;
	private int method = 0;
	private final List<String[]> requestHeaders = new ArrayList<String[]>();
	private final StringBuilder postData = new StringBuilder();
	private String postKey = null;

	private HttpURLConnection connection = null;
	private Thread thread = null;
	private volatile boolean finished = false;
	private int responseCode = -1;
	private Map<String, List<String>> responseHeaders = null;
	private byte[] body = new byte[0];
	private int bodyOffset = 0;

	public HttpClient(int ptr) {
		userPtr = ptr;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setListener(HttpListener listener) {
		this.listener = listener;
	}

	public int setUserPtr(int ptr) {
		userPtr = ptr;
		return 0;
	}

	public void setNormalLog(boolean on) {
		normalLog = on;
	}

	public void setTimeout(int connectTimeout, int readTimeout) {
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	/** Starts a new request to url; flags are not used. Returns 0, or -1 without a URL. */
	public int init(String url, int method, int flags) {
		if (url == null || url.length() == 0) {
			return -1;
		}
		this.url = url;
		this.method = method;
		requestHeaders.clear();
		postData.setLength(0);
		postKey = null;
		finished = false;
		responseCode = -1;
		responseHeaders = null;
		body = new byte[0];
		bodyOffset = 0;
		return 0;
	}

	/** Adds a request header given as "Name: value". Returns 0, or -1 when it has no colon. */
	public int addHeader(String header) {
		final int colon = (header == null) ? -1 : header.indexOf(':');
		if (colon <= 0) {
			return -1;
		}
		requestHeaders.add(new String[] { header.substring(0, colon).trim(), header.substring(colon + 1).trim() });
		return 0;
	}

	/** The name of the next form value. */
	public int setPostKey(String key) {
		postKey = key;
		return 0;
	}

	/** The form value for the last key; the pair is sent URL-encoded in the POST body. */
	public int setPostValue(String value) {
		if (postKey == null) {
			return -1;
		}
		try {
			if (postData.length() != 0) {
				postData.append('&');
			}
			postData.append(URLEncoder.encode(postKey, "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (Exception e) {
			return -1;
		}
		postKey = null;
		return 0;
	}

	/** Runs the request in a new thread. Returns 0, or -1 before init. */
	public int connect() {
		if (url == null) {
			return -1;
		}
		thread = new Thread(this);
		thread.start();
		return 0;
	}

	/** Runs the request in the calling thread; afterwards the response can be read. */
	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			if (context != null) {
				CookieSyncManager.createInstance(context);
			}
			final boolean post = (method == METHOD_POST);
			conn = (HttpURLConnection) new URL(url).openConnection();
			connection = conn;
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setRequestMethod(post ? "POST" : "GET");
			for (String[] header : requestHeaders) {
				conn.setRequestProperty(header[0], header[1]);
			}
			final String cookie = CookieManager.getInstance().getCookie(url);
			if (cookie != null) {
				conn.setRequestProperty("Cookie", cookie);
			}
			if (normalLog) {
				AppLog.debug("http " + (post ? "POST " : "GET ") + url + " ptr:" + userPtr);
			}
			if (post) {
				final byte[] data = postData.toString().getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				final OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			responseCode = conn.getResponseCode();
			responseHeaders = conn.getHeaderFields();
			for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
				if ("Set-Cookie".equalsIgnoreCase(entry.getKey())) {
					for (String setCookie : entry.getValue()) {
						CookieManager.getInstance().setCookie(url, setCookie);
					}
				}
			}
			InputStream in;
			try {
				in = conn.getInputStream();
			} catch (Exception e) {
				in = conn.getErrorStream();
			}
			final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			if (in != null) {
				final byte[] chunk = new byte[BODY_PART_SIZE];
				int n;
				while ((n = in.read(chunk)) != -1) {
					buffer.write(chunk, 0, n);
				}
				in.close();
			}
			body = buffer.toByteArray();
			if (normalLog) {
				AppLog.debug("http response:" + responseCode + " size:" + body.length);
			}
		} catch (Exception e) {
			AppLog.error("http error url:" + url + " e:" + e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			connection = null;
			finished = true;
		}
	}

	/** Stops a running request and drops the response. Returns 0. */
	public int destroy() {
		final HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
		body = new byte[0];
		responseHeaders = null;
		return 0;
	}

	/** 1 when the request has finished and a body was received, 0 otherwise. */
	public int checkBody() {
		return (finished && body.length > 0) ? 1 : 0;
	}

	/** The whole response body (empty when there is none). */
	public byte[] getBody() {
		return body;
	}

	/** The size of the current part of the body (the first part after a request); 0 past its end. */
	public int getBodyDataSize() {
		return Math.max(0, Math.min(BODY_PART_SIZE, body.length - bodyOffset));
	}

	/** Moves to the next part of the body. Returns 0, or -1 when there is no further part. */
	public int getNextBody() {
		bodyOffset += BODY_PART_SIZE;
		return (bodyOffset < body.length) ? 0 : -1;
	}

	/** The current part of the body (empty past its end). */
	public byte[] getBodyLocal() {
		if (bodyOffset < 0 || bodyOffset >= body.length) {
			return new byte[0];
		}
		final int size = Math.min(BODY_PART_SIZE, body.length - bodyOffset);
		final byte[] part = new byte[size];
		System.arraycopy(body, bodyOffset, part, 0, size);
		return part;
	}

	/** A response header's value (the last one when repeated), or "" when absent. */
	public String getHeader(String name) {
		if (responseHeaders == null || name == null) {
			return "";
		}
		for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
			if (name.equalsIgnoreCase(entry.getKey()) && !entry.getValue().isEmpty()) {
				return entry.getValue().get(entry.getValue().size() - 1);
			}
		}
		return "";
	}

	/** The HTTP status, or -1 before a response arrived. */
	public int getResponseCode() {
		return responseCode;
	}

	/** The number of response header fields (the status line not counted). */
	public int getHeaderLength() {
		if (responseHeaders == null) {
			return 0;
		}
		int count = 0;
		for (String key : responseHeaders.keySet()) {
			if (key != null) {
				count++;
			}
		}
		return count;
	}
}
