/*
 * Reports whether any network on the device is currently connected.
 */
package com.selrovan.usersdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 */
public class NetworkUtils {
	/**
	 * 检测网络是否可用
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context == null) {
			return false;
		}

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}

		// The first network found in the CONNECTED state returns true; a null context, a missing
		// ConnectivityManager or no networks give false.
		NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
		if (networkInfos != null && networkInfos.length > 0) {
			for (NetworkInfo info : networkInfos) {
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}

		return false;
	}

}
