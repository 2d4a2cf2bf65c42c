/*
 * Unit checks for CommonUtil and DeviceUtil helpers under Robolectric: version comparison, news
 * HTML escaping, md5 and digit checks, bitmap scaling, free space, and the device id.
 */
package com.ixleria.plugin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

	@Test
	public void versionsCompareByTheirNumericParts() {
		// Parts compare as numbers, so 10 beats 9; absent parts act as zero, making "1.0.0" equal
		// "1" and "1" less than "1.0.1".
		assertEquals(1, CommonUtil.compareVersion("1.10", "1.9"));
		assertEquals(0, CommonUtil.compareVersion("1.0.0", "1"));
		assertEquals(-1, CommonUtil.compareVersion("1", "1.0.1"));
	}

	@Test
	public void newsHtmlEscapesTitleContentAndImages() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Both text arguments are HTML-escaped and "\r\n" becomes "<br/>". A quote in an image
		// name is escaped in the src attribute and, with a backslash, inside the show('...') call.
		String html = CommonUtil.getHtmlFromNewsContent("<b>\r\n", "a&b", new String[] {"x'y.png"}, activity);
		assertTrue(html, html.contains("&lt;b&gt;<br/>"));
		assertTrue(html, html.contains("a&amp;b"));
		assertTrue(html, html.contains("src=\"x&#39;y.png\""));
		assertTrue(html, html.contains("show('x\\&#39;y.png')"));
	}

	@Test
	public void md5AndNumericCheck() {
		// Expects the standard lowercase hex MD5 digest; isNumeric accepts leading zeros but
		// rejects a sign.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonUtil.md5("abc"));
		assertTrue(CommonUtil.isNumeric("0123"));
		assertFalse(CommonUtil.isNumeric("-1"));
	}

	@Test
	public void imagesScaleDownByTheirLongerSide() {
		// Example: 2000x1000 fitted into 500x500 scales by 500/2000, giving 500x250; the portrait
		// case mirrors this to 250x500.
		Bitmap landscape = CommonUtil.ScaleImage(Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888), 500, 500);
		assertEquals(500, landscape.getWidth());
		assertEquals(250, landscape.getHeight());
		Bitmap portrait = CommonUtil.ScaleImage(Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888), 500, 500);
		assertEquals(250, portrait.getWidth());
		assertEquals(500, portrait.getHeight());
	}

	@Test
	public void freeSpaceMustExceedTheFileOnMountedStorage() {
		// Without mounted storage any size fails. With 10 available blocks, a file must be
		// strictly smaller than 10 blocks to fit.
		assertFalse(CommonUtil.isFileDownloadSdcard(1));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
		assertTrue(CommonUtil.isFileDownloadSdcard(10L * ShadowStatFs.BLOCK_SIZE - 1));
		assertFalse(CommonUtil.isFileDownloadSdcard(10L * ShadowStatFs.BLOCK_SIZE));
	}

	@Test
	public void deviceIdJoinsImeiAndroidIdAndSerial() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei");
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
		// The id is the IMEI, ANDROID_ID and Build.SERIAL joined by "_". A null IMEI, or a missing
		// READ_PHONE_STATE permission, leaves the first part empty.
		assertEquals("imei_abc_" + Build.SERIAL, DeviceUtil.getDONUT_ID(context));
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		assertEquals("_abc_" + Build.SERIAL, DeviceUtil.getDONUT_ID(context));
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei");
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		assertEquals("_abc_" + Build.SERIAL, DeviceUtil.getDONUT_ID(context));
	}
}
