/*
 * Runnable that reloads the base child account through the shared user data, then opens the
 * credits screen for the stored level.
 */
package com.ixleria.plugin.user;

import android.app.Activity;

class KLUserData$15 implements Runnable {
	private final Activity activity;
	private final int levelId;

	KLUserData$15(Activity activity, int levelId) {
		this.activity = activity;
		this.levelId = levelId;
	}

	public void run() {
		KLUserData.userData.reloadTheBaseChildAccount(true,
				new KLUserData$15$1(this, this.activity, this.levelId));
	}
}
