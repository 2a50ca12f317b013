/*
 * Object exposed to JavaScript in an avatar web tab and bound to one tab type; it relays page
 * calls into the runtime through Runtime.AvatarJavaScript and opens browser, app, store or game
 * launches. proxy drops every call while the tab is inactive and lets "tabTouched" through only
 * once per tab, using flags held by the avatar's web view. Only the image-capture and wearing-item
 * functions return data; every other call returns an empty string.
 */
package com.galsanix.vividruntime.launcher.extension;

import android.content.Intent;
import android.net.Uri;

import com.galsanix.vividruntime.launcher.Runtime;
import com.norratro.utils.common.AppLog;
import com.norratro.utils.noProguardInterface;

import java.io.UnsupportedEncodingException;

class AvatarJSObj implements noProguardInterface {

	final MyAvatar avatar;
	final int type;

	AvatarJSObj(MyAvatar avatar, int type) {
		this.avatar = avatar;
		this.type = type;
	}

	// JS调用游戏推出
	public String proxy(String func, String param) {

		AppLog.debug("func:" + func + "  val:" + param);

		String base64Data = "";

		// An inactive tab returns the empty string without reaching the runtime.
		if (avatar.webView.isTabActive(type) == false) {

			return base64Data;
		}

		// The first tabTouched call marks the tab below and goes on to the runtime; later ones
		// return early because isTabTouched is then true.
		if (func.equals("tabTouched") == true) {

			if (avatar.webView.isTabTouched(type) == true) {

				return base64Data;
			}
		}

		if (func.equals("tabTouched") == true) {

			avatar.webView.markTabTouched(type);
		}

		// //////////////////////////////////////////
		// 传递数据
		byte[] buf = new byte[1048576];
		// The runtime writes its reply into buf and returns the byte count; buf is sized at
		// 1048576 bytes.
		int bytes = Runtime.AvatarJavaScript(type, func, param, buf);
		// //////////////////////////////////////////

		AppLog.debug("return size:" + bytes);

		// 画像情报，透过
		if (func.equals("getCaptureImage") == true && bytes > 0) {
			try {

				// ISO-8859-1 maps each byte to exactly one char, so the bytes come back unchanged,
				// e.g. 3 bytes give a 3-char string; a count of zero or less skips this and leaves
				// the empty string.
				base64Data = new String(buf, 0, bytes, "ISO-8859-1");

			} catch (UnsupportedEncodingException e) {

			}

			AppLog.debug("BASE64DATA:" + base64Data);

		}

		// 图标情报，透过
		if (func.equals("getWearingItemList") == true && bytes > 0) {
			try {

				base64Data = new String(buf, 0, bytes, "ISO-8859-1");

			} catch (UnsupportedEncodingException e) {
			}

			AppLog.debug("BASE64DATA:" + base64Data);

		}

		return base64Data;

	}

	// reload开始
	public void reloadStart() {

		avatar.webView.reloadStart(type);
	}

	// 关闭
	public void close() {

		byte[] buf = new byte[1048576];
		// Tells the runtime to close this tab type; the reply buffer is required by the call but
		// its contents and the count are ignored.
		Runtime.AvatarJavaScript(type, "close", "", buf);

	}

	// 常规外部flash连接
	public void avatar_browserLaunch(String uri_name) {

		AppLog.debug("avatar_browserLaunch uri_name:" + uri_name);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri_name));

		try {
			avatar.getContext().startActivity(intent);
		} catch (Exception e) {

			AppLog.error("avatar_browserLaunch url:" + uri_name);

		}

	}

	// 其他游戏连接
	public void avatar_launchApp(String packageName, String url)

	{
		AppLog.debug("avatar_launchApp name:" + packageName + " url:" + url);
		try {
			// packageName is split as "package/activity", e.g. "a.b/a.b.Main"; a value with no
			// slash throws on splitted[1] and falls through to the browser fallback below.
			String[] splitted = packageName.split("/");
			final Intent intent = new Intent();
			intent.setClassName(splitted[0], splitted[1]);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			avatar.getContext().startActivity(intent);

		} catch (Exception e) {
			// インストールされていなければ購入画面を開く
			final Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));

			// Any failure of the explicit launch, not only a missing app, opens url with
			// ACTION_VIEW instead.
			try {
				avatar.getContext().startActivity(intent);
			} catch (Exception e2) {
				AppLog.error("avatar_browserLaunch url:" + url);
			}
		}
	}

	// 商店连接
	public void avatar_storeLaunch(String uri_name) {
		AppLog.debug("avatar_storeLaunch appid:" + uri_name);

		// uri_name is passed through unchanged as the app id.
		Runtime.launchMarket(uri_name);

	}

	// 游戏连接
	public void avatar_launchGameByID(String appid) {

		AppLog.debug("avatar_launchGameByID appid:" + appid);

		Runtime.launchRuntime(appid);

	}
}
