package com.pritavex.utilities.deviceinformation;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * This class contains all of the device specific data capture.
 * <p>
 * Consolidates all device information capture that does not change frequently.
 * 
 */
public class TUDeviceInfo {

	static final String TAG = "TUDeviceInfo";

	/**
	 * Returns a consistent id for the device.
	 * <p>
	 * Will reuse the deviceId until the refresh frequency has passed, in
	 * minutes.
	 * 
	 * @return A unique id for the device.
	 */
	public static String getDeviceId(Context context) {
		// Determine if this is an emulator
		if ("google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT) || "sdk_x86".equals(Build.PRODUCT) || "vbox86p".equals(Build.PRODUCT)) {
			// Emulator builds all share this fixed ID and never read or write the stored ID.
			return "ANDROID_TEST_DEVICE";
		}

		// Determine if a new device ID needs to be generated based on creation
		// date
		long cd = DeviceIdStore.getDeviceCreationDate(context);
		// The refresh frequency is in minutes, so 1440 becomes 86,400,000 ms. Zero means the
		// stored ID never expires.
		long refreshFreqMs = DeviceIdStore.getRefreshFrequency(context) * 60 * 1000;
		if (refreshFreqMs == 0) {
			// Get stored device ID or setup new device ID
			String devID = DeviceIdStore.getStoredDeviceId(context);
			if (devID == null) {
				return setupNewDeviceID(context);
			}
			else {
				return devID;
			}
		}
		else if (cd == 0 || (cd + refreshFreqMs) < System.currentTimeMillis()) {
			// A missing or unparseable creation date reads as 0 and forces a new ID, as does a
			// date older than the refresh interval.
			return setupNewDeviceID(context);
		}
		else {
			// Get stored device ID or setup new device ID
			String devID = DeviceIdStore.getStoredDeviceId(context);
			if (devID == null) {
				return setupNewDeviceID(context);
			}
			else {
				return devID;
			}
		}
	}

	/**
	 * Setup a new device ID
	 * 
	 * @param cont
	 *            The app context
	 * @return The generated device id
	 */
	private static String setupNewDeviceID(Context cont) {
		String newDeviceID = DeviceIdStore.generateDeviceId();
		// Both setters report failure only through a boolean that is not checked, so the new ID is
		// returned even if it was not stored.
		DeviceIdStore.setDeviceCreationDate(cont, System.currentTimeMillis());
		DeviceIdStore.setStoredDeviceId(cont, newDeviceID);
		return newDeviceID;
	}

	/**
	 * Get the the manufacturer name.
	 * 
	 * @return the manufacturer string.
	 */
	public static String getDeviceManufacturer() {

		return Build.MANUFACTURER;
	}

	/**
	 * Get the device model.
	 * 
	 * @return the model string.
	 */
	public static String getDeviceModel() {

		return Build.MODEL;
	}

	/**
	 * Get the device build number or version.
	 * 
	 * @return the build number string.
	 */
	public static String getBuildNumber() {

		return Build.DISPLAY;
	}

	/**
	 * Get the mac address of a given network interface.
	 * 
	 * @param interfaceName
	 *            the name of an network interface
	 * @return the mac address string (12 hex digits + 5 colons).
	 */
	public static String getDeviceMacAddress(String interfaceName) {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				// With a null name, the first enumerated interface is used, whichever it is.
				if (interfaceName != null) {
					if (!intf.getName().equalsIgnoreCase(interfaceName)) {
						continue;
					}
				}
				byte[] mac = intf.getHardwareAddress();
				// An interface without a hardware address ends the search with an empty string,
				// and later interfaces are not examined.
				if (mac == null) {
					return "";
				}
				StringBuilder buf = new StringBuilder();
				for (byte bite : mac) {
					// Each byte becomes two uppercase hex digits and a colon, so {0x0A, 0x1B}
					// gives "0A:1B:" before the trailing colon is removed below.
					buf.append(String.format("%02X:", bite));
				}
				if (buf.length() > 0) {
					buf.deleteCharAt(buf.length() - 1);
				}
				return buf.toString();
			}
		} catch (Exception ex) {
			Log.w(TAG, ex.getMessage());
		} // for now eat exceptions
		return "";
	}

	/**
	 * Get the WiFi mac address.
	 * 
	 * @param context
	 *            the application context
	 * @return the WiFi mac address string (12 hex digits + 5 colons).
	 */
	public static String getWifiMacAddress(Context context) {
		try {
			WifiManager wiFiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			return wiFiManager.getConnectionInfo().getMacAddress();
		} catch (Exception ex) {
			Log.w(TAG, ex.getMessage());
		} // for now eat exceptions
		return "";
	}

	/**
	 * Get the device operating system.
	 * 
	 * @return the device operating system name.
	 */
	public static String getDeviceOperatingSystem() {
		String release = Build.VERSION.RELEASE;
		return "Android_" + release;
	}

	/**
	 * Get the device language.
	 * 
	 * @return the device language string.
	 */
	public static String getDeviceLanguage() {
		return getLanguageCode(Locale.getDefault());
	}

	private static String getLanguageCode(Locale locale) {
		String lang = locale.getLanguage();

		// Locale.getLanguage reports the legacy codes iw, in and ji, which are mapped here to he,
		// id and yi. Other languages pass through unchanged.
		if (lang.equalsIgnoreCase("IW"))
			return "he";
		else if (lang.equalsIgnoreCase("IN"))
			return "id";
		else if (lang.equalsIgnoreCase("JI"))
			return "yi";

		return lang;
	}

	/**
	 * Gets the time between system boot and now.
	 * 
	 * @return the time between system boot and now, in milliseconds.
	 */
	public static long getTotalTimeSinceLastBootMillis() {
		// This clock keeps counting while the device is in deep sleep.
		return SystemClock.elapsedRealtime();
	}

	public static String getAaid(Context context) {
		return AaidStore.getAaid(context);
	}

	public static void setAaid(String aaid, Context context) {
		AaidStore.setAaid(aaid, context);
	}

	/**
	 * Stores the AAID in the app preferences.
	 * 
	 */
	private static class AaidStore {

		private static String prefsName = "com.pritavex.Prefs.DeviceInfoPreferences";

		private static String getAaid(Context context) {
			String aaid = null;
			try {
				SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
				aaid = sharedPreferences.getString("AppAAID", null);
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}
			// Null when no AAID has been stored or when the preferences cannot be read.
			return aaid;
		}

		private static void setAaid(String aaid, Context context) {
			try {
				SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("AppAAID", aaid);
				// apply updates the in-memory preferences at once and writes to disk
				// asynchronously, without reporting a failure.
				editor.apply();
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}
		}
	}

    public static String getUserAgent() {
        // Null if the property is not set.
        return System.getProperty("http.agent");
    }
}
