/*
 * Static helpers for info dialogs, building HTML for news content, MD5 hex hashing, storage
 * checks, image scaling, screen-size tests, dotted version comparison, APK install intents and
 * download logging. The public static strings hold endpoint URLs, an app id and a category name.
 * The methods share no state beyond those fields and need no particular call order.
 */
package com.ixleria.plugin.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {
	/**
	 * Each URL ends with '?', ready for a query string to be appended.
	 */
	public static String GetRewardImg = "http://app.example/api/app/resourcelist_ng.json?";
	public static String AppId = "YOUR_APP_ID";
	public static String SendPhotoUrl = "http://app.example/api/app_user/upload_profile_image.json?";
	public static String GetUserInfo = "http://app.example/api/app_user/info.json?";
	public static String SetUserInfo = "http://app.example/api/app_user/set_info.json?";
	public static String CategoryName = "RewardImage";
	public static String GetAllRewardImg = "http://app.example/api/donut/badges.json?";
	
	/**
	 * Uses the default title and confirm label, and a confirm button that only closes the dialog.
	 */
	public static void showInfoDialog(Context context, String message) {
		showInfoDialog(context, message, "提示", "确定", null);
	}

	public static void showInfoDialog(Context context, String message,
			String titleStr, String positiveStr,
			DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleStr);
		builder.setMessage(message);
		// A null listener is replaced with a no-op one, so callers may pass null.
		if (onClickListener == null)
			onClickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			};
		
		builder.setPositiveButton(positiveStr, onClickListener);
		// The negative button has no listener, so it only dismisses the dialog.
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * Builds one HTML fragment: each image is a thumbnail floated right, followed by the encoded
	 * title and content. The context must be an Activity, or the cast throws.
	 */
	public static String getHtmlFromNewsContent(String title,
			String content, String[] images,
			Context context) {
		StringBuffer builder = new StringBuffer();
		String s_width;
		String s_height;
		int width = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth() / 3;
		// The height keeps a 4:3 ratio. For example, a 1080-pixel-wide display gives width 360 and
		// height 270.
		int height = width * 3 / 4;
		for (String image : images) {
			Log.d(CommonUtil.class.getSimpleName(), image);
			s_height = String.format(
						"<div><img height=\"%s\" vspace=\"3\" hspace=\"3\" src=\"", height);
			s_width = String.format(
						 "\" width=\"%s\" border=\"0\" onclick=\"window.js2java.show('",
						 width);
			// The src value is HTML-encoded. The onclick argument is JS-escaped first, then
			// HTML-encoded, because it sits inside a quoted JS string inside an attribute.
			builder.append(s_height + TextUtils.htmlEncode(image) + s_width
					+ TextUtils.htmlEncode(escapeJsString(image)) + "')\"/></div>");
		}
		// Only CRLF pairs become <br/>; a lone LF or CR stays as it is in the output.
		return "<div style=\"CLEAR: right;font-size:19px;\"><div style=\"FLOAT: right;\">"
					+ builder.toString()
					+ "</div><div style=\"margin-bottom:10px;\"><font size=\"5\" st>&nbsp;&nbsp;&nbsp;&nbsp;"
					+ TextUtils.htmlEncode(title).replaceAll("\r\n", "<br/>")
					+ "<br/></font></div><div><font color=\"#5b5b5b\" size=\"4\">"
					+ TextUtils.htmlEncode(content).replaceAll("\r\n", "<br/>")
					+ "</font></div> </div>";
	}

	private static String escapeJsString(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static boolean getExternalStorageState() {
		// Putting the constant first keeps equals from failing on a null state.
		return "mounted".equals(Environment.getExternalStorageState());
	}

	/**
	 * Returns the lowercase hex MD5 of the string's bytes in the default charset. If anything
	 * throws, the input comes back unchanged; a null input fails inside the try and returns null.
	 */
	public static String md5(String str) {
		try {
			MessageDigest messageDigest = MessageDigest
					.getInstance("MD5");
			messageDigest.update(str.getBytes());
			return byteToHexString(messageDigest.digest());
		}catch (Exception e) {
			
		}
		return str;

	}

	public static String byteToHexString(byte[] b) {
		StringBuffer hexString = new StringBuffer();
		String tempBufferStr;
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xFF maps a signed byte to 0–255, and a single digit gets a leading
			// zero, so each byte gives two characters. For example, -1 gives ff and 10 gives 0a.
			tempBufferStr = Integer.toHexString(b[i] & 0xFF);
			if (tempBufferStr.length() == 1){
				tempBufferStr = '0' + tempBufferStr;}
			hexString.append(tempBufferStr.toLowerCase());
		}
		return hexString.toString();
	}

	public static void exitApp(Context context) {
		// Ends the current process at once, so no cleanup code after this call runs.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * True only when external storage is mounted and the free bytes strictly exceed fileSize. Free
	 * bytes are available blocks times block size, and equal space gives false.
	 */
	public static boolean isFileDownloadSdcard(long fileSize) {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStorageDirectory().getPath();
			StatFs statFs = new StatFs(path);
			long blockSize = statFs.getBlockSize();
			long blockAVLSize = statFs.getAvailableBlocks();
			long availableSpare = blockAVLSize * blockSize;
			Log.d("剩余空间", "availableSpare = " + availableSpare + "\r\n file size: "+fileSize);
			if (availableSpare > fileSize) {
				return true;
			}
		}
		return false;
	}

	public static Bitmap ScaleImage(Bitmap bitmap, int width, int height) {
		int srcwidth = bitmap.getWidth();
		int srcheight = bitmap.getHeight();
		int targetWidth = srcwidth;
		int targetHeight = srcheight;
		float scale;
		// Landscape images are limited by width, while square and portrait ones are limited by
		// height. An image already within its limit keeps its size. For example, 800x600 with
		// width 400 becomes 400x300.
		if (srcwidth - srcheight > 0) {
			if (srcwidth > width) {
				scale = (float) width / srcwidth;
				targetWidth = width;
				targetHeight = (int) (srcheight * scale);
			}
		} else if (srcheight > height) {
			scale = (float) height / srcheight;
			targetHeight = height;
			targetWidth = (int) (srcwidth * scale);
		}

		// OPTIONS_RECYCLE_INPUT lets the input bitmap be recycled, so callers should use only the
		// returned bitmap.
		return ThumbnailUtils.extractThumbnail(bitmap,
				targetWidth, targetHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	public static boolean isPad(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// 获得屏幕的宽和高
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		double screenInches = Math.sqrt(x + y);// 屏幕尺寸
		if (screenInches >= 6.0) {
			return true;
		} else {
			return false;
		}
	}

	public static void showDisPlay(Context mContext) {
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Only logs the display size to standard output and returns nothing.
		float screenWidth = display.getWidth();
		float screenHeight = display.getHeight();
		System.out.println("win widthxheight:[" + screenWidth + "x"
				+ screenHeight + "]");
	}

	// 比较版本
	public static int compareVersion(String a, String b) {
		// 如果两个源版本一致，肯定返回0
		if (a.equals(b)) {
			return 0;

		}
		// The split is on literal dots, and each part must parse as an int, or
		// NumberFormatException is thrown.
		String[] va = a.split("\\.");
		String[] vb = b.split("\\.");
		int idx = 0;
		int minSize = Math.min(va.length, vb.length);
		// 取小版本长度
		int diff = 0;
		for (idx = 0; idx < minSize; ++idx) {
			diff = Integer.parseInt(va[idx]) - Integer.parseInt(vb[idx]);
			if (diff != 0) {
				// 找到第一个不一致的部分即返回
				break;

			}
		}
		// When the shared prefix is equal, the longer version wins only if an extra part is above
		// zero. So 1.2.0 equals 1.2, while 1.2.1 is greater.
		if (diff == 0) {
			for (int i = idx; i < va.length; i++) {
				if (Integer.parseInt(va[i]) > 0) {
					return +1;
				}
			}
			for (int i = idx; i < vb.length; i++) {
				if (Integer.parseInt(vb[i]) > 0) {
					return -1;
				}
			}
			return 0;
		}
		// A difference found in the loop decides the sign. For example, 1.10 against 1.9 gives 10
		// - 9 > 0, so the result is +1.
		return diff > 0 ? +1 : -1;
	}

	public static boolean startTheApkWithPath(Context context,
			String path_apk) {
		File file = new File(path_apk);
		if (file == null)
			return false;
		Intent intent = new Intent();
		// A new task is required when the context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// ACTION_VIEW with the APK MIME type hands the file to the system package installer.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
		return true;
	}

	/**
	 * 利用正则表达式判断字符串是否是数字
	 */
	public static boolean isNumeric(String str) {
		// The pattern also matches an empty string, so "" counts as numeric. It accepts only ASCII
		// digits, with no sign or decimal point.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	/**
	 * status is a DownloadManager status filter; matching downloads are only logged.
	 */
	public static void queryDownTask(Context context, int status) {
		DownloadManager downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterByStatus(status);
		Cursor cursor = downloadManager.query(query);
		// Logs the id, title, local URI, bytes so far and total size of each matching download,
		// then closes the cursor after the loop.
		while (cursor.moveToNext()) {
			String dowId = cursor.getString(cursor
					.getColumnIndex(DownloadManager.COLUMN_ID));
			String dowTitle = cursor.getString(cursor
					.getColumnIndex(DownloadManager.COLUMN_TITLE));
			String dowAddress = cursor.getString(cursor
					.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
			String dowSize = cursor.getString(cursor
					.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
			String dowTotalSize = cursor.getString(cursor
					.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
			Log.d("CommonUtil",
					"CommonUtil--queryDownTask : " + dowId + " : " + dowTitle
							+ " : " + dowAddress + " : " + dowSize + " : "
							+ dowTotalSize);
		}
		cursor.close();
	}
}
