/*
 * While the service exists, it listens for DownloadManager's completion broadcast. For each
 * completed id it looks up that download's row, and when the status is successful it asks
 * CommonUtil.startTheApkWithPath to open the matching file under donut/download on external
 * storage.
 */
package com.ixleria.plugin.download;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Environment;
import android.os.IBinder;

import com.ixleria.plugin.util.CommonUtil;

/**
 * 下载完成时打开安装包
 */
public class DownLoadService extends Service {

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			Cursor c = dm.query(new DownloadManager.Query().setFilterById(id));
			if (c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
				String url = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
				// The file name is the last path segment of the download's URI. For example, a URI
				// ending in /apps/puzzle.apk opens <external storage>/donut/download/puzzle.apk,
				// so the download must have been saved under that same name.
				CommonUtil.startTheApkWithPath(context, Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/donut/download/" + url.substring(url.lastIndexOf("/") + 1));
			}
			// The cursor is closed on every path, whether or not the download succeeded.
			c.close();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
