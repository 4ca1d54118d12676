package com.pritavex.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

public class TUConfiguration {

    public static final String sharedPreferenceDeploymentKey = "DeploymentKey";
    public static final String sharedPreferenceCurrentMonthlyCellUsageKey = "CurrentMonthlyCellUsage";
    public static final String sharedPreferenceMonthlyCellQuotaStartTimeKey = "MonthlyCellQuotaStartTime";
    public static final String sharedPreferenceDKValidationRetryAttempts = "DKRetryAttempts";
    public static final String sharedPreferenceGetDKFromKeyRetryAttempts = "GetDKFromKeyRetryAttempts";
    public static final String sharedPreferenceGetDKExpirationTime = "GetDKExpirationTime";
    public static final String sharedPreferenceDeploymentKeyExpired = "GetDKExpired";
    public static final String sharedPreferenceHasErrorInLogs = "GetHasErrorInLogs";
    public static final String sharedPreferenceSignatureKey = "LastSuccessfulDSCSignature";

    protected static final String sharedPreferenceKey = ":Configuration";

    public static final String sharedPreferenceDeviceIDCreationDate = "DeviceCreationDate";
    public static final String sharedPreferenceDeviceID = "DeviceID";
    public static final String sharedPreferencesDeviceIDRefreshFreq = "DeviceIDRefreshFreq";
    private static final long defaultDeviceIDRefreshFrequency = 1440L;
    private static final int minimumAPIVersionSupported = 17;
    private static final String TAG = "TUConfiguration";


    public static long getDefaultDeviceIDRefreshFrequency() {
        return defaultDeviceIDRefreshFrequency;
    }


    /**
     * Gives "" for a null context. Otherwise the name is the package name plus ":Configuration",
     * for example "com.example.app:Configuration".
     */
    public static String getConfigurationPreferenceFileName(Context cont) {
        if (cont == null) {
            return "";
        }
        String packageName = cont.getPackageName();
        return packageName + sharedPreferenceKey;
    }


    /**
     * Returns null when the context is null or the key has no stored string. Mode 0 opens the file
     * as MODE_PRIVATE.
     */
    public static String getValueFromPreferenceKey(Context cont, String key) {
        if (cont == null)
            return null;

        String packageNamePreference = getConfigurationPreferenceFileName(cont);

        SharedPreferences settings = cont.getSharedPreferences(packageNamePreference, 0);
        String value = settings.getString(key, null);

        return value;
    }

    /**
     * The context must be non-null; unlike the getter there is no null guard, and
     * cont.getSharedPreferences would throw. commit writes synchronously, and a failed write is
     * only logged, never reported to the caller.
     */
    public static void setValueFromPreferenceKey(Context cont, String key, String value) {

        String packageNamePreference = getConfigurationPreferenceFileName(cont);

        SharedPreferences settings = cont.getSharedPreferences(packageNamePreference, 0);
        SharedPreferences.Editor preferencesEditor = settings.edit();
        preferencesEditor.putString(key, value);

        if (!preferencesEditor.commit()) {
            Log.w(TAG, "Could not commit preference: " + key);
        }
    }

    public static String getDeploymentKey(Context cont) {
        return getValueFromPreferenceKey(cont, sharedPreferenceDeploymentKey);
    }



    /**
     * Opens an editor only when the key exists, so removing an absent key does no write. The
     * context must be non-null.
     */
    public static void removeValueFromPreferenceKey(Context cont, String key) {
        String packageNamePreference = getConfigurationPreferenceFileName(cont);

        SharedPreferences settings = cont.getSharedPreferences(packageNamePreference, 0);

        if (settings.contains(key)) {
            SharedPreferences.Editor preferencesEditor = settings.edit();
            preferencesEditor.remove(key);
            if (!preferencesEditor.commit()) {
                Log.w(TAG, "Could not remove preference: " + key);
            }
        }
    }

    public static int getMinimumSupportedAPIVersion() {
        return minimumAPIVersionSupported;
    }

    /**
     * True when SDK_INT is 17 or higher.
     */
    public static boolean checkAPIVersionCompatibility() {
        // Checks if the device has at least the minimum supported API version
        int currentapiVersion = Build.VERSION.SDK_INT;
        return currentapiVersion >= TUConfiguration.getMinimumSupportedAPIVersion();
    }
}
