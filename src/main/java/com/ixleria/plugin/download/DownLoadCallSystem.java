/*
 * Queues a URL with the system DownloadManager and starts DownLoadService next to it. The download
 * is allowed over mobile or Wi-Fi, is shown in the downloads list and posts a notification when it
 * completes. The returned id identifies the queued job.
 */
package com.ixleria.plugin.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

public class DownLoadCallSystem {
	public Context context;
	
	public DownLoadCallSystem(Context context){
		this.context = context;
	}
	
	public long DownWithURL(String url){
		
		long download_id = 0;
		try {
			
			DownloadManager dm = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
			url = url.replace("HTTP", "http");
			Uri uri = Uri.parse(url);
			
			DownloadManager.Request request = new DownloadManager.Request(uri);
			
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
			request.setVisibleInDownloadsUi(true);
			// Callers find the download again by comparing COLUMN_DESCRIPTION with their url.
			request.setDescription(url);
			request.setMimeType("application/com.trinea.download.file");
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				request.setDestinationInExternalPublicDir("/donut/download/", url.substring(url.lastIndexOf("/") + 1));
			}
			
			Intent serviceintent = new Intent(context, DownLoadService.class);
			context.startService(serviceintent);
			
			download_id = dm.enqueue(request);
			
		} catch (Exception e) {
			Log.e("", "" + e.getMessage());
		}
		
		// Stays 0 if any step throws, so 0 means nothing was queued.
		return download_id;
	}
}
