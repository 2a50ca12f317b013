/*
 * Provides two static helpers used when an offer is accepted. getSessionId fetches the cookie for
 * AdWallActivity's cookie URL, decrypts its Base64 value and encodes the result as Base64 again.
 * hmacSha1 signs a string and renders the digest as lowercase hex through toHex. Both log the
 * failure and return an empty string if anything throws.
 */
package com.norratro.adview.adwall;

import android.content.Context;

import com.norratro.utils.Base64Codec;
import com.norratro.utils.Base64Encoder;
import com.norratro.utils.Crypto;
import com.norratro.utils.common.AppLog;
import com.norratro.utils.device.ActivityHelper;

import java.net.URLDecoder;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * セッション情報の抽出とデータの暗号化ユーティリティ
 */
public final class SessionUtil
{
	/**
	 * cookieからセッションIDを抽出する
	 * @param context Context
	 */
	public static String getSessionId(Context context) {
		String session_id = "";
	    String cookie_string = "";
	    String base64cookie = "";
	    try {
	        cookie_string = ActivityHelper.fetchCookie(context,
	            AdWallActivity.getCookieUrl(), true, true);
	        cookie_string = URLDecoder.decode(cookie_string);
	        // The cookie is expected as name=value. The text after the first '=' is kept, with the
	        // Base64 padding, and a cookie with no '=' ends in the catch.
	        base64cookie = cookie_string.split("=", 2)[1];
        
	        // Crypto.decrypt receives the decoded cookie bytes and the key string's bytes in the
	        // platform default charset.
	        byte[] cookiedata = Crypto.decrypt(new Base64Codec().decode(base64cookie),
	            "YOUR_COOKIE_KEY".getBytes());
        
	        session_id = new Base64Encoder().encode(cookiedata);
	    } catch (Exception e) {
	        AppLog.error("Failed to get session id.");
	    }
		return session_id;
	}
	
	/**
	 * HMAC-SHA1でハッシュ化し、16進文字列で返す
	 */
	public static String hmacSha1(String value, String key)
	{
		String hash = "";
	    try {
	        KeyGenerator generator = KeyGenerator.getInstance("HmacSHA1");
	        SecretKeySpec secretkey = new SecretKeySpec(key.getBytes(), "HmacSHA1");
	        Mac mac = Mac.getInstance("HmacSHA1");
	        mac.init(secretkey);
	        byte[] digest = mac.doFinal(value.getBytes());
	        hash = new String(toHex(digest));
	      } catch (Exception e) {
	        AppLog.error("Failed to hash string.");
	    }
	    return hash;
	}
	
	/**
	 * convert byte[] to hex-string format.
	 */
	private static String toHex(byte[] bytes)
	{
	    StringBuffer hexstring = new StringBuffer();
	    for ( int i = 0; i < bytes.length; i++) {
            // Each byte is masked to the range 0 to 255 so that negative values are not
            // sign-extended, and values below 0x10 get a leading zero. For example, byte -1
            // becomes ff and byte 10 becomes 0a, so every byte gives exactly two digits.
            if ( (bytes[i] & 0xff) < 0x10 ) hexstring.append("0"); // padding
            hexstring.append(Long.toString((bytes[i] & 0xff), 16));
        }
	    return hexstring.toString();
	}
}
