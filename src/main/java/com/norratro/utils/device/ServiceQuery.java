/*
 * Builds the default request query string and two hashed device parameters, and holds them in
 * static fields. It also offers helpers for locale substitution, network checks, WebView cache
 * clearing and query encoding. initQuery must run before getQueryString, getHashedImei,
 * getHashedImsi or getVersionCode return anything other than their initial empty or zero values.
 * It fills a template of %NAME% placeholders from the package version, the subscriber ID, the
 * locale, the time zone and AppSettings. The device id and the subscriber ID are hashed with CRC32
 * and written as hex. isProductionApp is also used by DeviceTokenFetcher and TicketStorage.
 */
package com.norratro.utils.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.webkit.WebView;

import com.norratro.core.AppSettings;
import com.norratro.core.DeviceInfo;
import com.norratro.utils.common.AppLog;
import com.norratro.utils.common.PrefsHelper;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.CRC32;

public final class ServiceQuery {

	private static String queryString = "";
	private static String hashedImei = "";
	private static String hashedImsi = "";
	private static int versionCode = 0;

	/**
	 * クエリ文字列を生成します。
	 * ※既定のクエリ文字列のみ生成可、その他のクエリ文字列は独自で生成・追加してください。
	 *
	 * @param context 実行環境コンテキスト
	 */
	public static void initQuery(Context context) {
	    try {
	        int appVersion = 0;
	        try {
	            // The version falls back to 0 when the package lookup throws. The same number
	            // fills the RV, SV and TV placeholders.
	            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionCode;
	        } catch(Exception e) {
	          AppLog.error("makeDefaultQuery error:" + e.toString());
	        }

	        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

	        // クエリ
	        String query = "lang=%LANG%&hni=%HNI%&serviceId=%SERVICEID%&zoneOffset=%ZONEOFFSET%";
	        // Ticket apps send one version parameter; other apps send both a runtime and a store
	        // version.
	        if(AppSettings.isTicketApp(context)) {
	            query += "&ticketAppVersion=%TV%";
	        } else {
	            query += "&runtimeVersion=%RV%&storeVersion=%SV%";
	        }
	        // Extra query text from AppSettings is appended unchanged after an ampersand.
	        if (AppSettings.getInstance().getExtraQuery().length() != 0) {
	            query += "&" + AppSettings.getInstance().getExtraQuery();
	        }
	        // 既定のクエリ文字列を作成

	        String hash_imei = "00000000";
	        try {
                // CRC32 of the DeviceIdentifier id, written as lowercase hex without leading
                // zeros, so the result can be shorter than the eight-zero default.
                hash_imei = crc32Hex(DeviceIdentifier.getDeviceId(context));
            } catch (Exception e) {
            }
	        String hash_imsi = "00000000";
	        try {
	            String info = DeviceIdentifier.getImsi(tm);
	            // The fifteen-zero fallback from getImsi marks a missing subscriber ID, and in
	            // that case the hash keeps its default.
	            if(!"000000000000000".equals(info)) {
	                hash_imsi = crc32Hex(info);
	            }
	        } catch (Exception e) {
            }

	        String hni = "000000";
            try {
                // Takes the first six characters of the subscriber ID. A shorter value throws and
                // keeps the default, and the fifteen-zero fallback also yields six zeros.
                hni = DeviceIdentifier.getImsi(tm).substring(0, 6);
            } catch (Exception e) {
            }
	        // パラメータを生成
	        hashedImei = "he=%HASH_IMEI%".replaceAll("%HASH_IMEI%",hash_imei);
	        hashedImsi = "hs=%HASH_IMSI%".replaceAll("%HASH_IMSI%",hash_imsi);
	        String lang = "en";
            try {
                // Uses the first two characters of the locale, so en_US becomes en. Any failure
                // keeps en.
                lang = context.getResources().getConfiguration().locale.toString().substring(0, 2);
            } catch (Exception e) {
            }


            // Time zone abbreviation from the z pattern. It is URL-encoded when it is substituted
            // into the query below.
            String result = (String) DateFormat.format("z",Calendar.getInstance(TimeZone.getDefault()));
            AppLog.debug("timeoffset:"+result);
            query = query.replaceAll("%LANG%", lang);
            query = query.replaceAll("%RV%", Integer.toString(appVersion));
            query = query.replaceAll("%SV%", Integer.toString(appVersion));
            query = query.replaceAll("%TV%", Integer.toString(appVersion));
            query = query.replaceAll("%HNI%", hni);
            query = query.replaceAll("%SERVICEID%", AppSettings.getInstance().getServiceId()+"");
            query = query.replaceAll("%ZONEOFFSET%", URLEncoder.encode(result,"UTF-8"));

            AppLog.debug("query:"+query);
            queryString = query;
            versionCode = appVersion;
            AppLog.debug("mVersionCode:"+versionCode);
	    } catch(Exception e) {
            hashedImei = "00000000";
            hashedImsi = "00000000";
            queryString = "";
	    }
	}

	/**
	 * 現在のアプリIDが種別2のアプリIDと一致するかを判定します。
	 *
	 * @return true:一致
	 */
   	public static boolean isProductionApp() {
		// True only when getAppId(2), the production app id, equals getAppId().
		return DeviceInfo.getInstance().getAppId(2).equals(DeviceInfo.getInstance().getAppId());
	}

   	/**
   	 * クエリ文字列で使用する言語を端末と同じにします。
   	 *
   	 * @param context 実行環境コンテキスト
   	 * @param queryString クエリ文字列
   	 * @return 言語を置換したクエリ文字列
   	 */
   	public static String replaceLocale(Context context, String queryString) {
		// Only the %locale% placeholder is replaced. The locale string is searched for ja or ko
		// anywhere in it, so ja_JP gives ja, ko_KR gives ko, and fr_FR gives en.
		if( queryString.indexOf("%locale%") != -1 ) {
			Locale locale = context.getResources().getConfiguration().locale;
			String lang = locale.toString();
			if( lang.indexOf("ja") != -1 ) {
				queryString = queryString.replaceAll("%locale%", "ja");
			} else if( lang.indexOf("ko") != -1 ) {
				queryString = queryString.replaceAll("%locale%", "ko");
			} else {
				queryString = queryString.replaceAll("%locale%", "en");
			}
		}
		return queryString;
	}

   	/**
	 * ネットワーク接続状態取得
	 *
	 * @param connectivityManager
	 * @return ネット接続状態(true/false)
	 */
	public static boolean isNetworkConnected(ConnectivityManager connectivityManager) {
	    // Returns false when there is no active network or when the lookup throws.
	    try {
    	    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
    	    return ((info == null)?false:info.isConnected());
	    } catch(Exception e) {
	        return false;
	    }
	}

	/**
	 * WebViewのAppCacheをバージョンアップ時に削除するメソッド。
	 *
	 * @param context
	 * @param preLocation
	 */
	@SuppressWarnings("deprecation")
	public static void clearWebCache(Context context, String preLocation){
	    // The version code is stored under webcache_version in the preferences named by
	    // preLocation. The WebView cache is cleared through a throwaway WebView only when the
	    // stored value differs from the current one.
	    try {
            String packageName = context.getPackageName();
            String version = Integer.toString(context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA).versionCode);
            String oldVersion = PrefsHelper.getString(context, "webcache_version", preLocation);
            if ( !version.equals(oldVersion) ){
                PrefsHelper.putString(context, "webcache_version", version, preLocation);

                // Version up
                WebView webView = new WebView(context);
                webView.clearCache(true);
            }
	    } catch(Exception e) {
	    }
	}

	/**
	 * Hashes the string's bytes in the platform default charset with CRC32 and returns the value
	 * as unpadded lowercase hex.
	 */
	private static String crc32Hex(String str) {
		byte[] bytes = str.getBytes();
		CRC32 crc32 = new CRC32();
		crc32.reset();
		crc32.update(bytes);
		return Long.toHexString(crc32.getValue());
	}

	public static String getQueryString() {
		return queryString;
	}

	public static int getVersionCode() {
		return versionCode;
	}

	public static String getHashedImei() {
		return hashedImei;
	}

	public static String getHashedImsi() {
		return hashedImsi;
	}

	/**
	 * クエリ文字列をURLEncodeします。
	 * ※既定のクエリ文字列のみエンコード可、その他のクエリ文字列は独自で生成・追加してください。
	 *
	 * @param query 生成した元のクエリ文字列。
	 * @return URLEncodeしたクエリ文字列
	 */
	public static String encodeQuery(String query) {
		// Splits on & and then on =, and encodes the name and every value piece separately; extra
		// pieces are joined with an encoded equals sign, so a=b=c becomes a=b%3Dc. A pair with no
		// =, or with an empty value such as a=, contributes only its separating ampersand, because
		// split drops trailing empty strings. On failure the input is returned unchanged.
		try {
			String tmp = "";
			String[] query_params = query.split("&");
			for (int i = 0; i < query_params.length; i++) {
				if (i != 0) {
					tmp += "&";
				}
				String[] param_values = query_params[i].split("=");
				if (param_values.length > 1) {
					tmp += URLEncoder.encode(param_values[0], "UTF-8");
					tmp += "=";
					for (int j = 0; j < param_values.length - 1; j++) {
						if (j != 0) {
							tmp += URLEncoder.encode("=", "UTF-8");
						}
						tmp += URLEncoder.encode(param_values[j + 1], "UTF-8");
					}
				}
			}
			query = tmp;
		} catch (Exception e) {
		}
		return query;
	}
}
