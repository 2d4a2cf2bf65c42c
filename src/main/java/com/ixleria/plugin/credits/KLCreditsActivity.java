/*
 * Screen that shows the locally held star count from KLUserData.userData, so KLUserData.init must
 * have run first; the level line is filled only when the "level" extra is exactly "openlevel".
 */
package com.ixleria.plugin.credits;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ixleria.plugin.user.KLUserData;
import com.ixleria.plugin.user.R;

/**
 * 星星界面：显示孩子的星星数，从关卡打开时显示该关卡
 */
public class KLCreditsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credits);
		((TextView) findViewById(R.id.credits_stars)).setText("★ " + KLUserData.userData.getCredits_app());
		if ("openlevel".equals(getIntent().getStringExtra("level"))) {
			((TextView) findViewById(R.id.credits_level)).setText("第 " + getIntent().getIntExtra("level_id", 0) + " 关");
		}
	}
}
