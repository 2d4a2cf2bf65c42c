/*
 * Reads device identifiers and turns each missing value into an empty string. It then joins the
 * IMEI, Android ID and serial number with underscores into one id.
 */
package com.ixleria.plugin.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceUtil {
	public static String getIMEI(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
		String imei = null;
		try {
			// A missing permission throws SecurityException, which is caught, so the IMEI becomes
			// empty instead of failing.
			imei = tm.getDeviceId();
		} catch (SecurityException e) {
			// Without the right to read it (e.g. Android 10 and later) the IMEI counts as missing.
		}
		if (imei == null) {
			imei = "";
		}
		return imei;
	}

	public  static String getANDROID_ID(Context context)
	{
		String android_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
		if (android_id == null) {
			android_id = "";
		}
		return android_id;
	}

	public  static String getSERIAL_NUMBER()
	{
		String serialNumber = Build.SERIAL;
		if (serialNumber == null) {
			serialNumber = "";
		}
		return serialNumber;
	}
	
	public  static String getDONUT_ID(Context context)
	{
		// Empty parts keep their underscores. For example, no IMEI with Android ID B and serial C
		// gives _B_C.
		return getIMEI(context) + "_" + getANDROID_ID(context) + "_" + getSERIAL_NUMBER();
	}
}
