/*
 * Process-wide singleton that holds the runtime's views in an array indexed by ViewType ordinal,
 * plus one ContentListener. An index out of range is logged and ignored by setView, and getView
 * returns null for it. clearInitView empties only the init slot, while clearViews empties every
 * slot and drops the listener.
 */
package com.galsanix.vividruntime.launcher;

import android.view.View;

import com.norratro.utils.common.AppLog;

import java.util.EnumSet;

//ランタイムのViewを保持するマネージャー
public final class RuntimeGameViewManager {
	// memb
    private static RuntimeGameViewManager instance;
    private View[] views;
    private ContentListener contentListener;

    
    static {
       // The instance is created in the static initializer, so getInstance never returns null.
       RuntimeGameViewManager.instance = new RuntimeGameViewManager();
    }
    
    // ctor.
    private RuntimeGameViewManager() {
        AppLog.debug("RuntimeGameViewManager");
	    // There is one slot per ViewType constant, 13 of them, so every ordinal is a valid index.
	    int size = EnumSet.allOf(ViewType.class).size();
    	AppLog.debug("size:" + size);
        views = new View[size];
	}
    
    static public RuntimeGameViewManager getInstance() {
        return RuntimeGameViewManager.instance;
    }
    
    // 特定のViewの取得
    public final View getView(final int n) {
        View view = null;
    	try {
    		// For example, getView(13) or a negative index throws, the error is logged, and null
    		// is returned.
    		view = views[n];
    	} catch (final Exception ex) {
    		AppLog.error("getView error type:" + n);
    	}
    	return view;
    }
    
    // 特定のViewのセット
    public final void setView(final int n, final View view) {
    	try {
    		views[n] = view;
    	} catch (final Exception ex) {
    		AppLog.error("setView error type:" + n);
    	}
    }
    
    public final void setContentListener(final ContentListener contentListener) {
        this.contentListener = contentListener;
    }
    
    public final ContentListener getContentListener() {
    	return this.contentListener;
    }
    
    // 初期画面表示Viewのクリア
    public final void clearInitView() {
    	try {
    		views[ViewType.VIEW_TYPE_INIT_VIEW.ordinal()] = null;
    	} catch (final Exception ex) {
    		AppLog.error("clearView error type:" + 0);
    	}
    }
    
    // Viewのクリア
    public final void clearViews() {
    	try {
    		for ( int n = 0 ; n < views.length ; n++ ) {
        		views[n] = null;
        	}
    		contentListener = null;
    	} catch (final Exception ex) {
    	}
    }
    
}
