/*
 * Entry activity for the ticket loader. onCreate first sorts the incoming intent into direct play,
 * duplicate launch, return from a browser, or normal start. Only direct play and normal start set
 * up settings, the RPK data manager, GameMenuCallbacks and tracking. They then check storage and
 * show a web view that loads the timeout page, the login page or the menu, or else starts the RPK
 * download. Later intents arrive through onNewIntent and go to the same callbacks, while lifecycle
 * and key events are forwarded to gameMenu and rpkData.
 */
package com.galsanix.vividruntime.ticketloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.norratro.adview.adwall.AdWall;
import com.norratro.core.AppSettings;
import com.norratro.ticket.GameMenuController;
import com.norratro.ticket.TicketActionListener;
import com.norratro.ticket.TicketGameMenu;
import com.norratro.ticket.TicketLoaderWebView;
import com.norratro.ticket.rpkdata.GameDataRPKManager;
import com.norratro.ticket.util.TicketHelper;
import com.norratro.utils.common.AppLog;
import com.norratro.utils.common.LicenseDialog;
import com.norratro.utils.common.PrefsHelper;
import com.norratro.utils.device.ActivityHelper;
import com.norratro.utils.device.ServiceQuery;
import com.norratro.utils.device.TrackingUtil;
import com.norratro.vividruntime.gg_1553.R;

import java.io.File;

public class TicketLoader extends Activity {

	/**
	 * Read once from the AppSettings singleton when the class loads; cookieUrl is the public alias
	 * the loader and its callbacks use.
	 */
	private final static String baseCookieUrl = AppSettings.getInstance().getCookieUrl();
	public static final String cookieUrl = baseCookieUrl;
	private TicketLoaderWebView webView = null;
	Context context = null;
	GameMenuController rpkData = null;
	TicketActionListener loaderCallback = null;
	/**
	 * Stays null until GameMenuCallbacks.setMenuVisible creates it, and several handlers here
	 * behave differently depending on whether it is set.
	 */
	TicketGameMenu gameMenu = null;
	private boolean paused = false;
	String appId = "YOUR_APP_ID";
	/** Bind flags RpkInstaller uses for the download service. */
	public static int installOption = Context.BIND_AUTO_CREATE;
	
	//--------------------------------------------------------------
	// Initializes the storage.
	//--------------------------------------------------------------
	private boolean initStorage()
	{
		// Returns true only when external storage is mounted and appId matches the ggee_AppId
		// resource. In that case it first clears the web cache and the configured cookie domains,
		// then creates the data directory and the .nomedia file. A false result stops onCreate
		// before the main screen is shown.
		boolean authoroized = false;
		//	Checks the storage
		if(TicketHelper.checkSdCardMounted(this, this))
		{
			//	checks the application id.
			if(this.appId.equals(this.getString(R.string.ggee_AppId)) )
			{
				//		Clears the web cache.
				ServiceQuery.clearWebCache(this, "YOUR_SERVICE_KEY");
				//		Clears the specified cookies
				if(AppSettings.getInstance().getCookieDomains() != null)
				{
					for(String domain : AppSettings.getInstance().getCookieDomains()) {
						ActivityHelper.clearCookie(TicketLoader.cookieUrl, domain);
					}
				}
				{
					//		Makes the directories and a file.
					String dataDir = TicketHelper.getRootDir(this.context) + "/data";
					if ( !( new File(dataDir) ).isDirectory() ) {
						( new File(dataDir) ).mkdirs();
					}
					File noMediaFile = new File(TicketHelper.getRootDir(this.context)+"/.nomedia");
					// A .nomedia file makes Android's media scanner skip this folder. A failure to
					// create it is ignored.
					if ( !( noMediaFile ).isFile() ) {
						try { noMediaFile.createNewFile(); } catch(Exception e) { }
					}
				}
				//
				authoroized = true;
			}
		}
		return authoroized;
	}
	
	public final boolean isPaused() { return paused; }

	//--------------------------------------------------------------
	// Starts the application
	//--------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The intent checks below are tested in order and the first match wins. Example: a VIEW
		// intent with flags 0 outside the task root fails the second test, because its NEW_TASK
		// bit is 0, and is then handled as a return from the browser.
		super.onCreate(savedInstanceState);
		AppLog.debug("onCreate");
		context = this;

		try {
			boolean walktrough = false;
			// Game Play方からの起動の場合
			// activityの終了判定を回避
			if (getIntent().hasExtra("arguments")
					&& getIntent().hasExtra("playtype")
					&& getIntent().getStringExtra("playtype").equals("direct"))
			{
				AppLog.debug("start game");
				walktrough = true;
			}

			// 同一タスク内で起動済みの場合は終了する
			else if (!getIntent().hasExtra("timeout")
					&& !isTaskRoot()
					&& (getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0)
			{
				// The activity closes at once. walktrough stays false, so nothing below runs and
				// rpkData stays null.
				AppLog.debug("intent finish");
				finish();
			}
			
			// ブラウザから遷移してきたとき
			else if (!isTaskRoot() && getIntent().getFlags() == 0
					&& Intent.ACTION_VIEW.equals(getIntent().getAction()))
			{
				AppLog.debug("get back from browser");
				Intent intent = getIntent();
				// Relaunches the same intent as a new task, with REORDER_TO_FRONT bringing any
				// running instance forward, and then closes this copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				PrefsHelper.save(this.context, "first_dl", "", "uowi3ujlsadf43fj");
				this.startActivity(intent);
				finish();
			}
			else
			{
				walktrough = true;
			}

			// 通常起動処理
			if (walktrough == true) {
				{
					// 初期化
					ActivityHelper.init(this);
					// These must run before initStorage and the web view, which use rpkData and
					// loaderCallback. GameMenuCallbacks also reads them later through this
					// activity's fields.
					ServiceQuery.initQuery(this);
					AppSettings.getInstance().setAppId(this.appId);
					//	RPKの読み込み
					rpkData = new GameDataRPKManager(this, this.appId);
					//	TicketActionListenerの設定
					loaderCallback = new GameMenuCallbacks(this, this);
					//	トラッキング
					TrackingUtil.startTracking(this, this.appId);
				}
				if(initStorage())
				{
					// メイン画面の表示
					setContentView(R.layout.ggee_ticket);
					RelativeLayout webViewLayout = (RelativeLayout) findViewById(R.id.ggee_ticket_webview);
					webView = new TicketLoaderWebView(this);
					webViewLayout.addView(webView, new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							RelativeLayout.LayoutParams.FILL_PARENT));
					
					ProgressBar progressBar = (ProgressBar) findViewById(R.id.ggee_progressbar);
					
					// After init, the page is chosen by the first match: a timeout extra, then no
					// login cookie, then an installed RPK. Otherwise the RPK download starts.
					webView.init(getIntent(), this.appId, progressBar, rpkData, loaderCallback);
					
					// タイムアウトからの復帰の場合
					if (getIntent().hasExtra("timeout")) {
						webView.loadTimeover();
					}
					// 未ログインの時
					else if(TicketHelper.isLoggedIn(context, TicketLoader.cookieUrl) == false ) {
						TrackingUtil.trackPage("gamemenu_nologin");
						webView.loadLogin();
					}
					// ログイン済みの時
					else if( rpkData.isInstalled() ){
						// The user is already logged in
						TrackingUtil.trackPage("gamemenu_login");
						webView.loadMenu(false);
						// URLスキーマが指定されている場合、指定場所へ遷移して終了
						if (getIntent().hasExtra("openurl")) {
							// With the menu loaded, an openurl extra wins over opensns; when
							// neither is given, handleLink(null) is called.
							loaderCallback.launchByGameId(getIntent().getStringExtra("openurl"));
						}
						// SNSボタンの場合
						else if (getIntent().hasExtra("opensns")) 
						{
							loaderCallback.handleLink(getIntent().getStringExtra("opensns"));
						}
						else
						{
							loaderCallback.handleLink(null);
						}
					}
					// RPKファイルがない場合 等
					else
					{
						// rpkファイルを取得
						rpkData.download();
					}
				} // if(initStorage())
			}

		} catch (Exception e) {
			// Any startup error restarts the activity with its own intent and then kills the
			// process.
			AppLog.error("onCreate error e:" + e.toString());
			AppLog.error("********************* setView error:" + e.toString());
			try {
				Intent intent = getIntent();
				finish();
				startActivity(intent);
			} catch (Exception e1) {
			}
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Before the menu exists, only the licences item with id 5 is offered, and
	 * onOptionsItemSelected handles that id.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if ( gameMenu != null ) {
			TicketGameMenu.populateOptionsMenu(menu, true, false);
		} else {
			menu.add(0, 5, 0, R.string.ggee_Main_about_licenses).setIcon(
				R.drawable.ggee_menu_info_details);
		}
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			AppLog.debug("onDestroy");
			// rpkData is null if onCreate closed the activity early, and the surrounding catch
			// covers that case.
			rpkData.onDestroy();

			TrackingUtil.endSession();
		} catch (Exception e) {
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AppLog.debug("onKeyDown:" + keyCode + " " + event);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key is passed to the menu but still reaches the default handling.
			if (gameMenu != null) gameMenu.onKeyDown(event);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = true;
		AppLog.debug("onKeyUp:" + keyCode + " " + event);
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// With a menu, back key-up goes only to the menu. Without one, the default handler
			// runs. In both cases true is returned.
			if (gameMenu != null) {
				gameMenu.onKeyUp(event);
			}
			else {
				super.onKeyUp(keyCode, event);
			}
			break;
		default:
			ret = super.onKeyUp(keyCode, event);
			break;
		}
		return ret;
	}
	
	@Override
	protected void onNewIntent(Intent newIntent) {
		AppLog.debug("onNewIntent : " + newIntent.toString());
		// IntentのActionがVIEWの場合は
		// このActivityを終了し、インテントを起動し直す
		AppLog.debug("action:" + newIntent.getAction());
		// A VIEW intent restarts the activity with that intent and kills the current process.
		// Other intents act only once the RPK is installed, checked in the order openurl, opensns,
		// openticket, opengame.
		if (Intent.ACTION_VIEW.equals(newIntent.getAction())) {
			finish();
			try {
				this.startActivity(newIntent);
			} catch (Exception e1) {
			}
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		else if ( rpkData.isInstalled() ) {
			// URLスキーマが指定されている場合、指定場所へ遷移して終了
			if (newIntent.hasExtra("openurl")) {
				loaderCallback.launchByGameId(newIntent.getStringExtra("openurl"));
			}

			// SNSボタンの場合
			else if (newIntent.hasExtra("opensns")) {
				loaderCallback.handleLink(newIntent.getStringExtra("opensns"));
			}

			else if (newIntent.hasExtra("openticket")) {
				loaderCallback.handleLink(null);
			}
			
			// ゲーム起動
			else if (newIntent.hasExtra("opengame")) {
				loaderCallback.launchGame();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// When a menu exists, every item goes to it along with the game name. false is returned
		// either way.
		if(this.gameMenu != null) {
			this.gameMenu.onMenuItemSelected(this.context, item,
					getString(R.string.ggee_application_game_name));
		}
		else {
			switch (item.getItemId()) {
			case 5:
				LicenseDialog dialog = new LicenseDialog(this);
				dialog.show();
				break;
			}
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Mirrors the pause state read through isPaused; onResume clears it again.
		paused = true;

		try {
			if ( gameMenu != null ) gameMenu.setPaused(true);
			rpkData.onPause();
		} catch (Exception e) {
		}
		AppLog.debug("onPause");
	}

	@Override
	public void onResume() {
		super.onResume();

		paused = false;

		try {
			if ( gameMenu != null ) gameMenu.setPaused(false);
			rpkData.onResume();
		} catch (Exception e) {
		}
		
		AppLog.debug("Resume");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// AdWall is initialised on every onStart call, not only on the first one.
		AdWall.initialize(this.context);
	}

}
