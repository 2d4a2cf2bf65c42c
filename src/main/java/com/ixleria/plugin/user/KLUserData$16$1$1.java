/*
 * Handles the result of syncing app credits. On "success" it records the added credits and, if no
 * phone number is stored, asks the user to open the user center. On any other result it offers
 * either a retry for the same amount or a user-center prompt.
 */
package com.ixleria.plugin.user;

import android.app.Activity;

import com.ixleria.plugin.util.NetWorkUtils;

class KLUserData$16$1$1 implements KLUserData.CustomCallback_UserData {
	final KLUserData$16$1 outer;
	private final Activity activity;
	private final int credits;

	KLUserData$16$1$1(KLUserData$16$1 outer, Activity activity, int credits) {
		this.outer = outer;
		this.activity = activity;
		this.credits = credits;
	}

	public void callBack(String message) {
		// A null message skips equals because of the null check and falls through to the failure
		// branches.
		if (message != null && message.equals("success")) {
			KLUserData.userData.addTheAppCredits(true);
			if (KLUserData.userData.getPhoneNumber() == null || KLUserData.userData.getPhoneNumber().length() == 0) {
				KLUserData.userData.openTheDialog(this.activity, R.drawable.dialog_verify_btn_normal,
						R.drawable.dialog_verify_btn_normal, "系统没有读到你的信息哦~",
						new KLUserData$16$1$1$1(this), null);
			}
		} else if (!NetWorkUtils.theNetIsOK(KLUserData.userData.context_) || KLUserData.userData == null
				|| KLUserData.userData.getPhoneNumber() != null && KLUserData.userData.getPhoneNumber().length() != 0) {
			// The retry dialog appears when the network is down or a phone number is stored. Only
			// the network-down case also shows a toast.
			if (!NetWorkUtils.theNetIsOK(KLUserData.userData.context_)) {
				KLUserData.userData.showToast("请检查网络");
			}
			KLUserData.userData.openTheDialog(this.activity, "获取星星★失败，是否重新获取？",
					new KLUserData$16$1$1$3(this, this.credits), null);
		} else {
			// Reached when the network is up and no phone number is stored.
			KLUserData.userData.openTheDialog(this.activity, R.drawable.dialog_verify_btn_normal,
					R.drawable.dialog_verify_btn_normal, "系统没有读到你的信息哦~",
					new KLUserData$16$1$1$2(this), null);
		}
	}
}
