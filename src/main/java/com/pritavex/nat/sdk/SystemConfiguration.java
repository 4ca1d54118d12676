package com.pritavex.nat.sdk;

import android.content.Context;

import com.pritavex.utilities.DatabaseUtils;
import com.pritavex.utilities.TUUtilityFunctions;
import com.pritavex.utilities.deviceinformation.TUDeviceInfo;
import com.pritavex.utilities.logger.TULog;
import com.pritavex.utilities.logger.TULogger;

/**
 * Version, permission and file size settings for the SDK, plus the device ID change check.
 */
class SystemConfiguration
{
    private static final String sdkVersion = "4.4.25";
    private static final int databaseVersion = 9;
    private static String[] requiredPermissions = new String[]{
            android.Manifest.permission.ACCESS_NETWORK_STATE,
            android.Manifest.permission.ACCESS_WIFI_STATE,
            android.Manifest.permission.INTERNET
    };
    private static final String TAG = "TNAT_SDK_SystemConfiguration";

    /**
     * Sets the currently saved SOFT file size limitation in bytes for the TNAT Database File.
     *
     * @param byteLimit Desired size limitation in bytes.
     */
    protected static void setSoftFileSizeLimitation(long byteLimit)
    {
        // The literal string is the preference key, and it must match the one in
        // getSoftFileSizeLimitation(). Changing it in one place loses the stored limit.
        PreferenceStore.putLong(SdkState.getContext(),
                "TNAT_SDK_SystemConfiguration.getSoftFileSizeLimitation()", byteLimit);
    }

    /**
     * Returns the currently saved SOFT file size limitation in bytes for the TNAT Database File.
     *
     * @return The SOFT file size limitation in bytes, or the default SOFT limit
     * if the SOFT file size limitation has not been set.
     */
    protected static long getSoftFileSizeLimitation()
    {
        // When nothing is stored, the default is 5 * 1024 * 1024 = 5,242,880 bytes.
        return PreferenceStore.getLongOrDefault(SdkState.getContext(),
                "TNAT_SDK_SystemConfiguration.getSoftFileSizeLimitation()",
                SdkConfig.defaultSoftFileSizeLimit);
    }

    /**
     * Sets the currently saved HARD file size limitation in bytes for the TNAT Database File.
     *
     * @param byteLimit Desired size limitation in bytes.
     */
    protected static void setHardFileSizeLimitation(long byteLimit)
    {
        // The key must match the one in getHardFileSizeLimitation().
        PreferenceStore.putLong(SdkState.getContext(),
                "TNAT_SDK_SystemConfiguration.getHardFileSizeLimitation()", byteLimit);
    }

    /**
     * Returns the currently saved HARD file size limitation in bytes for the TNAT Database File.
     *
     * @return The HARD file size limitation in bytes, or the default HARD limit
     * if the HARD file size limitation has not been set.
     */
    protected static long getHardFileSizeLimitation()
    {
        // When nothing is stored, the default is 8 * 1024 * 1024 = 8,388,608 bytes.
        return PreferenceStore.getLongOrDefault(SdkState.getContext(),
                "TNAT_SDK_SystemConfiguration.getHardFileSizeLimitation()",
                SdkConfig.defaultHardFileSizeLimit);
    }

    /**
     * Returns the version of the SDK library.
     *
     * @return The version of the SDK library in String form.
     */
    protected static String getSdkVersion()
    {
        return sdkVersion;
    }

    /**
     * Gets the version of the SDK's database schema.
     *
     * @return The database schema version.
     */
    protected static int getDatabaseVersion()
    {
        return databaseVersion;
    }

    /**
     * Returns the permissions required for the SDK.
     *
     * @return The permissions required for the SDK.
     */
    protected static String[] getRequiredPermissions()
    {
        // Returns the shared array itself, so callers must not change its entries.
        return requiredPermissions;
    }

    //region Device ID Code

    /**
     * Returns true if the device ID has changed since the SDK was last run.  This check will also
     * update the device Id and manage clearing other attributes.
     */
    protected static boolean isDeviceIdChanged(Context cont, long currentTime)
    {
        // The stored ID is read before updateDeviceId(), because that call can overwrite it.
        String lastID = PreferenceStore.getDeviceId(cont);
        String newID = updateDeviceId(cont, currentTime);

        // device Id has changed
        return !newID.equals(lastID);
    }

    /**
     * Updates the current device Id used by the SDK.
     * If the device Id has changed, the TNAT SDK will take action to archive the database and
     * the log files.
     *
     * @return String value of the current device ID.
     */
    protected static String updateDeviceId(Context cont, long currentTimeInSeconds)
    {
        String lastID = PreferenceStore.getDeviceId(cont);

        // keep the last device id while the database file check passes
        if (lastID != null && DatabaseUtils.checkFileSizeLimits(SdkState.getContext(), "TNData", SdkState.getDbUtilities())) {
            // While an ID is stored and the TNData size check passes, the device is not asked for
            // its ID again.
            return lastID;
        }

        String currentID = TUDeviceInfo.getDeviceId(cont);

        // On the first run the ID is only stored. Nothing is archived or cleared.
        if (lastID == null) {
            // initialize last device id
            PreferenceStore.setDeviceId(cont, currentID);
        } else if (!lastID.equals(currentID)) {
            // move the old results database and log files
            PreferenceStore.setDeviceId(cont, currentID);

            TULogger natSdkLogger = TULog.getLogger("TNATLogs");
            // The TNATLogs logs are cleared before the empty-database check, so they are removed
            // even when there is nothing to archive.
            natSdkLogger.clearLogs(true);
            if (DatabaseUtils.isDatabaseEmpty(SdkState.getDatabase()) == 1) {
                // When isDatabaseEmpty() reports 1, the new ID is kept without archiving the
                // database.
                return currentID;
            }

            if(!AutomatedCollection.ensureDeviceId()) {
                AutomatedCollection.clearLogs();
            } else
            {
                DbUtilityFunctions.updateDeviceUploadTimestamp(currentTimeInSeconds);
                DbUtilityFunctions.endOpenConnection(currentTimeInSeconds);
                // If archiving fails, the logs are kept and the failure counts toward the error
                // limit.
                if(!TUUtilityFunctions.archiveExistingDBFile(cont, "TNData")) {
                    ErrorLimitLogger.logErrorWithStackTrace("TNAT_SDK_SystemConfiguration", "Could not archive existing DB file", "");
                }
                else {
                    AutomatedCollection.clearLogs();
                }
            }
        }

        return currentID;
    }

    //endregion
}
