/*
 * Hosts one game run: onCreate reads LaunchConfig from the intent, picks the orientation, stacks
 * the game views, registers them with RuntimeGameViewManager, hands the root directory to
 * LaunchGameManager, initialises Runtime with a LauncherListener and queues message 2 carrying the
 * app id. Lifecycle, focus, configuration and activity-result callbacks go on to the extension
 * manager, when there is one, and to ViewBridge. Shutdown goes through stopRuntime, which both
 * finishActivity and onDestroy call and a flag keeps to a single run. A later launch intent
 * restarts nothing; it is only stored for the next start.
 */
package com.galsanix.vividruntime.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galsanix.vividruntime.game.GameMenuLauncher;
import com.galsanix.vividruntime.launcher.bridge.ViewBridge;
import com.galsanix.vividruntime.launcher.extension.ExtensionManager;
import com.galsanix.vividruntime.launcher.extension.MyGgee;
import com.norratro.adview.admob.AdMobView;
import com.norratro.adview.mobclix.AdSense;
import com.norratro.utils.common.AppLog;
import com.norratro.utils.common.DialogStyler;
import com.norratro.utils.device.ServiceQuery;

import java.util.Timer;

/**
 * Runs one game in the runtime. It builds the game's views (the splash over the game surface and the
 * optional views the extensions show), registers them for the runtime, and asks its handler to start
 * the game (message 2). The runtime answers through LauncherListener.
 */
public class Launcher extends Activity {
	/** takes the game surface's touches */
	public static TouchInputHandler inputHandler = new TouchInputHandler();

	/**
	 * Set at the start of onDestroy and never cleared; package-private so other classes of the
	 * package can read it.
	 */
	boolean destroyed = false;
	/**
	 * Mirrors onPause and onResume, alongside the paused state handed to ViewBridge.
	 */
	boolean paused = false;
	LaunchGameManager launchManager;
	/** a launch that arrived while this one runs; its arguments go to the next start */
	Intent pendingIntent = null;
	/**
	 * Never assigned in this class; every use checks it for null, so the extension callbacks are
	 * skipped while it stays null.
	 */
	ExtensionManager extensionManager = null;
	Handler handler;
	ServiceConnection serviceConnection;

	private LauncherListener listener;
	private LoadingSplashView splash;
	private ResourceCheckView resourceCheckView = null;
	/**
	 * Guards stopRuntime, since finishActivity and onDestroy can both reach it during one
	 * shutdown.
	 */
	private boolean runtimeStopped = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppLog.debug("Launcher onCreate:" + getIntent());
		ServiceQuery.initQuery(this);

		// The handler is made before the views because the splash is given it below, and the
		// message that starts the game goes through it.
		handler = new LauncherHandler(this);
		listener = new LauncherListener(this);
		serviceConnection = new EmptyServiceConnection(this);

		LaunchConfig config = LaunchConfig.getInstance();
		// Must run before the orientation is chosen and before launchManager.setup, which both
		// read what load stored.
		config.load(this, getIntent());
		// Only the exact string "landscape" gives landscape; the "portrait" default and any other
		// value give portrait.
		setRequestedOrientation("landscape".equals(config.getOrientation())
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		GameMenuLauncher.getInstance().setActivity(this);

		// the game's views: the splash over the surface, then the progress, jacket, avatar and banner
		// views (hidden until the game shows them); the layout's own colour is the game's background
		FrameLayout gameLayout = new FrameLayout(this);
		GameSurfaceView surfaceView = new GameSurfaceView(this);
		RelativeLayout progressLayout = new RelativeLayout(this);
		ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		Jacket jacket = new Jacket(this);
		AvatarWebView avatar = new AvatarWebView(this);
		AdSense adSense = new AdSense(this);
		AdMobView adMob = new AdMobView(this);
		splash = new LoadingSplashView(this, handler);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The splash is sized to the full display in pixels, not to its later layout size.
		splash.setViewSize(metrics.widthPixels, metrics.heightPixels);
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		barParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressLayout.addView(progressBar, barParams);
		progressLayout.setVisibility(View.INVISIBLE);
		adSense.setVisibility(View.GONE);
		adMob.setVisibility(View.GONE);
		// A 50 dp banner: density 2.0 gives 100 px, and density 1.5 gives 75; the cast truncates
		// any fraction.
		int bannerHeight = (int) (50 * metrics.density);
		// FrameLayout draws later children on top, so the order below puts the surface at the
		// bottom and the two banners, pinned to the bottom edge, uppermost.
		gameLayout.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		gameLayout.addView(splash, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		gameLayout.addView(progressLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		gameLayout.addView(jacket, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		gameLayout.addView(avatar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		gameLayout.addView(adSense, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight, Gravity.BOTTOM));
		gameLayout.addView(adMob, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight, Gravity.BOTTOM));
		MyGgee.setProgress(progressLayout, progressBar);
		View layout = gameLayout;
		// With the resource check on, the ResourceCheckView wraps gameLayout and becomes the
		// content view; otherwise gameLayout is the content view itself.
		if (LauncherConfig.getInstance().isResourceCheck()) {
			resourceCheckView = new ResourceCheckView(this, gameLayout);
			layout = resourceCheckView;
		}

		RuntimeGameViewManager views = RuntimeGameViewManager.getInstance();
		// The view manager is a shared instance, so it is cleared before this activity's views are
		// registered.
		views.clearViews();
		views.setView(ViewType.VIEW_TYPE_INIT_VIEW.ordinal(), splash);
		views.setView(ViewType.VIEW_TYPE_GAME_LAYOUT_VIEW.ordinal(), layout);
		views.setView(ViewType.VIEW_TYPE_GAME_SURFACE_VIEW.ordinal(), surfaceView);
		views.setView(ViewType.VIEW_TYPE_GAME_PROGRESS_VIEW.ordinal(), progressLayout);
		// The background view stays gameLayout even when the layout view is the resource check
		// wrapper.
		views.setView(ViewType.VIEW_TYPE_GAME_BG_VIEW.ordinal(), gameLayout);
		views.setView(ViewType.VIEW_TYPE_ADD_AVATAR_VIEW.ordinal(), avatar);
		views.setView(ViewType.VIEW_TYPE_ADD_JACKET_VIEW.ordinal(), jacket);
		views.setView(ViewType.VIEW_TYPE_ADD_ADSENSE.ordinal(), adSense);
		views.setView(ViewType.VIEW_TYPE_ADD_ADMOB.ordinal(), adMob);
		// Registered even when null, which happens whenever the resource check is off.
		views.setView(ViewType.VIEW_TYPE_ADD_RESCHK_VIEW.ordinal(), resourceCheckView);
		setContentView(layout);

		launchManager = LaunchGameManager.getInstance();
		launchManager.setup(this, config.getExtData());
		// The runtime gets its listener before message 2 is queued, and message 2 carries the app
		// id as its object.
		Runtime.init(this, listener);
		handler.sendMessage(handler.obtainMessage(2, config.getAppId()));
	}

	/** The runtime has started the game: the splash goes. */
	final void onGameStarted() {
		AppLog.debug("onGameStarted");
		// The hide is only scheduled, so the splash may remain visible briefly after the game
		// starts.
		splash.scheduleHide();
	}

	/** The game quit: the activity finishes; a game other than the market app is also ended by timers. */
	final void quitRuntime() {
		AppLog.debug("quitRuntime");
		// The market app is left to the posted finish alone; any other game also gets a daemon
		// timer that finishes the activity at 3 s and kills the process at 6 s.
		if (!LaunchConfig.getInstance().isGameApp()) {
			Timer timer = new Timer(true);
			timer.schedule(new FinishActivityTask(this), 3000);
			timer.schedule(new KillProcessTask(this), 6000);
		}
		// Finishing is posted to the handler instead of being run in this call.
		handler.post(new FinishRunnable(this));
	}

	final void launchMarket(String url) {
		AppLog.debug("launchMarket:" + url);
		// A fresh LaunchMarketManager is built on every call; nothing here keeps it.
		new LaunchMarketManager(this, listener, url).start();
	}

	/** Stops the runtime (the extensions first) and finishes. */
	final void finishActivity() {
		stopRuntime();
		finish();
	}

	private void stopRuntime() {
		// Once set, the flag turns every later call into a no-op, including the one in onDestroy
		// after finishActivity.
		if (runtimeStopped) {
			return;
		}
		runtimeStopped = true;
		// Order: extensions hear runtime_stop before the runtime stops, ViewBridge shuts down
		// next, and the extensions stop last.
		if (extensionManager != null) {
			extensionManager.runtime_stop();
		}
		Runtime.stop();
		ViewBridge.getInstance().shutdown(false);
		if (extensionManager != null) {
			extensionManager.stop();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The running game keeps going; LaunchGameManager.startGame takes its arguments from this
		// intent instead of the original launch.
		pendingIntent = intent;
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		if (extensionManager != null) {
			extensionManager.pause();
		}
		ViewBridge.getInstance().setPaused(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		if (extensionManager != null) {
			extensionManager.resume();
		}
		ViewBridge.getInstance().setPaused(false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (extensionManager != null) {
			// Both extension focus callbacks receive the same flag, focusChange first.
			extensionManager.focusChange(hasFocus);
			extensionManager.focusChanged(hasFocus);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (extensionManager != null) {
			extensionManager.configurationChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (extensionManager != null) {
			extensionManager.extActivityResult(requestCode, resultCode, data);
		}
	}

	/** Back asks whether to quit. */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		DialogStyler.apply(builder);
		builder.setMessage(LauncherStrings.exit_confirm);
		builder.setPositiveButton(LauncherStrings.button_yes, new ExitClickListener(this));
		// The "no" button has no listener, so it only closes the dialog and the game goes on.
		builder.setNegativeButton(LauncherStrings.button_no, null);
		builder.show();
	}

	/** The menu key opens the resource check settings when the check is shown. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU && resourceCheckView != null) {
			// Returning true consumes the menu key, so the default menu handling does not run.
			resourceCheckView.showSettingsDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Marked destroyed before the runtime is stopped.
		destroyed = true;
		stopRuntime();
		// unbindService throws when the connection was never bound; that is swallowed so the rest
		// of onDestroy still runs.
		try {
			unbindService(serviceConnection);
		} catch (Exception e) {
		}
		// Undoes the setActivity(this) done in onCreate.
		GameMenuLauncher.getInstance().setActivity(null);
		super.onDestroy();
	}
}
