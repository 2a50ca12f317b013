/*
 * Runtime event callbacks for the launcher activity, mostly passed straight on to Launcher: pause
 * state, game finish, market launch, init-view clearing and finish. onStartContentView does the
 * main work. It builds the ExtensionManager from LaunchConfig and gives it whichever optional
 * views RuntimeGameViewManager holds. It passes the game surface and the launcher handler to
 * ViewBridge and shows the layout. For non-game apps it may then bind ForegroundService. The views
 * are read from RuntimeGameViewManager, so they must be stored there before this callback for the
 * extensions to get them.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.galsanix.vividruntime.launcher.bridge.ViewBridge;
import com.galsanix.vividruntime.launcher.extension.ExtensionManager;
import com.norratro.adview.admob.AdMobView;
import com.norratro.adview.mobclix.AdSense;
import com.norratro.core.AppSettings;
import com.norratro.utils.common.AppLog;

final class LauncherListener implements RuntimeEventListener {
	final Launcher launcher;

	LauncherListener(Launcher launcher) {
		this.launcher = launcher;
	}

	@Override
	public boolean isPaused() {
		AppLog.debug("OnIsPause Listener");
		return launcher.paused;
	}

	@Override
	public void onGameFinish() {
		AppLog.debug("OnGameFinish Listener");
		launcher.quitRuntime();
	}

	@Override
	public void onLaunchMarket(String url) {
		launcher.launchMarket(url);
	}

	@Override
	public void onStartContentView(View layout) {
		AppLog.debug("OnStartContentView Listener");
		GameSurfaceView surfaceView = null;
		try {
		    // The surface slot is cast to GameSurfaceView; a different type throws into the catch
		    // below, which skips the extension and service setup.
		    surfaceView = (GameSurfaceView)RuntimeGameViewManager.getInstance().getView(ViewType.VIEW_TYPE_GAME_SURFACE_VIEW.ordinal());
		    
            // エクステンションの初期化
			launcher.extensionManager = new ExtensionManager(launcher,
					launcher,
					layout,
			        LaunchConfig.getInstance().isGameApp());
            launcher.extensionManager.setExtData(LaunchConfig.getInstance().getAppId(), LaunchConfig.getInstance().getExtData());
            launcher.extensionManager.setCookieURL(LaunchConfig.getInstance().getCookieUrl());
            launcher.extensionManager.setOrientation(LaunchConfig.getInstance().getOrientation());

            // Each optional view is passed on only when its slot is filled; an empty slot leaves
            // that setter uncalled.
            if (RuntimeGameViewManager.getInstance().getView(ViewType.VIEW_TYPE_ADD_JACKET_VIEW.ordinal()) !=  null) {
                launcher.extensionManager.setJacketView((Jacket)RuntimeGameViewManager.getInstance().
                		getView(ViewType.VIEW_TYPE_ADD_JACKET_VIEW.ordinal()));
            }

            if (RuntimeGameViewManager.getInstance().getView(ViewType.VIEW_TYPE_ADD_AVATAR_VIEW.ordinal()) !=  null) {
            	launcher.extensionManager.setAvatarView((AvatarWebView)RuntimeGameViewManager.getInstance().
            			getView(ViewType.VIEW_TYPE_ADD_AVATAR_VIEW.ordinal()));
            }
 
            if (RuntimeGameViewManager.getInstance().getView(ViewType.VIEW_TYPE_ADD_ADSENSE.ordinal()) !=  null) {
	            launcher.extensionManager.setAdSenseView(
	            		(AdSense)RuntimeGameViewManager.getInstance().
	            		getView(ViewType.VIEW_TYPE_ADD_ADSENSE.ordinal()));
            }

            if (RuntimeGameViewManager.getInstance().getView(ViewType.VIEW_TYPE_ADD_ADMOB.ordinal()) !=  null) {
	            launcher.extensionManager.setAdMobView(
	            		(AdMobView)RuntimeGameViewManager.getInstance().
	            		getView(ViewType.VIEW_TYPE_ADD_ADMOB.ordinal()));
            }

            if (AppSettings.getInstance().isSurfaceSetupEnabled()) {
                surfaceView.setup();
            }
            
            // サーフェスビューとハンドラをBridge側へ渡す
            ViewBridge.getInstance().init(surfaceView, launcher.handler);
			
			launcher.setContentView(layout);
		} catch (final Exception ex) {
			AppLog.error("OnStartContentView error e:" + ex.toString());
			// On failure the layout is still shown, and the method returns before the service
			// step.
			launcher.setContentView(layout);
			return;
		}
        
		// Binding happens only for non-game apps with the foreground-service setting on. The
		// intent carries the title and app id as extras. BIND_AUTO_CREATE creates the service if
		// it is not running. Any failure in this block is ignored.
		try {
			// GameAppではService起動しない
			if (!LaunchConfig.getInstance().isGameApp()
	                && AppSettings.getInstance().isForegroundServiceEnabled()) {
	            // Service 起動
	            final Intent serviceIntent = new Intent("com.norratro.FOREGROUND");
	            serviceIntent.setClass(launcher, 
	                    ForegroundService.class);
	            serviceIntent.putExtra("title", 
	            		LaunchConfig.getInstance().getTitle());
	            serviceIntent.putExtra("appid", 
	            		LaunchConfig.getInstance().getAppId());
	            launcher.bindService(serviceIntent, launcher.serviceConnection, 
	                    Context.BIND_AUTO_CREATE);
	        }
		}
		catch (final Exception ex) {
			
		}
        
        launcher.setContentView(layout);
	}
	
	@Override
	public void onClearInitView() {
		AppLog.debug("OnClearInitView Listener");
		// Only the init-view slot is cleared; all other stored views stay.
		RuntimeGameViewManager.getInstance().clearInitView();
	}
	
	@Override
	public void onFinish() {
		AppLog.debug("OnFinish Listener");
		// Unlike the dialog exit handlers, this finishes the activity without killing the process.
		launcher.finishActivity();
	}
	
}
