/*
 * Reads the Google Play services version from an integer resource and returns 0 if the lookup
 * throws.
 */
package com.pritavex.utilities.googleplayservices;

import android.content.Context;
import android.util.Log;

import com.pritavex.utilities.ResourceIds;

public class TUGooglePlayServicesCommonMethods {
	
	private static final String TAG = "TUGoogleServicesMethods";
	
	public static int getGPSVersion(Context context) {
		try {
			// The Google Play services version is read from an integer resource.
			return context.getResources().getInteger(ResourceIds.ArrayIds.arraySlot01);
		} catch (Exception e) {
			Log.i(TAG, "getGPSVersion Error Message: " + e.getMessage() + " Cause: " + e.getCause());
		}
		// Zero is also the failure value, so callers cannot tell a failed lookup from a resource
		// that holds zero.
		return 0;
	}
	
}
