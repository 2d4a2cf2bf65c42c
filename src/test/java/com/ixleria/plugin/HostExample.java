package com.ixleria.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixleria.backend.StubBackend;
import com.ixleria.plugin.user.KLUserData;
import com.ixleria.plugin.util.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric stands for the game, whose Activity calls the plug-in as the game does, with
 * the backend stand-in as the server. Run it with: mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

	@Test
	public void run() throws Exception {
		StubBackend backend = TestHost.startBackend();
		Activity game = TestHost.startTheGame();
		String donutId = DeviceUtil.getDONUT_ID(game);
		KLUserData.sendMSG_addTheCreditsAboutApp(5);
		TestHost.await(() -> KLUserData.isShowDialog);
		System.out.println("credits on the server: " + backend.credits(donutId));
		System.out.println("dialog shown: " + TestHost.latestMessage());

		KLUserData.sendMSG_openTheLevel(3);
		Intent[] opened = new Intent[1];
		TestHost.await(() -> (opened[0] = shadowOf(game).getNextStartedActivity()) != null);
		System.out.println("screen opened: " + opened[0].getComponent().getClassName()
				+ ", level " + opened[0].getIntExtra("level_id", 0));
		backend.stop();
	}
}
