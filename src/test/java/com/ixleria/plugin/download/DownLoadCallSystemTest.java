/*
 * Follows one download end to end. DownLoadCallSystem queues a request described by its URL and
 * starts DownLoadService. A completion broadcast for that id, once the request is marked
 * successful, then makes the service start the package installer for the saved file.
 */
package com.ixleria.plugin.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownLoadCallSystemTest {

	@Test
	public void theDownloadIsQueuedAndItsCompletionOpensTheInstaller() {
		Application app = RuntimeEnvironment.getApplication();
		String url = "http://localhost/apps/puzzle.apk";
		long id = new DownLoadCallSystem(app).DownWithURL(url);
		ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(url, shadowOf(downloads.getRequest(id)).getDescription());
		assertEquals(DownLoadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// The service must exist before the broadcast so that its receiver is registered.
		Robolectric.buildService(DownLoadService.class).create();
		shadowOf(downloads.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// Idling the main looper delivers the broadcast to the receiver, which starts the
		// installer activity.
		shadowOf(Looper.getMainLooper()).idle();
		Intent installer = shadowOf(app).getNextStartedActivity();
		// A URL ending puzzle.apk must map to donut/download/puzzle.apk under external storage.
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "donut/download/puzzle.apk")), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
	}
}
