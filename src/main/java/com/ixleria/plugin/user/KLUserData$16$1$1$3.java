/*
 * Retry callback: whatever the message, it sends the add-credits request again for the same amount
 * it was built with.
 */
package com.ixleria.plugin.user;

class KLUserData$16$1$1$3 implements KLUserData.CustomCallback_UserData {
	final KLUserData$16$1$1 outer;
	private final int credits;

	KLUserData$16$1$1$3(KLUserData$16$1$1 outer, int credits) {
		this.outer = outer;
		this.credits = credits;
	}

	public void callBack(String message) {
		KLUserData.sendMSG_addTheCreditsAboutApp(this.credits);
	}
}
