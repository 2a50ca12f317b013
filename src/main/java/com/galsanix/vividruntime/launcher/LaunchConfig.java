package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.norratro.utils.XmlUtil;

/**
 * What the running launch was started with: the intent's app id, root directory (else the registered
 * game's) and cookie URL, and the game's title and orientation from its registry entry and config.xml.
 * Launcher loads it.
 */
public final class LaunchConfig {
	/** the market (game center) app, the "GameApp"; a launch without an app id runs it */
	static final String MARKET_APP_ID = "com.galsanix.gamecenter";
	private static final String DEFAULT_ORIENTATION = "portrait";

	private static final LaunchConfig instance = new LaunchConfig();

	private String appId = "";
	private String rootDir = "";
	private String cookieUrl = "";
	private String orientation = DEFAULT_ORIENTATION;
	private String title = "";

	private LaunchConfig() {
	}

	public static LaunchConfig getInstance() {
		return instance;
	}

	/** The default root of installed games: <external storage>/RuntimeApps. */
	static String defaultRootDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/RuntimeApps";
	}

	final void load(Context context, Intent intent) {
		appId = intent.getStringExtra("appid");
		if (appId == null) {
			appId = MARKET_APP_ID;
		}
		GameInfo info = RuntimeRegistry.getGameInfo(context, appId);
		rootDir = intent.getStringExtra("rootdirectory");
		if (rootDir == null) {
			rootDir = info != null ? info.rootDir : defaultRootDir();
		}
		cookieUrl = intent.getStringExtra("cookie_url");
		if (cookieUrl == null) {
			cookieUrl = "";
		}
		String configPath = rootDir + "/" + appId + "/config.xml";
		orientation = readConfig(configPath, "orientation");
		if (orientation.length() == 0) {
			orientation = DEFAULT_ORIENTATION;
		}
		title = info != null ? info.title : readConfig(configPath, "title");
		if (title == null || title.length() == 0) {
			title = appId;
		}
	}

	private static String readConfig(String path, String attr) {
		try {
			String value = XmlUtil.readAttribute(path, "application", attr);
			return value == null ? "" : value;
		} catch (Exception e) {
			return "";
		}
	}

	/** True when the market (game center) app runs: the runtime is in market mode. */
	public boolean isGameApp() {
		return MARKET_APP_ID.equals(appId);
	}

	public String getAppId() {
		return appId;
	}

	/** The root directory the game is installed under. */
	public String getExtData() {
		return rootDir;
	}

	public String getCookieUrl() {
		return cookieUrl;
	}

	public String getOrientation() {
		return orientation;
	}

	public String getTitle() {
		return title;
	}
}
