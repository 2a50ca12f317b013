/*
 * Per-game menu screen shown before a game runs, ending in a hand-off to Launcher. onCreate skips
 * the menu and forwards at once when there is no appid, the game is unregistered, or a game was
 * already launched in this process. Otherwise it builds a GameMenu and loads the game's icon. The
 * static launchDirect helpers restart the flow through IntentReceiverActivity and kill this
 * process. onNewIntent handles a request for a different app either by restarting at once or by
 * asking the user to confirm.
 */
package com.galsanix.vividruntime.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;

import com.galsanix.vividruntime.game.GameMenuLauncher;
import com.norratro.core.AppSettings;
import com.norratro.core.DeviceIdProvider;
import com.norratro.utils.common.AppLog;
import com.norratro.utils.common.DialogStyler;
import com.norratro.utils.device.ActivityHelper;
import com.norratro.utils.device.ServiceQuery;

import java.io.File;
import java.io.FileInputStream;

public class GameMenuActivity extends Activity {
    
	/**
	 * Static, so once startGame sets it, every later onCreate in this process goes straight to
	 * Launcher.
	 */
	static boolean gameLaunched = false;
	private String appTitle;
	String appId;
	GameMenu menu = null;
    private Context context = null;
	
    
    public GameMenuActivity() {
    }

    /**
     * If canStart returns false, the launch stops. An exception there, such as a null menu when
     * onCreate forwarded early, is only logged and the launch continues. The incoming intent,
     * extras included, is retargeted to Launcher.
     */
    final void startGame() {
		try {
			MenuCallback callback = new MenuCallback(menu);
			if (!GameMenuLauncher.canStart(menu.activity, menu.activity.appId, callback)) {
				return;
			}
		} catch (Exception e) {
			AppLog.debug("not use mMenu");
		}
        gameLaunched = true;
        Intent intent = getIntent();
        intent.setClassName(getApplicationContext().getPackageName(), Launcher.class.getName());
        startActivity(intent);
        this.finish();
    }

    /**
     * No appid extra is sent, so IntentReceiverActivity uses the market app id and, finding no
     * playtype, opens the menu with arguments {targetAppId, "gototop"}. The process dies right
     * after startActivity.
     */
    static void launchDirectMarket(GameMenuActivity activity, String targetAppId) {
    	try {
    		activity.finish();
    		Intent intent = new Intent(Intent.ACTION_MAIN);
    		intent.setComponent(new ComponentName(activity.getPackageName(), IntentReceiverActivity.class.getName()));
    		intent.putExtra("arguments", new String[]{targetAppId, "gototop"});
    		activity.startActivity(intent);
    		Process.killProcess(Process.myPid());
    	} catch (Exception e) {
    	}
    }

    /**
     * Same path as launchDirectMarket, with an empty id and "signin" as arguments.
     */
    static void launchDirectMarketLogin(GameMenuActivity activity) {
    	try {
    		activity.finish();
    		Intent intent = new Intent(Intent.ACTION_MAIN);
    		intent.setComponent(new ComponentName(activity.getPackageName(), IntentReceiverActivity.class.getName()));
    		intent.putExtra("arguments", new String[]{"", "signin"});
    		activity.startActivity(intent);
    		Process.killProcess(Process.myPid());
    	} catch (Exception e) {
    	}
    }

    /**
     * Starts in place only for the same app with no pending menu arguments. Otherwise playtype
     * "direct" makes IntentReceiverActivity go straight to Launcher, and any menu arguments move
     * into the intent and are cleared from the menu.
     */
    static void launchDirectRuntime(GameMenuActivity activity, String targetAppId) {
    	try {
    		if (activity.appId.equals(targetAppId) && (activity.menu == null || activity.menu.getArguments() == null)) {
    			activity.startGame();
    		} else {
    			activity.finish();
    			Intent intent = new Intent(Intent.ACTION_MAIN);
    			intent.setComponent(new ComponentName(activity.getPackageName(), IntentReceiverActivity.class.getName()));
    			intent.putExtra("appid", targetAppId);
    			intent.putExtra("playtype", "direct");
    			if (activity.menu != null && activity.menu.getArguments() != null) {
    				intent.putExtra("arguments", activity.menu.getArguments());
    				activity.menu.clearArguments();
    			}
    			activity.startActivity(intent);
    			Process.killProcess(Process.myPid());
    		}
    	} catch (Exception e) {
    	}
    }
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
		Intent intent = getIntent();
		if (!intent.hasExtra("appid") || gameLaunched) {
			startGame();
			return;
		}

    	ServiceQuery.initQuery(this);
        ActivityHelper.init(this);
		ActivityHelper.configure(this.context, DeviceIdProvider.getMemberId(), true, true);
		
		appId = intent.getStringExtra("appid");
		GameInfo gameInfo = RuntimeRegistry.getGameInfo(this, appId);
		// An app id with no registered game info also bypasses the menu.
		if(gameInfo == null) {
			startGame();
			return;
		}
		appTitle = gameInfo.title;

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	this.setContentView(LauncherLayouts.game_menu);
		
		menu = new GameMenu(this);
		
		try {
            AppLog.debug("GameMenu init");
			GameInfo info = RuntimeRegistry.getGameInfo(context, appId);
			
			final String memberId = DeviceIdProvider.getMemberId();
			final String title = info.title;
			final String token = info.token;

			final boolean checkExtension = true;

            menu.init(this, appId, memberId, title, token, checkExtension);

			ImageView imageView = (ImageView) findViewById(Ids.game_icon);
			// The first "/res" is replaced by the game's root, e.g. "/res/icon.png" with root
			// "/x/app" gives "/x/app/icon.png". A failure in menu init or image loading is
			// swallowed, and the layout's default image stays.
			String filename = info.iconPath.replaceFirst("/res", info.rootDir);
			FileInputStream fis = new FileInputStream(new File(filename));
			Bitmap bm = BitmapFactory.decodeStream(fis);
			fis.close();
			imageView.setImageBitmap(bm);
		} catch (Exception e) {
		}

    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
    	GameMenu.createOptionsMenu(menu, false, false);
       	return true;
    }
    
    public void onDestroy() {
        super.onDestroy();
    }

    
    /**
     * Back is passed to the menu, and the default handling still runs afterwards.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK:
    		this.menu.onBackKeyDown(event);
    		break;
    	default:
    		break;
    	}
    	return super.onKeyDown(keyCode, event);
    }  
    
    
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	boolean res = true;
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK:
    		if (menu != null) {
    			menu.onBackKeyUp(event);
    			res = true;
    			break;
    		}
    		// without a menu the back key falls through to the default handling
    	default:
    		res = super.onKeyUp(keyCode, event);
    		break;
    	}
    	return res;
    }
    
    protected void onNewIntent(Intent intent) {
        boolean mine;
		try {
			String appid = intent.getStringExtra("appid");
			if (appid == null) {
				mine = false;
				appid = LaunchConfig.MARKET_APP_ID;
			} else {
				// True only when the requested app is unregistered and this menu belongs to the
				// market app. A missing appid counts as the market id, and a request for the
				// current id is ignored.
				mine = !RuntimeRegistry.isRegistered(this, appid) && appId.equals(LaunchConfig.MARKET_APP_ID);
			}
			if (appid.equals(appId)) {
				return;
			}
		} catch (Exception e) {
			return;
		}

		// Outside freemium mode the intent is rerouted through IntentReceiverActivity; in freemium
		// mode it keeps its own target.
		boolean freemium = AppSettings.isFreemium(this);
		if (!freemium) {
			intent.setClassName(getPackageName(), IntentReceiverActivity.class.getName());
		}

		// Replaces this menu at once and kills the process, even if startActivity fails.
		if (mine) {
			finish();
			try {
				startActivity(intent);
	        } catch(Exception exception) {
	        }
	        Process.killProcess(Process.myPid());
		} else {
			String name;
			try {
				name = intent.getStringExtra("appid");
				if(name == null) {
					name = getString(LauncherStrings.app_name);
				} else {
					GameInfo gameInfo = RuntimeRegistry.getGameInfo(this, name);
					if(gameInfo != null) {
						name = gameInfo.title;
					}
				}
			} catch(Exception exception) {
				name = getString(LauncherStrings.app_name);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			DialogStyler.apply(builder);

			// The message names the target by its game title, by its raw id when no info exists,
			// or by the app name when no id was given. The dialog cannot be dismissed, so the user
			// must answer yes or no.
			builder.setTitle(appTitle);

			builder.setMessage(getString(LauncherStrings.switch_game_confirm, name));

			builder.setPositiveButton(getString(LauncherStrings.button_yes), new InstallRetryListener(this, intent));

			builder.setNegativeButton(getString(LauncherStrings.button_no), new InstallCancelListener(this));

			builder.setCancelable(false);

			builder.show();
		}
    }
    

    public boolean onOptionsItemSelected(MenuItem item) {
    	this.menu.onMenuItemSelected(this, item, appTitle);
        return false;
    }

}
