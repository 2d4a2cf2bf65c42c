/*
 * Shows an app icon fetched through ImageUtil and turns a release inside it into one action. If
 * the package is installed, it offers to open it; if a valid archive is in /donut/download/, it
 * offers to install it; if a matching DownloadManager job is active, it offers to stop it. A file
 * written in the last 10 seconds only gets a toast; otherwise it offers to download.
 * setTheIconImage must run before any touch, because it sets the context, user data, URLs and
 * archive name that every check reads. Each choice goes through a KLUserData confirmation dialog
 * whose callback does the work.
 */
package com.ixleria.plugin.user;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixleria.plugin.download.DownLoadCallSystem;
import com.ixleria.plugin.util.ImageUtil;
import com.ixleria.plugin.util.NetWorkUtils;
import com.ixleria.plugins.analyze.DonutAnalyze;

import java.io.File;
import java.util.List;

/**
 * 应用图标控件，从网络或者本地读取并显示。点击事件控制在此类处理。
 * 处理好了广告上的下载安装打开等
 *
 */
public class KLAppImage extends ImageView implements View.OnTouchListener{

	private String TAG  = "KLAppImage";
	private String url_apkPath;
	private String url_icon;
	private String url_package;
	private String appName;
	
	private KLUserData userData;
	public Context context;
	private Rect rect = null;
	private boolean isTouching = false;
	/**
	 * Root of external storage; every archive check joins it with /donut/download/ and apkName,
	 * the folder DownLoadCallSystem saves into.
	 */
	private String path_SDCard = Environment.getExternalStorageDirectory().getAbsolutePath();
	private String apkName;
	
	/**
	 * 下载器所使用的ID，系统内唯一的，这个仅用于当前对话框使用。
	 */
	private long downloadId;
	/**
	 * Set true only when a bitmap arrived; onTouch ignores every event while it is false, so an
	 * icon that failed to load does nothing on touch.
	 */
	public boolean isLoadFailure = false;
	
	/**
	 * Registers no touch listener; only the AttributeSet constructor attaches onTouch.
	 */
	public KLAppImage(Context context) {
		super(context);
	}

	public KLAppImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
	}

	/**
	 * 根据传过来的信息，设置当前的Image
	 * @param ki 图标信息
	 */
	public void setTheIconImage(final Context context1,KLIconInfo ki){
		userData = KLUserData.getInstance();
		context = context1;
		
		url_apkPath = ki.getUrl_apkPath();
		url_icon = ki.getUrl_icon();
		url_package = ki.getUrl_package();
		appName = ki.getAppName();
		// The archive name is the text after the last '/', so ".../files/game.apk" gives game.apk,
		// the same name DownLoadCallSystem saves under.
		apkName = url_apkPath.substring(url_apkPath.lastIndexOf("/")+1);
		final ImageView imageView = this;
		ImageUtil.setView(url_icon,this,context,new ImageUtil.ImageCallback(){
			@Override
			public void loadImage(Bitmap bitmap, String imagePath) {
				Log.d(TAG,"setTheIconImage : "+appName+" : "+ bitmap);
				if(bitmap!=null){
					imageView.setImageBitmap(bitmap);
					isLoadFailure = true;
				}else{
					isLoadFailure = false;
				}
			}
		});
	}
	
	/**
	 * 处理按下、移动、抬起时的高亮效果，在图标内抬起时执行跳转。
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		KLAppImage imgView = (KLAppImage)view;
		float x = motionEvent.getRawX();
	    float y = motionEvent.getRawY();
	    if(isLoadFailure){
		    switch (motionEvent.getAction()) {
		    case MotionEvent.ACTION_DOWN:
		      //The first touch on item
		    		if(rect == null) {
		    			rect = new Rect();
		    			getGlobalVisibleRect(rect);
		    		}
		    		// A semi-transparent black filter darkens the icon as pressed feedback.
		    		imgView.setColorFilter(Color.argb(100, 0, 0, 0));
		    		isTouching = true;
		      break;        
		    case MotionEvent.ACTION_MOVE:
		    		boolean inlayer = rect.contains((int)x, (int)y);
		    		// State changes only when the finger crosses the rectangle edge: the highlight
		    		// is restored on re-entry and cleared on exit.
		    		if (inlayer != isTouching) {
		    			
		    			if (inlayer) {
		    				isTouching = true;
		    				imgView.setColorFilter(Color.argb(100, 0, 0, 0));
		    			}
		    			else {
		    				isTouching = false;
		    				imgView.clearColorFilter();
		    			}
		    		}
		      break;

		    case MotionEvent.ACTION_UP:
		    	imgView.clearColorFilter();
		    	
		    	// A release counts as a click only if the finger was inside the rectangle at the
		    	// last move.
		    	if (isTouching) {
		    		Log.v(TAG, "KLAppImage:touch up #### inside");
		    		jumpToURL();
		    	} else {
		    		Log.v(TAG, "KLAppImage:touch up #### outside");
		    	}
		    	isTouching = false;
		      break;
		    case MotionEvent.ACTION_CANCEL:
		    	imgView.clearColorFilter();
		    	isTouching = false;
		    	break;      
		   }
	    }
		// Every event is consumed, even before the icon loads, so touches never pass through this
		// view.
		return true;
	}
	
	/**
	 * 判断下载管理器里是否含有当前url路径
	 */
	public boolean checkTheUrlIsDownloading(){
		
		boolean flag = false;
	    DownloadManager dm = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
	    DownloadManager.Query query = new DownloadManager.Query();
	    // Only pending, running and paused downloads are searched; finished or failed ones are
	    // ignored.
	    query.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED);
	    Cursor c = dm.query(query);
	    if (c != null) {
	        while (c.moveToNext()) {
	        	String description = c.getString(c.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
	            // Matches on the description, which DownLoadCallSystem sets to the url; the
	            // matched id is kept in downloadId for stopDownloading.
	            if(description.equals(url_apkPath)){
	            	downloadId = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_ID));
	            	flag = true;
	            	break;
	            }
	        }
	        c.close();
	    }
		return flag;
	}

	/**
	 * 打开安装包。
	 * @param mFile 安装包地址
	 */
	private void openFile(File mFile) { 
		Intent intent = new Intent();
		// NEW_TASK lets the installer start even when context isn't an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(mFile), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	
	
	/**
	 * 判断是否有当前的包，并且是否是10秒内修改过的；
	 * 如果是10秒内的，就直接不让下载，
	 * @return
	 * true 正在下载
	 * false 没有在下载
	 */
	private boolean checkTheApkIsDownloading() {
		String filepath_ = path_SDCard+"/donut/download/"+apkName;
		File file = new File(filepath_);
		if(file != null && file.exists()){
			long tip = 10000;
			long time_file = file.lastModified();
			long currentTime = System.currentTimeMillis();
			// A file changed less than 10,000 ms ago is treated as still being written: modified
			// at 95,000 and checked at 100,000 gives 5,000 < 10,000, so true.
			if(currentTime-time_file < tip){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 判断app是否存在
	 */
	private boolean checkTheApkExistAndVersion() {
		boolean flag = false;
		final PackageManager pm = context.getPackageManager();
		// Scans the whole installed list for an exact package-name match; no version is compared.
		List<PackageInfo> pInfo = pm.getInstalledPackages(0);
		for (int i = 0; i < pInfo.size(); i++) {
			PackageInfo p = pInfo.get(i);
			String packageName = p.packageName;//应用的包名
			if (packageName.equals(url_package)) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * 停止当前下在的apk
	 */
	public void stopDownloading(){
		// downloadId is 0 until checkTheUrlIsDownloading finds a match, so before that nothing is
		// removed.
		if(downloadId > 0){
			DownloadManager dm = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
			dm.remove(downloadId);
		}
	}
	
	/**
	 * 检查下载目录是否有当前的apk；若有则确认是否为有效的安装包
	 */
	public boolean checkTheDownloadDonutFolder() {
		boolean flag = false;
		String filepath_ = path_SDCard+"/donut/download/"+apkName;
		File file = new File(filepath_);
		if(file != null && file.exists()){
			PackageManager pm = context.getPackageManager();
			// An existing file counts only if PackageManager can parse it as an archive, so a
			// partial or broken file returns false and the flow falls through to the download
			// branches.
			PackageInfo info = pm.getPackageArchiveInfo(filepath_, PackageManager.GET_ACTIVITIES);
			if(info!=null){
				flag = true;
			}else{
				flag = false;
			}
		}
		return flag;
	}
	
	private void jumpToURL() {
		// Order matters: an installed app wins over a downloaded archive, which wins over any
		// download action.
		if(checkTheApkExistAndVersion()){
			userData.openTheDialog(context, "是否打开《"+appName+"》？", new KLUserData.CustomCallback_UserData(){
				@Override
				public void callBack(String object) {
					PackageManager packageManager = context.getPackageManager();
					Intent appStartIntent = packageManager.getLaunchIntentForPackage(url_package);
					if(appStartIntent != null){
						context.startActivity(appStartIntent);
					}
				}
			}, null);
		}else if(checkTheDownloadDonutFolder()){
			userData.openTheDialog(context, "是否安装《"+appName+"》？", new KLUserData.CustomCallback_UserData(){
				@Override
				public void callBack(String object) {
					String filepath_ = path_SDCard+"/donut/download/"+apkName;
					File file = new File(filepath_);
					KLAppImage.this.openFile(file);
				}
			}, null);
		}else{
			// If the download manager state check fails, only the highlight is cleared.
			if(!userData.checkTheDownloadManagerState()){
				clearColorFilter();
			}else{
				if(checkTheUrlIsDownloading()){
					userData.openTheDialog(context, "是否停止下载\n《"+appName+"》？", new KLUserData.CustomCallback_UserData(){
						@Override
						public void callBack(String object) {
							KLAppImage.this.stopDownloading();
						}
					}, null);
				}else{
					if(checkTheApkIsDownloading()){
						userData.showToast("《"+appName+"》正在下载");
					}else{
						userData.openTheDialog(context, "是否下载《"+appName+"》？", new KLUserData.CustomCallback_UserData(){
							@Override
							public void callBack(String object) {
								KLUserData.isShowDialog = false;
								KLAppImage.this.downloadTheApk();
							}
						}, null);
					}
				}
			}
		}
	}
	
	/**
	 * 删除旧的安装包后按网络类型下载apk，不是apk地址时直接打开该地址
	 */
	private void downloadTheApk(){
		
		String filepath_ = path_SDCard+"/donut/download/"+apkName;
		File file = new File(filepath_);
		// Removes the stale archive first, so checkTheDownloadDonutFolder won't offer the old file
		// for install.
		if(file != null && file.exists()){
			file.delete();
		}
		final String surl = url_apkPath;
		Log.v(TAG,"downloadTheApk : "+surl);
		
		try {
			// An empty URL does nothing; a URL that doesn't end in .apk is opened in a viewer
			// activity instead of being downloaded.
			if (!surl.equals("")) {
				if (surl.endsWith(".apk")) {
					int net_state = NetWorkUtils.getNetWorkType(context);
					// Network type 4 downloads at once, type 3 asks first, and any other value
					// does nothing.
					switch (net_state) {
						case 4:
							downloadTheGame(surl);
							// After queuing, posts a download count with the app name and this
							// application's own name.
							DonutAnalyze.postCountDown(context,appName,context.getResources().getString(R.string.app_name));
							break;
						case 3:{
							// 移动网络下先询问是否下载
							userData.openTheDialog(context, "温馨提示\n\n是否允许在3G/4G环境下下载?", new KLUserData.CustomCallback_UserData(){
								@Override
								public void callBack(String object) {
									downloadTheGame(surl);
									DonutAnalyze.postCountDown(context,appName,context.getResources().getString(R.string.app_name));
								}
							}, null);
						}break;
						default:
							break;
					}
				} 
				else {
					Uri uri = Uri.parse(surl);
					context.startActivity( new Intent(Intent.ACTION_VIEW, uri));
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 下载APK
	 * @param url 路径
	 */
	private void downloadTheGame(String url){
		DownLoadCallSystem callsystemdown = new DownLoadCallSystem(context.getApplicationContext());
		Toast.makeText(context, "开始下载应用", Toast.LENGTH_SHORT).show(); 
		// The id returned here is dropped; downloadId is only filled later by
		// checkTheUrlIsDownloading.
		callsystemdown.DownWithURL(url);
	}
}
