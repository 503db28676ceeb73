/*
 * Static helpers that keep no state. They build a lowercase MD5 hex digest for request checksums,
 * test a string for null or Const.EMPTYSTRING, check connectivity, and read the device id and line
 * number from the telephony service.
 */
package com.norvavel.happy_song.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;

public class CommonUtil {

	/**
	 * Lowercase hex MD5 of the text's bytes in Const.ENCODING, the charset the server uses.
	 */
	public static String getMD5(String source) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			StringBuilder sb = new StringBuilder();
			// Each byte is masked to 0–255 and printed as two hex digits, so the digest is always
			// 32 characters; byte -1, for example, gives "ff" and not "ffffffff".
			for (byte b : md5.digest(source.getBytes(Const.ENCODING))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// A missing algorithm or charset is rethrown unchecked, so request builders can call
			// this without a try block.
			throw new RuntimeException(e);
		}
	}

	public static boolean isEmpty(String str) {
		return str == null || str.equals(Const.EMPTYSTRING);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as not connected; a network that is present
		// but not yet connected also gives false.
		return info != null && info.isConnected();
	}

	public static String getImei(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getDeviceId();
	}

	public static String getPhoneNum(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getLine1Number();
	}
}
