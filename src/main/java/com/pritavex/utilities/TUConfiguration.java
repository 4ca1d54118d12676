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

    /**
     * System property naming an origin, e.g. "http://127.0.0.1:8080", that takes the place of the
     * scheme, host and port of every built-in server URL, so that runs and tests reach servers on
     * this machine. Unset, the built-in URLs are used as they are.
     */
    public static final String SERVER_OVERRIDE_PROPERTY = "com.pritavex.server";

    /**
     * Returns the URL with its origin replaced by the one in SERVER_OVERRIDE_PROPERTY, or the URL
     * itself when the property is unset; "https://host.example/upload.php" becomes
     * "http://127.0.0.1:8080/upload.php".
     */
    public static String getServerUrl(String url) {
        String origin = System.getProperty(SERVER_OVERRIDE_PROPERTY);
        if (origin == null || origin.isEmpty()) {
            return url;
        }
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        return origin + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    /**
     * Returns the host of SERVER_OVERRIDE_PROPERTY in place of the given host name, or the name
     * itself when the property is unset.
     */
    public static String getServerHost(String host) {
        String origin = System.getProperty(SERVER_OVERRIDE_PROPERTY);
        if (origin == null || origin.isEmpty()) {
            return host;
        }
        return android.net.Uri.parse(origin).getHost();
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
