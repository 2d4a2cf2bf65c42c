/*
 * Both methods read ConnectivityManager's active network; theNetIsOK only checks that it is
 * connected, while getNetWorkType also sorts it by type.
 */
package com.ixleria.plugin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {

	/**
	 * @return 4 Wi-Fi，3 移动网络，0 没有网络
	 */
	public static int getNetWorkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected()) {
			return 0;
		}
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return 4;
			case ConnectivityManager.TYPE_MOBILE:
				return 3;
			default:
				return 0;
		}
	}

	public static boolean theNetIsOK(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}
}
