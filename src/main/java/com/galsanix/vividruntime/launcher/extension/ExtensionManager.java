/*
 * Creates one instance of each extension listed in the Extensions enum by reflection, then
 * broadcasts lifecycle, focus, configuration and activity-result events to all of them in creation
 * order. It also holds the shared context, activity, view, market flag, app ID, root directory and
 * cookie URL that extensions read back through AbstractMyExtension. The constructor stores the
 * context, activity, view and market flag before init, so extension constructors can already read
 * them, then hands itself to Runtime.ExtensionInit. The view setters route ad, jacket and avatar
 * views to specific extensions found by name.
 */
package com.galsanix.vividruntime.launcher.extension;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.galsanix.vividruntime.launcher.AvatarWebView;
import com.galsanix.vividruntime.launcher.Jacket;
import com.galsanix.vividruntime.launcher.Runtime;
import com.norratro.adview.admob.AdMobView;
import com.norratro.adview.mobclix.AdSense;
import com.norratro.utils.common.AppLog;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.Vector;

/**
 * 扩展管理器
 * 
 */
public class ExtensionManager {

	// 停止flg
	private boolean stopped = false;

	// 数据初始化设定
	private String appId = "";
	/**
	 * rootDir, appId and cookieUrl stay empty strings until setExtData or setCookieURL is called.
	 */
	private String rootDir = "";
	private String cookieUrl = "";
	private Activity activity;
	private Context context;
	private View view;

	private boolean marketMode;

	// 扩展类
	private Vector extensions = new Vector();

	public ExtensionManager(Activity activity, Context context, View view,
			boolean marketMode) {

		this.activity = activity;
		this.context = context;
		this.view = view;
		this.marketMode = marketMode;

		this.init();

		AppLog.info("ExtensionManager init");
		// Runs after init, so the extension list is already filled when the manager is passed to
		// Runtime.
		Runtime.ExtensionInit(this);
	}

		
	@SuppressWarnings("unchecked")
	private void init() {
		// コンストラクタ取得用パラメータ宣言
		Class[] constructorParams = new Class[] { getClass() };
		Class<? extends MyExtensionInterface> cls = null;
		Constructor<? extends MyExtensionInterface> constructor = null;
		MyExtensionInterface instance = null;
		// Each enum constant's name is loaded as a class in this class's package, e.g.
		// Extensions.MyAvatar loads MyAvatar; it needs a public constructor taking exactly an
		// ExtensionManager.
		for (Extensions ext : Extensions.values()) {
			try {
				String name = getClass().getPackage().getName() + "." + ext.toString();
				cls = (Class)Class.forName(name);
				AppLog.info("Create instance:" + name);
				constructor = cls.getConstructor(constructorParams);
				instance = constructor
						.newInstance(new Object[] { this });
				extensions.add(instance);
			} catch (Exception ex) {
				// Any failure, such as a missing class, no matching constructor or a throwing
				// constructor, is logged and that extension is skipped, so the list may hold fewer
				// entries than the enum.
				AppLog.info("init",ex);
			}
		}

	}

	/**
	 * 設定値更新
	 */
	public void configurationChanged() {
		Iterator it = extensions.iterator();
		while (it.hasNext()) {
			((MyExtensionInterface) it.next()).configurationChanged();
		}
	}

	/**
	 * 画面の方向指定
	 */
	public void setOrientation(String orientation) {
		Iterator it = extensions.iterator();
		while (it.hasNext()) {
			((MyExtensionInterface) it.next()).setOrientation(orientation);
		}
	}

	/**
	 * 停止
	 */
	public void stop() {
		// The stopped flag makes stop run its broadcast only once; pause, resume and the other
		// broadcasts have no such guard.
		if (!stopped) {
			AppLog.info("stop");
			stopped = true;

			Iterator it = extensions.iterator();
			while (it.hasNext()) {
				((MyExtensionInterface) it.next()).stop();
			}
		}
	}

	//
	// 暂停 
	//
	public void pause() {
		Iterator it = extensions.iterator();
		while (it.hasNext()) {
			((MyExtensionInterface) it.next()).pause();
		}
	}

	//
	// 继续 
	//
	public void resume() {
		Iterator it = extensions.iterator();
		while (it.hasNext()) {
			((MyExtensionInterface) it.next()).resume();
		}
	}

	/**
	 * runtime停止前処理
	 */
	public void runtime_stop() {
		Iterator it = extensions.iterator();
		while (it.hasNext()) {
			((MyExtensionInterface) it.next()).runtime_stop();
		}

		// After every extension's runtime_stop hook, market mode also stops the download service
		// of the MyDeviceUtil extension if it was created.
		if (marketMode == true) {

			// 取得
			MyExtensionInterface extension = getExtensonByName(Extensions.MyDeviceUtil
					.toString());

			if (extension != null) {

				((MyDeviceUtil) extension).stopDLService();
			}
		}
	}

	public void focusChange(boolean focus) {
		Iterator it = extensions.iterator();
		while (it.hasNext()) {
			((MyExtensionInterface) it.next()).focusChange(focus);
		}
	}

	public void focusChanged(boolean focus) {
		Iterator it = extensions.iterator();
		while (it.hasNext()) {
			((MyExtensionInterface) it.next()).focusChanged(focus);
		}
	}

	//
	// 结果处理
	//
	public void extActivityResult(int requestCode, int resultCode, Intent data) {
		Iterator it = extensions.iterator();
		while (it.hasNext()) {
			((MyExtensionInterface) it.next()).extActivityResult(requestCode,
					resultCode, data);
		}
	}

	// ////////////////////////////////////////////////////////////////////////////
	//
	// 子类获取用
	//
	// ////////////////////////////////////////////////////////////////////////////
	
	//
	// 广告相关
	//
	public void setAdMobView(AdMobView adMobView) {

		// Ad and jacket views all go to the MyGgee extension through SetLocalView; if that
		// extension was not created, the view is dropped without notice.
		MyExtensionInterface extension = getExtensonByName(Extensions.MyGgee
				.toString());

		if (extension != null) {

			extension.SetLocalView(adMobView);
		}
	}
	
	//
	// 广告相关
	//
	public void setAdSenseView(AdSense adSenseView) {

		MyExtensionInterface extension = getExtensonByName(Extensions.MyGgee
				.toString());

		if (extension != null) {

			extension.SetLocalView(adSenseView);
		}
	}

	//
	// jacket相关
	//
	public void setJacketView(Jacket jacket) {
		MyExtensionInterface extension = getExtensonByName(Extensions.MyGgee
				.toString());

		if (extension != null) {

			extension.SetLocalView(jacket);
		}
	}

	//
	// 得到avatarwebview
	//
	public void setAvatarView(AvatarWebView avatarView) {

		// MyAvatar casts the view to AvatarWebView and keeps it as the web view its JavaScript
		// objects use.
		MyExtensionInterface extension = getExtensonByName(Extensions.MyAvatar
				.toString());

		if (extension != null) {

			extension.SetLocalView(avatarView);
		}
	}

	//
	// 名指定
	//
	public MyExtensionInterface getExtensonByName(String extensionName) {
		if (extensionName == null) {
			// A null name is rejected with an explicit exception before any comparison.
			throw new NullPointerException();
		}

		MyExtensionInterface extension = null;

		Iterator it = extensions.iterator();
		while (it.hasNext()) {

			extension = (MyExtensionInterface) it.next();
			// Returns the first extension in creation order whose name matches exactly; since
			// names default to the simple class name, callers here pass the enum constant's
			// toString as the key.
			if (extensionName.equals(extension.getExtensionName())) {
				return extension;
			}
		}

		return null;
	}

	//
	// 数据设置用
	//
	public void setExtData(String appID, String dir) {
		appId = appID;
		rootDir = dir;
	}

	//
	// cookie
	//
	public void setCookieURL(String cookieURL) {
		cookieUrl = cookieURL;
	}

	//
	// 获取根路径
	//
	protected String getRootDir() {
		return rootDir;
	}

	//
	// 获取应用ID
	//
	protected String getAppID() {
		return appId;
	}

	protected String getCookieURL() {
		return cookieUrl;
	}

	/**
	 * Becomes true once stop has run and is never reset.
	 */
	protected boolean isStopped() {
		return stopped;
	}

	protected boolean isMarketMode() {
		return marketMode;
	}

	protected Context getContext() {
		return context;
	}

	protected View getView() {
		return view;
	}

	protected Activity getActivity() {
		return activity;
	}

}
