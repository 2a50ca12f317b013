/*
 * Base class for the extensions ExtensionManager builds: it keeps the manager given to its
 * constructor and exposes that manager's app ID, root directory, cookie URL, market flag, context,
 * activity and view to subclasses by delegation. Most lifecycle and event hooks only write a debug
 * log, and the focus hooks do nothing, so a subclass overrides just the hooks it needs. The
 * extension name is the concrete class's simple name, which is the key
 * ExtensionManager.getExtensonByName matches.
 */
package com.galsanix.vividruntime.launcher.extension;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.norratro.utils.common.AppLog;

/**
 * 
## 抽象扩展模块 
 */
public abstract class AbstractMyExtension implements MyExtensionInterface {

	//
	// 数据定义
	//
	private ExtensionManager manager;
	protected String extensionName = "";

	//
	// 构造函数
	//
	public AbstractMyExtension(ExtensionManager manager) {
		this.manager = manager;
		// getClass() yields the runtime subclass, so a MyAvatar instance is named "MyAvatar";
		// renaming a subclass changes the key it is looked up by.
		extensionName = this.getClass().getSimpleName();
	}

	//
	// 获取根路径
	//
	protected String getRootDir() {
		// Read from the manager at call time, so these return whatever setExtData or setCookieURL
		// stored last, and empty strings before either is called.
		return manager.getRootDir();
	}

	//
	// 获取应用ID
	//
	protected String getAppID() {
		return manager.getAppID();
	}

	//
	// 获取Cookie路径
	//
	protected String getCookieURL() {
		return manager.getCookieURL();
	}

	protected boolean isMarketMode() {
		return manager.isMarketMode();
	}

	//
	// 获取context
	//
	protected Context getContext() {
		return manager.getContext();
	}

	//
	// 获取activity
	//
	protected Activity getActivity() {
		return manager.getActivity();
	}

	//
	// 获取View
	//
	protected View getView() {
		return manager.getView();
	}

	/**
	 * 更新
	 */
	public void configurationChanged() {
		AppLog.debug("call configurationChanged");
	}

	/**
	 * 设置方向
	 */
	public void setOrientation(String orientation) {
		AppLog.debug("call setOrientation");
	}

	@Override
	public String getExtensionName() {
		return extensionName;
	}

	/**
	 * 设置BOOL
	 */
	public void setExtraBoolean(int id, boolean value) {
		AppLog.debug("call setExtraBoolean");
	}
	
	/**
	 * 设置String
	 */
	public void setExtraString(int id, String value) {
		AppLog.debug("call setExtraString");
	}
	
	/**
	 * 焦点
	 */
	public void focusChanged(boolean focus) {

	}
	
	/**
	 * ExtensionManager dispatches focusChange and focusChanged separately, so a subclass must
	 * override the one matching the caller it reacts to.
	 */
	public void focusChange(boolean focus) {

	}
	
	/**
	 * 停止
	 */
	public void stop() {
		AppLog.debug("call stop");
	}

	//
	// 暂停
	//
	public void pause() {
		AppLog.debug("call pause");
	}

	//
	// 继续
	//
	public void resume() {
		AppLog.debug("call resume");
	}

	/**
	 * runtime_stop前に実行する処理
	 */
	public void runtime_stop() {
		AppLog.debug("call runtime stop");
	}

	//
	// 结果
	//
	public void extActivityResult(int requestCode, int resultCode, Intent data) {
		AppLog.debug("call extActivityResult");
	}

	@Override
	public void SetLocalView(View view) {
		AppLog.debug("call setLocalView");

	}
}
