package com.ixleria.plugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import com.ixleria.backend.StubBackend;
import com.ixleria.plugin.user.KLUserData;
import com.ixleria.plugin.util.CommonUtil;
import com.ixleria.plugins.analyze.DonutAnalyze;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** What the tests do as the game's host: its Activity, the backend stand-in, waiting for the plug-in, a dialog's OK. */
public final class TestHost {

	/** Starts the backend stand-in and points the plug-in's URL settings at it. */
	public static StubBackend startBackend() throws IOException {
		StubBackend backend = new StubBackend();
		CommonUtil.GetUserInfo = backend.baseUrl() + "/api/app_user/info.json?";
		CommonUtil.SetUserInfo = backend.baseUrl() + "/api/app_user/set_info.json?";
		DonutAnalyze.PostCountDown = backend.baseUrl() + "/api/analyze/count_down.json?";
		return backend;
	}

	/** Builds an Activity standing for the game's and hands it to the plug-in, as the game does. */
	public static Activity startTheGame() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		KLUserData.init(game);
		KLUserData.isShowDialog = false;
		return game;
	}

	/** Runs the main looper until done holds, for ten seconds at most. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	public static String latestMessage() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	public static void clickOk() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
