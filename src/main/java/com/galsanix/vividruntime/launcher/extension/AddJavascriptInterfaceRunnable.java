package com.galsanix.vividruntime.launcher.extension;

/**
 * Posted by MyAvatar.webViewAddJavascriptInterface: registers an AvatarJSObj for the tab under the
 * given name in the tab's WebView.
 */
final class AddJavascriptInterfaceRunnable implements Runnable {
	final MyAvatar avatar;
	final int tabId;
	final String name;

	AddJavascriptInterfaceRunnable(MyAvatar avatar, int tabId, String name) {
		this.avatar = avatar;
		this.tabId = tabId;
		this.name = name;
	}

	@Override
	public final void run() {
		if (avatar.webView != null) {
			avatar.webView.addJavascriptInterface(tabId, new AvatarJSObj(avatar, tabId), name);
		}
	}
}
