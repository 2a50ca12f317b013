/*
 * Singleton that wraps a game view in a DefaultViewAdapter and forwards pause state and scale
 * queries to it. init must run first; until it succeeds, view stays null and every other method
 * does nothing or returns a default. setPaused stores the flag and posts the adapter call to the
 * Handler given to init.
 */
package com.galsanix.vividruntime.launcher.bridge;

import android.os.Handler;
import android.view.View;

import com.norratro.utils.common.AppLog;

/**
 * 
 * 相互通信
 */
public final class ViewBridge {
	private static ViewBridge instance = new ViewBridge();

	boolean paused = false;
	private Handler handler = null;
	ViewAdapter view = null;

	private ViewBridge() {
		handler = null;
		view = null;
	}

	public static ViewBridge getInstance() {
		return instance;
	}

	//
	// 初始化接口
	//
	public final void init(View gameView, Handler viewHandler) {
		view = new DefaultViewAdapter(gameView);
		handler = viewHandler;
		// If the adapter fails to initialize, the bridge falls back to the uninitialized state, so
		// getState reports 0.
		if (!view.initialize()) {
			view = null;
		}
		AppLog.info("init interface:" + view);
	}

	//
	// 设置情况
	//
	public final void setPaused(boolean pause) {
		if (view != null) {
			paused = pause;
			handler.post(new Runnable() {
				public void run() {

					view.setPaused(paused);
				}
			});
		}
	}

	//
	// 获取情况
	//
	public final int getState() {
		return view == null ? 0 : 1;
	}

	//
	// 去除
	//
	public final void shutdown(boolean delay) {
		if (view != null) {
			if (delay) {
				try {
					// The optional 500 ms wait ignores any interruption and then unpauses the
					// adapter on the calling thread.
					Thread.sleep(500);
				} catch (Exception e) {
				
				}
			}
			view.setPaused(false);
		}
	}

	public final float getScale() {
		return view != null ? view.getScale() : 1.0f;
	}

	//
	// 画面更新
	//
	public final void refresh() {
		if (view != null) {

			// Re-applies the last stored pause flag directly on the calling thread rather than
			// through the handler.
			view.setPaused(paused);
		}
	}
}
