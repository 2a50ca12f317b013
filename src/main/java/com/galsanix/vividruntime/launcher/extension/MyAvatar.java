/*
 * Extension that forwards web-tab operations (create, load, show or hide, error page, destroy,
 * JavaScript interface registration) to an AvatarWebView that ExtensionManager.setAvatarView hands
 * it later. Until that view is set, each operation does nothing, and the int-returning ones return
 * -1. AvatarJSObj instances reach into this class's webView field to check and mark tab state.
 */
package com.galsanix.vividruntime.launcher.extension;

import android.os.Handler;
import android.view.View;

import com.galsanix.vividruntime.launcher.AvatarWebView;
import com.norratro.utils.common.AppLog;

/**
 * 
## Avatar连接节目用模块 

### 机能 

- Avatar连接
 */
public class MyAvatar extends AbstractMyExtension {

	// 数据定义
	AvatarWebView webView = null; // webview
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this extension, so
	 * posted work runs on that thread.
	 */
	private final Handler handler = new Handler(); // 句柄

	public MyAvatar(ExtensionManager manager) {
		super(manager);

		AppLog.debug("MyAvatar create");
	}

	@Override
	public void stop() {
		AppLog.debug("MyAvatar stop");
	}

	//
	// 设置Avatar的View
	//
	@Override
	public void SetLocalView(View v) {
		// Any View that is not an AvatarWebView makes this cast throw ClassCastException.
		seAvatarView((AvatarWebView) v);
	}

	//
	// 外部请求，设置Avatar的view
	//
	public void seAvatarView(AvatarWebView view) {
		// Calling toString on the argument makes a null view throw here before webView is
		// assigned.
		AppLog.debug("seAvatarView:" + view.toString());
		this.webView = view;
	}

	// 切换web页面
	public int webViewErrorPage(int tabId, String errorPage, String htmlData) {

		AppLog.debug("webViewErrorPage type:" + tabId + " baseUrl:" + errorPage
				+ " data:" + htmlData);

		int ret = -1;

		if (this.webView == null) {

			return ret;
		}

		// ERROR画面切换
		ret = webView.webViewErrorPage(tabId, "file://" + getRootDir() + "/"
				+ getAppID() + errorPage, htmlData);

		return ret;
	}

	// 设置可视性
	public int webViewSetVisibility(int tabId, int visible) {

		AppLog.debug("webViewSetVisibility type:" + tabId + " visibility:"
				+ visible);

		int ret = -1;

		if (this.webView == null) {

			return ret;
		}

		// 设置可视性
		ret = webView.webViewSetVisibility(tabId, visible);

		return ret;
	}

	// 删除WEB
	public void webViewDestroy(int tabId) {

		AppLog.debug("webViewDestroy type:" + tabId);

		if (this.webView == null) {

			return;
		}

		// 删除WEB
		webView.webViewDestroy(tabId);
	}

	// 生成WEB
	public int webviewCreate(int tabId) {
		int ret = -1;

		AppLog.debug("webviewCreate type:" + tabId);

		if (this.webView == null) {

			AppLog.warn("return NG;");
			return ret;
		}
		// WEB打开
		AppLog.debug("start mView.createView");
		// Creates the view at 0,0 with width and height -1, and reports 0 without checking what
		// createView did.
		webView.createView(tabId, 0, 0, -1, -1);
		ret = 0;
		AppLog.debug("return OK;");

		return ret;
	}

	// 生成WEB
	public int webviewCreate(int tabId, int x, int y, int w, int h) {

		AppLog.debug("webviewCreate type:" + tabId + " x:" + x + " y:" + y + " w:"
				+ w + " h:" + h);

		int ret = -1;

		if (this.webView == null) {

			AppLog.warn("return NG;");
			return ret;
		}

		// WEB打开
		AppLog.debug("start mView.createView");
		// Success is reported as 0 regardless of createView's outcome, as in the overload above.
		webView.createView(tabId, x, y, w, h);
		ret = 0;
		AppLog.debug("return OK;");

		return ret;
	}

	// 注册
	public void webViewAddJavascriptInterface(int tabId, String interfaceName) {

		AppLog.debug("webViewAddJavascriptInterface type:" + tabId
				+ " interfaceName:" + interfaceName);

		if (this.webView == null) {

			return;
		}

		// 通过handler注册JS接口
		handler.post(new AddJavascriptInterfaceRunnable(this, tabId, interfaceName));

	}

	// 画面切换
	public void webViewLoadUrl(int tabId, String htmlpage) {

		AppLog.debug("webViewLoadUrl type:" + tabId + " url:" + htmlpage);

		if (this.webView == null) {

			return;
		}

		// 加载
		webView.webViewLoadUrl(tabId, htmlpage);
	}

	// 错误取得
	public int webViewGetError(int tabId) {
		int ret = -1;

		AppLog.debug("webViewGetError type:" + tabId);

		if (this.webView == null) {

			return ret;
		}

		// Passes the web view's error code for this tab straight through.
		ret = webView.webViewGetError(tabId);

		return ret;
	}

}
