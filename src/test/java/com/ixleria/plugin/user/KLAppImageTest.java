/*
 * Drives the icon view KLAppImage through its tap paths. A StubBackend serves the icon and counts
 * downloads, and Robolectric shadows set the network type, installed packages and download queue.
 * Each test starts from an icon already loaded, taps it, and then checks the confirmation text,
 * presses OK, and checks what was started, queued, counted or toasted.
 */
package com.ixleria.plugin.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.MotionEvent;

import com.ixleria.backend.StubBackend;
import com.ixleria.plugin.TestHost;
import com.ixleria.plugin.download.DownLoadCallSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class KLAppImageTest {
	private StubBackend backend;
	private Activity activity;
	private KLAppImage icon;

	@Before
	public void setUp() throws Exception {
		backend = TestHost.startBackend();
		// The served icon bytes are a drawable from the project's own resources.
		backend.putFile("/icons/puzzle.png", Files.readAllBytes(Paths.get("src/main/res/drawable/credit_particle_star.png")));
		activity = TestHost.startTheGame();
		// Registers the system downloads provider as installed; checkTheDownloadManagerState
		// treats a missing package as disabled.
		install("com.android.providers.downloads");
		icon = showTheIcon();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private KLAppImage showTheIcon() throws InterruptedException {
		KLAppImage image = new KLAppImage(activity, Robolectric.buildAttributeSet().build());
		image.setTheIconImage(activity, new KLIconInfo(backend.baseUrl() + "/apps/puzzle.apk",
				backend.baseUrl() + "/icons/puzzle.png", "com.example.puzzle", "拼图"));
		// The wait ends once isLoadFailure is true; the tests then find a non-null drawable, so it
		// also turns true after a successful load.
		TestHost.await(() -> image.isLoadFailure);
		return image;
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	private void useTheNetwork(int type) {
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private ShadowDownloadManager downloads() {
		return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	/**
	 * A down event followed by an up event at the origin makes one tap.
	 */
	private void tap() {
		icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void theIconComesFromTheServerThenFromItsLocalCopy() throws Exception {
		assertNotNull(icon.getDrawable());
		// With the server stopped, a second view for the same URL can only get its drawable from a
		// copy kept on the device.
		backend.stop();
		assertNotNull(showTheIcon().getDrawable());
	}

	@Test
	public void aTapOnWifiDownloadsAndCountsTheDownload() throws Exception {
		useTheNetwork(ConnectivityManager.TYPE_WIFI);
		tap();
		assertEquals("是否下载《拼图》？", TestHost.latestMessage());
		TestHost.clickOk();
		// The download count reaches the server from a background thread, so the test waits for it
		// rather than asserting at once.
		TestHost.await(() -> backend.downloads("拼图") == 1);
		assertEquals(1, downloads().getRequestCount());
	}

	@Test
	public void onMobileDataTheDownloadAsksFirst() throws Exception {
		useTheNetwork(ConnectivityManager.TYPE_MOBILE);
		tap();
		// On mobile data the first OK does not queue anything; it brings up a second confirmation,
		// and only that one's OK starts the download.
		TestHost.clickOk();
		assertEquals("温馨提示\n\n是否允许在3G/4G环境下下载?", TestHost.latestMessage());
		assertEquals(0, downloads().getRequestCount());
		TestHost.clickOk();
		TestHost.await(() -> backend.downloads("拼图") == 1);
	}

	@Test
	public void anInstalledAppOpens() {
		// The package must also have a launcher activity, so that OK can start it.
		install("com.example.puzzle");
		ComponentName main = new ComponentName("com.example.puzzle", "com.example.puzzle.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
		tap();
		assertEquals("是否打开《拼图》？", TestHost.latestMessage());
		TestHost.clickOk();
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
	}

	@Test
	public void aRunningDownloadOffersToStop() {
		// Queues a download first, so the tap finds it running and offers to stop it.
		new DownLoadCallSystem(activity).DownWithURL(backend.baseUrl() + "/apps/puzzle.apk");
		tap();
		// Its OK is left untried: Robolectric's download cursor reads every id as 0, which the plug-in skips.
		assertEquals("是否停止下载\n《拼图》？", TestHost.latestMessage());
	}

	@Test
	public void aFreshFileThatIsNoApkYetIsStillDownloading() throws Exception {
		File partial = new File(Environment.getExternalStorageDirectory(), "donut/download/puzzle.apk");
		partial.getParentFile().mkdirs();
		// A three-byte file at the download path is not a readable APK, so the tap reports it as
		// still downloading instead of installing it.
		Files.write(partial.toPath(), new byte[] {1, 2, 3});
		tap();
		assertEquals("《拼图》正在下载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLinkThatIsNoApkOpensInTheBrowser() {
		String page = backend.baseUrl() + "/news/puzzle.html";
		// The same view is given a page URL instead of an APK; after OK the page is opened by its
		// URL.
		icon.setTheIconImage(activity, new KLIconInfo(page, backend.baseUrl() + "/icons/puzzle.png", "com.example.puzzle", "拼图"));
		tap();
		TestHost.clickOk();
		assertEquals(page, shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
