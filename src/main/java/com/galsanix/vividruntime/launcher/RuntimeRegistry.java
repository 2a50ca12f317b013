/*
 * Stores each game as a JSON object in one SharedPreferences string; every read parses the whole
 * array again, and addGame and removeGame rebuild and rewrite it. Adding fills each missing title,
 * developer or version code, plus the version name, token and icon, from the game's config.xml
 * under the given root. Lookups turn entries into GameInfo objects, by index or by app id.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.content.SharedPreferences;

import com.norratro.utils.XmlUtil;
import com.norratro.utils.common.AppLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * The registry of installed games, kept in SharedPreferences as a JSON array in install order.
 * Title, developer and icon not given at registration are read from the game's config.xml.
 */
public final class RuntimeRegistry {
	private static final String PREFS_NAME = "runtime_registry";
	private static final String KEY_GAMES = "games";

	/**
	 * prefs falls back to this when a caller passes a null context, so init must run before any
	 * such call.
	 */
	private static Context appContext = null;

	private RuntimeRegistry() {
	}

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	private static SharedPreferences prefs(Context context) {
		Context ctx = context != null ? context.getApplicationContext() : appContext;
		return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A missing key reads as "[]", an empty registry; unparsable data is logged and also read as
	 * empty.
	 */
	private static JSONArray load(Context context) {
		try {
			return new JSONArray(prefs(context).getString(KEY_GAMES, "[]"));
		} catch (Exception e) {
			AppLog.error("RuntimeRegistry load error:" + e.toString());
			return new JSONArray();
		}
	}

	private static void save(Context context, JSONArray games) {
		// commit writes synchronously, so the array is stored when this returns.
		prefs(context).edit().putString(KEY_GAMES, games.toString()).commit();
	}

	/**
	 * optString gives "" for absent fields; dirName is always the app id, which existsIn uses as
	 * the directory name.
	 */
	private static GameInfo toInfo(JSONObject o) {
		GameInfo info = new GameInfo();
		info.appId = o.optString("appId");
		info.dirName = info.appId;
		info.rootDir = o.optString("rootDir");
		info.title = o.optString("title");
		info.developer = o.optString("developer");
		info.token = o.optString("token");
		info.iconPath = o.optString("iconPath");
		info.versionCode = o.optString("versionCode");
		info.versionName = o.optString("versionName");
		return info;
	}

	/**
	 * For root "/sdcard/RuntimeApps" and id "game1" the file read is
	 * "/sdcard/RuntimeApps/game1/config.xml"; a missing attribute or any read failure gives "".
	 */
	private static String config(String root, String appId, String attr) {
		try {
			String value = XmlUtil.readAttribute(root + "/" + appId + "/config.xml", "application", attr);
			return value == null ? "" : value;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Null and "" count alike as not given, so the config value is read only then.
	 */
	private static String orConfig(String value, String root, String appId, String attr) {
		return (value == null || value.length() == 0) ? config(root, appId, attr) : value;
	}

	/**
	 * Registers the game installed in rootDirectory/appId, replacing an entry of the same id.
	 */
	public static synchronized void addGame(Context context, String rootDirectory, String appId, String title,
			String developer, String versionCode) {
		try {
			JSONObject o = new JSONObject();
			o.put("appId", appId);
			o.put("rootDir", rootDirectory);
			o.put("title", orConfig(title, rootDirectory, appId, "title"));
			o.put("developer", orConfig(developer, rootDirectory, appId, "developer"));
			// The version code falls back to the config's "build" attribute, not a "versionCode"
			// one.
			o.put("versionCode", orConfig(versionCode, rootDirectory, appId, "build"));
			o.put("versionName", config(rootDirectory, appId, "version"));
			o.put("token", config(rootDirectory, appId, "token"));
			// Without an icon attribute the path ends in a bare slash, such as "/res/game1/".
			o.put("iconPath", "/res/" + appId + "/" + config(rootDirectory, appId, "icon"));
			JSONArray games = load(context);
			// Entries with the same id are dropped and the new one appended, so re-registering a
			// game moves it to the end of the order.
			JSONArray kept = new JSONArray();
			for (int i = 0; i < games.length(); i++) {
				if (!appId.equals(games.getJSONObject(i).optString("appId"))) {
					kept.put(games.getJSONObject(i));
				}
			}
			kept.put(o);
			save(context, kept);
		} catch (Exception e) {
			AppLog.error("RuntimeRegistry addGame error:" + e.toString());
		}
	}

	/**
	 * Removes every entry with this id; an unknown id rewrites the array unchanged.
	 */
	public static synchronized void removeGame(Context context, String appId) {
		try {
			JSONArray games = load(context);
			JSONArray kept = new JSONArray();
			for (int i = 0; i < games.length(); i++) {
				if (!games.getJSONObject(i).optString("appId").equals(appId)) {
					kept.put(games.getJSONObject(i));
				}
			}
			save(context, kept);
		} catch (Exception e) {
			AppLog.error("RuntimeRegistry removeGame error:" + e.toString());
		}
	}

	public static int getGameCount(Context context) {
		return load(context).length();
	}

	/** The index-th registered game, or null when there is none. */
	public static GameInfo getGameInfo(Context context, int index) {
		JSONArray games = load(context);
		// Out-of-range indexes, including any index into an empty registry, give null instead of
		// throwing.
		if (index < 0 || index >= games.length()) {
			return null;
		}
		return toInfo(games.optJSONObject(index));
	}

	/** The registered game with this id, or null. */
	public static GameInfo getGameInfo(Context context, String appId) {
		JSONArray games = load(context);
		for (int i = 0; i < games.length(); i++) {
			JSONObject o = games.optJSONObject(i);
			// Non-object elements are skipped, and the first entry with a matching id wins.
			if (o != null && o.optString("appId").equals(appId)) {
				return toInfo(o);
			}
		}
		return null;
	}

	public static boolean isRegistered(Context context, String appId) {
		return getGameInfo(context, appId) != null;
	}

	/** Registered, and its directory is present under rootDirectory. */
	public static boolean existsIn(Context context, String appId, String rootDirectory) {
		GameInfo info = getGameInfo(context, appId);
		// Checks the given rootDirectory, not the rootDir stored for the game.
		return info != null && new File(rootDirectory, info.dirName).isDirectory();
	}
}
