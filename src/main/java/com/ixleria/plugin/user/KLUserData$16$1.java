/*
 * After the account reload, syncs app credits to the current value plus the stored amount and
 * passes the outcome on. For example, 40 current credits plus 10 syncs 50.
 */
package com.ixleria.plugin.user;

import android.app.Activity;

class KLUserData$16$1 implements KLUserData.CustomCallback_UserData {
	final KLUserData$16 outer;
	private final int credits;
	private final Activity activity;

	KLUserData$16$1(KLUserData$16 outer, int credits, Activity activity) {
		this.outer = outer;
		this.credits = credits;
		this.activity = activity;
	}

	public void callBack(String message) {
		KLUserData.userData.synchroTheAppCredits(KLUserData.userData.getCredits_app() + this.credits,
				new KLUserData$16$1$1(this, this.activity, this.credits));
	}
}
