/*
 * Callback that ignores its message and opens the user center view on the shared user data.
 */
package com.ixleria.plugin.user;

class KLUserData$16$1$1$1 implements KLUserData.CustomCallback_UserData {
	final KLUserData$16$1$1 outer;

	KLUserData$16$1$1$1(KLUserData$16$1$1 outer) {
		this.outer = outer;
	}

	public void callBack(String message) {
		KLUserData.userData.openTheUserCenterView();
	}
}
