/*
 * Wraps the utils HttpClient and forwards each call to it one for one. A non-zero ptr attaches the
 * runtime context and an HttpListener built on this object. A zero ptr leaves both unset, so a
 * caller such as commonGetUserNumber must call setContext itself. The multipart boundary methods
 * never reach the client.
 */
package com.galsanix.vividruntime.launcher.extension;

import android.content.Context;

/**
 * HTTPクラス.
 */
public final class MyHttp extends AbstractMyExtension {

	/**
	 * HTTPクライアントクラス.
	 */
	com.norratro.utils.device.HttpClient httpClient = null;
	
	/**
	 * コンストラクタ.
	 * 
	 * @param ptr
	 *            ユーザーデータ
	 */
	public MyHttp(int ptr) {
		// No ExtensionManager is passed to the base class.
		super(null);
		httpClient = new com.norratro.utils.device.HttpClient(ptr);
	    // With ptr 0, no context or listener is attached here.
	    if (ptr != 0) {
			httpClient.setContext(com.galsanix.vividruntime.launcher.Runtime.getContext());
			httpClient.setListener(new HttpListener(this));
	    }
	}

	public final int connect() {
		return httpClient.connect();
	}

	/**
	 * ラン.
	 */
	public final void connectRun() {
		// Runs the request on the calling thread; commonGetUserNumber reads the response code
		// right after this returns.
		httpClient.run();
	}

	/**
	 * 破棄.
	 * 
	 * @return 成否
	 */
	public final int destroy() {
		return httpClient.destroy();
	}

	/**
	 * ボディデータの取得するかどうかをチェック.
	 * 
	 * @return 成否
	 */
	public final int checkBody() {
		return httpClient.checkBody();
	}

	public final byte[] getBody() {
		return httpClient.getBody();
	}

	/**
	 * ローカルボディデータの取得.
	 * 
	 * @return データ
	 */
	public final byte[] getBodyLocal() {
		return httpClient.getBodyLocal();
	}

	/**
	 * ボディデータのサイズを取得する.
	 * 
	 * @return データサイズ
	 */
	public final int getBodyDataSize() {
		return httpClient.getBodyDataSize();
	}

	/**
	 * ボディデータの次のインデックスを取得する.
	 * 
	 * @return 成否
	 */
	public final int getNextBody() {
		return httpClient.getNextBody();
	}


	public final String getHeader(String param) {
		return httpClient.getHeader(param);
	}

	public final int getResponseCode() {
		return httpClient.getResponseCode();
	}
	
	public final int getHeaderLength() {
		return httpClient.getHeaderLength();
	}

	public final void setContext(Context context) {
		httpClient.setContext(context);
	}
	
	public final void setNormalLog(boolean on) {
		httpClient.setNormalLog(on);
	}
	
	public final void setTimeout(int connectTimeout, int readTimeout) {
		httpClient.setTimeout(connectTimeout, readTimeout);
	}
	
	public final void setExpiredCookie(boolean on) {
		// Intentionally does nothing.
	}
	
	public final int init(String url, int v1, int method, int flags) {
		// v1 is dropped; url, method and flags are forwarded.
		return httpClient.init(url, method, flags);
	}
	
	public final int addHeader(String header) {
		return httpClient.addHeader(header);
	}
	
	public final int SetPostKey(String postKey) {
		return httpClient.setPostKey(postKey);
	}
	
	public final int SetPostValue(String postValue) {
		return httpClient.setPostValue(postValue);
	}
	
	public final int setUserPtr(int ptr) {
		return httpClient.setUserPtr(ptr);
	}
	
	public final int setBoundaryBegin() {
		// Each of the five boundary setters returns -31 and leaves the client untouched.
		return -31;
	}
	
	public final int setBoundaryHeader(String header) {
		return -31;
	}
	
	public final int setBoundaryFile(String file) {
		return -31;
	}
	
	public final int setBoundaryBuffer(byte[] buffer, int b) {
		return -31;
	}
	
	public final int setBoundaryEnd() {
		return -31;
	}
}
