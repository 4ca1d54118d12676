/*
 * Keeps the device ID and its creation time as strings in app preferences through TUConfiguration,
 * and supplies the ID refresh interval and new random IDs. TUDeviceInfo.getDeviceId reads the
 * creation time and interval to decide whether to reuse the stored ID, and when it makes a new one
 * it writes the creation time before the ID.
 */
package com.pritavex.utilities.deviceinformation;

import android.content.Context;
import android.util.Log;

import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.HashUtils;
import com.pritavex.utilities.dsc.TUUpdaterFactory;

import java.security.SecureRandom;

/**
 * Provides storage for the generated device ID in app preferences. 
 * 
 * supports and stores the device creation date as well as the minimum refresh frequency of the device ID
 * 
 */
public class DeviceIdStore {

	public static boolean setDeviceCreationDate(Context context, long cd) {
		try {
			TUConfiguration.setValueFromPreferenceKey(context, "DeviceCreationDate", String.valueOf(cd));
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	protected static long getDeviceCreationDate(Context context) {
		long cd = 0;
		try {
			String strCD = TUConfiguration.getValueFromPreferenceKey(context, "DeviceCreationDate");
			if (strCD != null) {
				cd = Long.parseLong(strCD);
			}
		} catch (Exception e) {
			// A missing or unparsable value yields 0, which getDeviceId treats as no ID yet, so a
			// new one is generated.
			cd = 0;
		}
		return cd;
	}	
	
	public static boolean setRefreshFrequency(Context context, long refreshFreq) {
		try {
			TUConfiguration.setValueFromPreferenceKey(context, "DeviceIDRefreshFreq",
					String.valueOf(refreshFreq));
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	protected static long getRefreshFrequency(Context context) {
		long freq;

        try
        {
            // The interval is in minutes, since getDeviceId multiplies it by 60000; a value of 0
            // makes the stored ID never expire.
            freq = TUUpdaterFactory.getATuUpdater(context).getLatestDeviceIDRefreshInterval();
        }
        catch (Exception e)
        {
            // Any failure reaching the updater falls back to the configured default interval.
            freq = TUConfiguration.getDefaultDeviceIDRefreshFrequency();
        }
		return freq;
	}	

	/**
	 * Generate a new random device ID.
	 * 
	 * @return A newly generated device ID
	 */
	protected static String generateDeviceId() {
		return HashUtils.randomHexString(64, new SecureRandom());
	}

	public static String getStoredDeviceId(Context context) {
		String strID = null;
		try {
			strID = TUConfiguration.getValueFromPreferenceKey(context, "DeviceID");
		} catch (Exception e) {
			Log.w("getDeviceIDPreference", "Could not retrieve device ID");
		}
		return strID;
	}

	public static boolean setStoredDeviceId(Context context, String deviceId) {
		try {
			TUConfiguration.setValueFromPreferenceKey(context, "DeviceID", deviceId);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
