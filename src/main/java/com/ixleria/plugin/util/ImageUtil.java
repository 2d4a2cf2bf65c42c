/*
 * Loads an image through a cache-directory copy named by CommonUtil.md5(url). A cached file is
 * decoded and handed to the callback before setView returns. Otherwise a new thread downloads the
 * image to that file, decodes it, and posts the bitmap, or null on failure, to the main thread.
 */
package com.ixleria.plugin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ImageUtil {

	public interface ImageCallback {
		void loadImage(Bitmap bitmap, String imagePath);
	}

	/**
	 * 图片的本地副本在缓存目录，以url的md5为名；没有时在后台下载保存，回到主线程交给callback。
	 * 读取失败时交给callback的是null。
	 */
	public static void setView(final String url, ImageView view, Context context, final ImageCallback callback) {
		final File file = new File(context.getCacheDir(), CommonUtil.md5(url));
		if (file.exists()) {
			// decodeFile gives null for a file it can't decode, and the callback gets that null
			// too.
			callback.loadImage(BitmapFactory.decodeFile(file.getPath()), file.getPath());
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					// read returns -1 at end of stream, which ends the copy.
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
					bitmap = BitmapFactory.decodeFile(file.getPath());
				} catch (Exception e) {
					Log.e("ImageUtil", "setView : " + url, e);
					// Deleting the partial file makes the next call download again instead of
					// treating it as cached; the callback still runs, with null.
					file.delete();
				}
				final Bitmap loaded = bitmap;
				main.post(new Runnable() {
					@Override
					public void run() {
						callback.loadImage(loaded, file.getPath());
					}
				});
			}
		}).start();
	}
}
