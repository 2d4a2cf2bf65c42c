/*
 * Counts a download by sending a GET with the URL-encoded app name and source on a new thread; the
 * response is closed unread and failures are only logged.
 */
package com.ixleria.plugins.analyze;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.net.URL;

public class DonutAnalyze {
	/**
	 * Public and mutable so the base can be changed; the parameters are appended directly, so it
	 * must end in "?".
	 */
	public static String PostCountDown = "http://app.example/api/analyze/count_down.json?";

	/**
	 * 统计一次从本应用开始的下载
	 */
	public static void postCountDown(Context context, String appName, String from) {
		final String url = PostCountDown + "app_name=" + Uri.encode(appName) + "&from=" + Uri.encode(from);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					new URL(url).openStream().close();
				} catch (Exception e) {
					Log.e("DonutAnalyze", "postCountDown : " + url, e);
				}
			}
		}).start();
	}
}
