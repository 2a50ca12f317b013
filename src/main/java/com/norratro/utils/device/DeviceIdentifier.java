/*
 * Picks one device identifier and caches it in static state: the telephony device ID cut to 14
 * characters when there is one, otherwise the Wi-Fi MAC address checked against a copy saved in
 * preferences, with its colons removed. getDeviceId records which source won in idSource.
 * getIdSourcePrefix reads that field, and first calls getDeviceId when nothing is cached yet, so
 * the prefix describes the cached id. Both methods are synchronized on the class, so the cache and
 * the source are set together. Separate helpers read Google account data through AccountManager
 * and the subscriber ID, which has a fifteen-zero fallback.
 */
package com.norratro.utils.device;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.norratro.utils.common.PrefsHelper;

public final class DeviceIdentifier {

    /**
     * Cached result. A null or empty value makes the next getDeviceId call look it up again, so a
     * lookup that stored an empty string is retried on every call.
     */
    private static String cachedId = null;
    /**
     * Tells which branch produced cachedId. It stays NONE until getDeviceId resolves, and is reset
     * to NONE when the saved and live MAC addresses disagree.
     */
    private static IdSource idSource = IdSource.NONE;

    public static synchronized String getDeviceId(Context context) {
        if ((cachedId == null) || (cachedId.equals(""))) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // getImei returns an empty string on any failure, so this empty check is the only
            // thing that triggers the Wi-Fi fallback.
            String imei = getImei(tm);
            if (imei.equals("")) {
                String wifiMacAddress = getWifiMacAddress(context);
                // The saved MAC is read with the same "PREFS_PASSWORD" argument that is used when
                // it is written below.
                String savedWifiMacAddress = PrefsHelper.getString(context,
                        "PREF_MAC_ADDR", "PREFS_PASSWORD");
                // The source is set to WIFIMAC before the branches run; only the final else resets
                // it.
                idSource = IdSource.WIFIMAC;
                // 初回 && WIFI-MAC情報が取得できた
                if ((!wifiMacAddress.equals("")) && (savedWifiMacAddress.equals(""))) {
                    PrefsHelper.putString(context, "PREF_MAC_ADDR",
                            wifiMacAddress, "PREFS_PASSWORD");
                    // With a live MAC of aa:bb:cc:dd:ee:ff and nothing saved, the address is
                    // stored and the id becomes aabbccddeeff. Later lookups compare against that
                    // stored value.
                    cachedId = wifiMacAddress.replaceAll(":", "");
                    // 初回 && WIFI-MAC情報なし && 保存されたWIFI-MAC情報あり
                } else if ((wifiMacAddress.equals("")) && (!savedWifiMacAddress.equals(""))) {
                    cachedId = savedWifiMacAddress.replaceAll(":", "");
                    // WIFI-MAC情報 = 保存されたWIFI-MAC情報
                } else if (wifiMacAddress.equals(savedWifiMacAddress)) {
                    cachedId = wifiMacAddress.replaceAll(":", "");
                    // WIFI-MAC情報 != 保存されたWIFI-MAC情報
                    // WIFI-MAC情報 == ""
                    // 保存されたWIFI-MAC情報 == ""
                    // はありえない
                } else {
                    // A live MAC that differs from the saved one does not replace it; the result
                    // is an empty id with no source.
                    cachedId = "";
                    idSource = IdSource.NONE;
                }
            } else {
                cachedId = imei;
                idSource = IdSource.IMEI;
            }
        }
        return cachedId;
    }

    /**
     * IMEIを取得します。
     *
     * @param tm TelephonyManager
     * @return IMEI
     */
    private static String getImei(TelephonyManager tm) {
        String result = "";
        try {
            // A null device ID or a null tm throws on the next step, and the catch turns that into
            // an empty string.
            String deviceId = tm.getDeviceId();
            // Longer values keep only their first 14 characters, so a 15-digit value loses its
            // last digit.
            if (deviceId.length() > 14) {
                deviceId = deviceId.substring(0, 14);
            }
            result = deviceId;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * WIFIのMACアドレスを取得します。
     *
     * @param context context
     * @return string MACアドレス
     * */
    private static String getWifiMacAddress(Context context) {
        String mac;
        try {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);

            // A null MAC, or any exception from the lookup, gives an empty string.
            mac = wifiManager.getConnectionInfo().getMacAddress();
            if (mac == null)
                mac = "";
            return mac;
        } catch (Exception e) {
        	mac = "";
        	return mac;
        }
    }

    /**
     * Counts accounts of type com.google, or returns 0 if AccountManager throws.
     */
    public static int getGoogleAccountCount(Context context) {
        int result = 0;
        try {
            result =
                    AccountManager.get(context)
                            .getAccountsByType("com.google").length;
        } catch (Exception exception) {
        }
        return result;
    }

    /**
     * Returns the name of the account at the zero-based index among com.google accounts. An
     * out-of-range index or a thrown call gives an empty string. The account list is fetched again
     * on each loop test and on each access.
     */
    public static String getGoogleAccountName(Context context, int index) {
        try {
            for (int i = 0; i < (AccountManager.get(context)
                    .getAccountsByType("com.google")).length; i++) {
                Account account =
                        (AccountManager.get(context)
                                .getAccountsByType("com.google"))[i];
                if (i == index)
                    return account.name;

            }
        } catch (Exception exception) {
        }
        return "";
    }

    /**
     * Returns the subscriber ID, or fifteen zeros when it is null or the call throws. ServiceQuery
     * compares against that same string to skip hashing.
     */
    public static String getImsi(TelephonyManager tm) {
        String imsi;
        try {
            imsi = tm.getSubscriberId();
            if (imsi == null) {
                imsi = "000000000000000";
            }
        } catch (Exception e) {
            imsi = "000000000000000";
        }
        return imsi;
    }

    /**
     * Maps the recorded source to a tag: IMEI gives "IMEI:", WIFIMAC gives "MACW:", and NONE gives
     * an empty string.
     */
    public static synchronized String getIdSourcePrefix (Context context)
    {
        String prefix;

          // Only a null cache triggers a lookup. An empty cached id leaves the last recorded
          // source in place.
          if (cachedId == null)
          getDeviceId(context);

          prefix = "";
      switch (idSource)
      {
        case IMEI:
          prefix = "IMEI:";
          return prefix;
        case WIFIMAC:
          prefix = "MACW:";
          break;
        case NONE:
          prefix = "";
          break;
      }
      return prefix;
    }


}
