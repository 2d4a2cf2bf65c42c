/*
 * Callback that ignores its message and opens the credits screen. The intent carries an
 * "openlevel" string under "level" and the stored level id as an int under "level_id".
 */
package com.ixleria.plugin.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixleria.plugin.credits.KLCreditsActivity;

class KLUserData$15$1 implements KLUserData.CustomCallback_UserData {
	final KLUserData$15 outer;
	private final Activity activity;
	private final int levelId;

	KLUserData$15$1(KLUserData$15 outer, Activity activity,
			int levelId) {
		this.outer = outer;
		this.activity = activity;
		this.levelId = levelId;
	}

	public void callBack(String message) {
		Intent intent = new Intent(this.activity, KLCreditsActivity.class);
		intent.putExtra("level", "openlevel");
		Bundle bundle = new Bundle();
		bundle.putInt("level_id", this.levelId);
		intent.putExtras(bundle);
		// Started from the activity given at construction, so a new task flag is not needed.
		this.activity.startActivity(intent);
	}
}
