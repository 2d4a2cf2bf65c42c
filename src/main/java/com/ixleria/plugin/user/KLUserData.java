/*
 * Keeps one static instance, created by init, holding a local copy of the child's phone number and
 * star count, which it reads from and writes to a server by HTTP GET. Every server call goes
 * through request, which fetches JSON on a new thread and then runs an Answer on the main thread
 * to update fields before the caller's callback sees the outcome. The static sendMSG_ methods post
 * work to the saved activity's UI thread, so init must come before them. isShowDialog is shared by
 * every openTheDialog call.
 */
package com.ixleria.plugin.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.ixleria.plugin.util.CommonUtil;
import com.ixleria.plugin.util.DeviceUtil;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * 插件入口：游戏调用这里的静态方法来奖励星星、打开关卡的星星界面。
 * 孩子的账号（手机号、星星数）保存在服务器上，这里保留一份本地的。
 */
public class KLUserData {

	/**
	 * Null until init runs; each init replaces it with a fresh instance whose phone and stars
	 * start empty and 0.
	 */
	public static KLUserData userData;
	/** 当前是否有对话框在显示，显示时不再打开新的对话框 */
	public static boolean isShowDialog = false;
	/**
	 * Activity whose UI thread the sendMSG_ methods post to; it is set only by init.
	 */
	private static Activity activity;

	public Context context_;
	private String phoneNumber;
	/**
	 * Overwritten from the server by reloadTheBaseChildAccount, or copied from credits_synchro by
	 * addTheAppCredits(true); it is never incremented in place.
	 */
	private int credits_app;
	/** 最近一次同步成功时发送的星星总数 */
	private int credits_synchro;

	/**
	 * The message is "success", any other server status, an exception's toString(), or
	 * "ok"/"cancel" from openTheDialog.
	 */
	public interface CustomCallback_UserData {
		void callBack(String message);
	}

	/** 服务器成功应答后，在主线程里取出应答中的数据 */
	private interface Answer {
		void take(JSONObject json);
	}

	/**
	 * The same activity also serves as context_ for dialogs, toasts and requests.
	 */
	public static void init(Activity activity_) {
		activity = activity_;
		userData = new KLUserData();
		userData.context_ = activity_;
	}

	public static KLUserData getInstance() {
		return userData;
	}

	public static void sendMSG_addTheCreditsAboutApp(int credits) {
		activity.runOnUiThread(new KLUserData$16(credits, activity));
	}

	public static void sendMSG_openTheLevel(int levelId) {
		activity.runOnUiThread(new KLUserData$15(activity, levelId));
	}

	/**
	 * 从服务器重新读取孩子的账号
	 */
	public void reloadTheBaseChildAccount(boolean showLoading, CustomCallback_UserData callback) {
		// On success both fields are replaced. optString and optInt give "" and 0 for missing
		// keys, so a reply without them clears the local phone and stars.
		request(CommonUtil.GetUserInfo + theAccountParams(), showLoading, new Answer() {
			@Override
			public void take(JSONObject json) {
				phoneNumber = json.optString("phone");
				credits_app = json.optInt("credits_app");
			}
		}, callback);
	}

	/**
	 * 把星星总数同步到服务器
	 */
	public void synchroTheAppCredits(final int credits, CustomCallback_UserData callback) {
		// Sends the whole total, not an increment. Only a successful reply stores it in
		// credits_synchro; credits_app stays unchanged until addTheAppCredits(true).
		request(CommonUtil.SetUserInfo + theAccountParams() + "&credits_app=" + credits, false, new Answer() {
			@Override
			public void take(JSONObject json) {
				credits_synchro = credits;
			}
		}, callback);
	}

	/**
	 * For example, after synchroTheAppCredits(45) succeeds, addTheAppCredits(true) sets the stars
	 * to 45. Before any successful sync it sets them to 0, and false does nothing.
	 */
	public void addTheAppCredits(boolean add) {
		if (add) {
			credits_app = credits_synchro;
		}
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public int getCredits_app() {
		return credits_app;
	}

	/**
	 * 用户中心：家长填写手机号码，保存到服务器和本地账号
	 */
	public void openTheUserCenterView() {
		final EditText phoneView = new EditText(context_);
		phoneView.setInputType(InputType.TYPE_CLASS_PHONE);
		new AlertDialog.Builder(context_).setTitle("用户中心").setMessage("请家长输入手机号码")
				.setView(phoneView).setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String phone = phoneView.getText().toString().trim();
						// Empty or non-numeric input (the tests show isNumeric rejects "-1") stops
						// here with a toast and sends no request.
						if (phone.length() == 0 || !CommonUtil.isNumeric(phone)) {
							showToast("请输入正确的手机号码");
							return;
						}
						// The local number changes only after a "success" reply; any other outcome
						// shows the failure toast and keeps the old number.
						request(CommonUtil.SetUserInfo + theAccountParams() + "&phone=" + Uri.encode(phone), true, new Answer() {
							@Override
							public void take(JSONObject json) {
								phoneNumber = phone;
							}
						}, new CustomCallback_UserData() {
							@Override
							public void callBack(String message) {
								showToast("success".equals(message) ? "保存成功" : "保存失败，请检查网络");
							}
						});
					}
				}).show();
	}

	/**
	 * Returns null and shows nothing while another dialog from this method is open. Back and
	 * outside taps can't close the dialog, so only its buttons clear the flag; ok must not be
	 * null, while cancel may be.
	 */
	public AlertDialog openTheDialog(Context context, String message, final CustomCallback_UserData ok,
			final CustomCallback_UserData cancel) {
		if (isShowDialog) {
			return null;
		}
		isShowDialog = true;
		return new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ok runs while the flag is still true, so an openTheDialog call made from
						// inside it returns null.
						ok.callBack("ok");
						isShowDialog = false;
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (cancel != null) {
							cancel.callBack("cancel");
						}
						isShowDialog = false;
					}
				}).show();
	}

	public void openTheDialog(Activity activity_, int okBackground, int cancelBackground, String message,
			CustomCallback_UserData ok, CustomCallback_UserData cancel) {
		AlertDialog dialog = openTheDialog(activity_, message, ok, cancel);
		// The buttons can be restyled only when a dialog was actually shown, which is when the
		// returned value is not null.
		if (dialog != null) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(okBackground);
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundResource(cancelBackground);
		}
	}

	public void showToast(String message) {
		Toast.makeText(context_, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 系统的下载管理器不存在或被停用时，提示用户启用
	 */
	public boolean checkTheDownloadManagerState() {
		try {
			// A DEFAULT or ENABLED state counts as usable. A package that is not installed throws
			// IllegalArgumentException and falls through to the toast, the same as a disabled one.
			int state = context_.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
			if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
					|| state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
				return true;
			}
		} catch (IllegalArgumentException e) {
			// 没有这个包
		}
		showToast("请先启用系统的下载管理器");
		return false;
	}

	private String theAccountParams() {
		// Every account request carries the app id and this device's donut id, each URL-encoded.
		return "app_id=" + Uri.encode(CommonUtil.AppId) + "&donut_id=" + Uri.encode(DeviceUtil.getDONUT_ID(context_));
	}

	/**
	 * 在后台线程请求url，回到主线程后：成功时先交给answer，再以"success"回调；失败时回调失败的信息。
	 */
	private void request(final String url, boolean showLoading, final Answer answer,
			final CustomCallback_UserData callback) {
		// The dialog is created on the calling thread, so callers passing showLoading true must be
		// on the main thread.
		final ProgressDialog loading = showLoading ? ProgressDialog.show(context_, null, "加载中…") : null;
		// Bound to the main looper, so answer and callback run there whichever thread called
		// request.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String status;
				JSONObject json = null;
				try {
					InputStream in = new URL(url).openStream();
					try {
						// The "\\A" delimiter makes the Scanner return the whole body as one
						// token; an empty body makes next() throw.
						json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
					} finally {
						in.close();
					}
					// A missing "status" key, a network error or bad JSON all end as e.toString()
					// in status, so no exception leaves the thread.
					status = json.getString("status");
				} catch (Exception e) {
					status = e.toString();
				}
				final String message = status;
				final JSONObject answerJson = json;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (loading != null) {
							loading.dismiss();
						}
						if ("success".equals(message)) {
							// answerJson can't be null here, because a "success" status is only
							// read from parsed JSON; fields are updated before callback runs.
							answer.take(answerJson);
						}
						callback.callBack(message);
					}
				});
			}
		}).start();
	}
}
