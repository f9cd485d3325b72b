/*
 * Device identifier helpers that never throw. Each read falls back to an empty string when the
 * system service, the value or the permission is missing, except the hardware id, which is always
 * an MD5 hex string.
 */
package com.selrovan.usersdk.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 设备标识。没有权限或取不到时返回空串。
 */
public class DeviceUtils {

	/**
	 * getDeviceId is deprecated on newer platforms, hence the suppression.
	 */
	@SuppressWarnings("deprecation")
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm == null ? null : tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			// 没有 READ_PHONE_STATE 权限时抛 SecurityException
			return "";
		}
	}

	/**
	 * 由硬件信息组成的伪唯一标识，不需要权限
	 */
	public static String getPuid() {
		// Concatenates build fields and hashes them into 32 hex characters. Identical builds give
		// the same value, so devices of one model share it.
		return Signing.sign(Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
				+ Build.MANUFACTURER + Build.MODEL + Build.PRODUCT);
	}

	@SuppressWarnings("deprecation")
	public static String getMac(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}
}
