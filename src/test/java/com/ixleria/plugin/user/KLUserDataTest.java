/*
 * Runs KLUserData's server flows against a StubBackend: awarding stars, retrying a failed award,
 * opening a level's star screen, and saving a phone number. Replies arrive from background
 * threads, so each step waits through TestHost.await, which idles the main looper until the
 * condition holds.
 */
package com.ixleria.plugin.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixleria.backend.StubBackend;
import com.ixleria.plugin.TestHost;
import com.ixleria.plugin.credits.KLCreditsActivity;
import com.ixleria.plugin.util.DeviceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KLUserDataTest {
	private StubBackend backend;
	private Activity activity;
	private String donutId;

	@Before
	public void setUp() throws Exception {
		backend = TestHost.startBackend();
		activity = TestHost.startTheGame();
		donutId = DeviceUtil.getDONUT_ID(activity);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Uses the plug-in's own sync call, which also leaves credits_synchro at this value, and waits
	 * until the server holds it.
	 */
	private void setTheServerCredits(int credits) throws InterruptedException {
		KLUserData.userData.synchroTheAppCredits(credits, message -> { });
		TestHost.await(() -> backend.credits(donutId) == credits);
	}

	private void enterThePhone(String phone) {
		KLUserData.userData.openTheUserCenterView();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(phone);
		TestHost.clickOk();
	}

	@Test
	public void awardWithoutPhoneSyncsTheTotalThenAsksForTheInfo() throws Exception {
		setTheServerCredits(40);
		KLUserData.sendMSG_addTheCreditsAboutApp(5);
		// Example: with the server at 40, an award of 5 must end at 45 both locally and on the
		// server.
		TestHost.await(() -> KLUserData.userData.getCredits_app() == 45);
		assertEquals(45, backend.credits(donutId));
		// With no phone saved, the plug-in then asks for the user's info, and OK on that dialog
		// opens the user center.
		assertEquals("系统没有读到你的信息哦~", TestHost.latestMessage());
		TestHost.clickOk();
		assertEquals("用户中心", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void failedAwardWithPhoneOffersARetryThatSendsItAgain() throws Exception {
		enterThePhone("13800000000");
		TestHost.await(() -> "13800000000".equals(KLUserData.userData.getPhoneNumber()));
		// Stopping the server makes the award fail, so the retry dialog appears. startBackend then
		// points the URLs at a new server before OK, and the retried 5 must reach it.
		backend.stop();
		KLUserData.sendMSG_addTheCreditsAboutApp(5);
		TestHost.await(() -> KLUserData.isShowDialog);
		assertEquals("获取星星★失败，是否重新获取？", TestHost.latestMessage());
		backend = TestHost.startBackend();
		TestHost.clickOk();
		TestHost.await(() -> backend.credits(donutId) == 5);
	}

	@Test
	public void openingALevelReloadsThenShowsTheStarsAndTheLevel() throws Exception {
		setTheServerCredits(7);
		KLUserData.sendMSG_openTheLevel(3);
		Intent[] opened = new Intent[1];
		TestHost.await(() -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(KLCreditsActivity.class.getName(), opened[0].getComponent().getClassName());
		assertEquals("openlevel", opened[0].getStringExtra("level"));
		// The screen is built from the captured intent, so its extras drive both text lines.
		Activity screen = Robolectric.buildActivity(KLCreditsActivity.class, opened[0]).setup().get();
		assertEquals("★ 7", ((TextView) screen.findViewById(R.id.credits_stars)).getText().toString());
		assertEquals("第 3 关", ((TextView) screen.findViewById(R.id.credits_level)).getText().toString());
	}

	@Test
	public void userCenterSavesANumberAndRefusesAnEmptyEntry() throws Exception {
		// An empty entry is refused with a toast and sends nothing to the server.
		enterThePhone("");
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		enterThePhone("13800000000");
		TestHost.await(() -> "13800000000".equals(KLUserData.userData.getPhoneNumber()));
		assertEquals("13800000000", backend.phone(donutId));
	}
}
