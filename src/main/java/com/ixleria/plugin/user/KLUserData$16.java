/*
 * Runnable that starts the credit-add chain: it reloads the base child account, then continues
 * with the sync callback.
 */
package com.ixleria.plugin.user;

import android.app.Activity;

class KLUserData$16 implements Runnable {
	private final int credits;
	private final Activity activity;

	KLUserData$16(int credits, Activity activity) {
		this.credits = credits;
		this.activity = activity;
	}

	public void run() {
		KLUserData.userData.reloadTheBaseChildAccount(true,
				new KLUserData$16$1(this, credits, activity));
	}
}
