/*
 * Persists QoS test bookkeeping in one private SharedPreferences file: a shared full config
 * string, plus a used-quota amount, a quota start time and a last test time for each test
 * configuration. The public-in-package setters and getters build a key and pass it to four private
 * helpers that open the file on each call. A null Context turns every write into false and every
 * read into the caller's default. Exceptions are logged through ErrorLimitLogger and handled the
 * same way.
 */
package com.pritavex.nat.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritavex.utilities.logger.TUBaseLogCode;

public class TNAT_SDK_QoSTEST_Preference
{
    /**
     * All configurations share this one file, opened in MODE_PRIVATE, so clearPreferences wipes
     * every entry at once.
     */
    private static final String PREFERENCE_FILE = "com.Tutela.NAT.SDK:QoSTests";
    /**
     * The three prefixes below are joined with a configuration's unique ID, giving each ID its own
     * counters; the full config key takes no ID and is a single shared entry.
     */
    private static final String PREFERENCE_CURRENT_QUOTA__PREFIX = "TestSizeCurrentQuota:";
    private static final String PREFERENCE_QUOTA_STARTTIME_PREFIX = "TestSizeQuotaStartTime:";
    private static final String PREFERENCE_LAST_TEST_TIME_PREFIX = "TestSizeLastTestTime:";
    private static final String PREFERENCE_FULL_DYNAMIC_CONFIG = "TestSize_FullConfig:";
    
    private static final String TAG = "TNAT_SDK_QoSTEST_Preference";

    private static String preferenceFileName() {
        return PREFERENCE_FILE;
    }
    
    static boolean setFullConfig(Context context, String fullConfig) {
        return saveString(context, PREFERENCE_FULL_DYNAMIC_CONFIG, fullConfig);
    }
    
    /**
     * The second argument is the default returned when nothing is stored or the read fails, not a
     * value to store.
     */
    static String getFullConfig(Context context, String fullConfig) {
        return loadString(context, PREFERENCE_FULL_DYNAMIC_CONFIG, fullConfig);
    }
    
    /**
     * The quota filter writes the start time from System.currentTimeMillis, in milliseconds. The
     * last test time is compared against a time in seconds, so the two units must not be mixed.
     */
    static boolean setQuotaStartTime(Context context, String uniqueID, long startTimeMilliseconds) {
        return saveLong(context, PREFERENCE_QUOTA_STARTTIME_PREFIX + uniqueID, startTimeMilliseconds);    
    }
    
    static long getQuotaStartTime(Context context, String uniqueID, long startTimeMilliseconds) {
        return loadLong(context, PREFERENCE_QUOTA_STARTTIME_PREFIX + uniqueID, startTimeMilliseconds);
    }
    
    static boolean setLastTestTime(Context context, String uniqueID, long timeOfTestSeconds) {
        return saveLong(context, PREFERENCE_LAST_TEST_TIME_PREFIX + uniqueID, timeOfTestSeconds);        
    }
    
    static long getLastTestTime(Context context, String uniqueID, long timeOfTestSeconds) {
        return loadLong(context, PREFERENCE_LAST_TEST_TIME_PREFIX + uniqueID, timeOfTestSeconds);
    }
    
    static boolean setCurrentQuota(Context context, String uniqueID, long quotaUsed) {
        return saveLong(context, PREFERENCE_CURRENT_QUOTA__PREFIX + uniqueID, quotaUsed);
    }
    
    static long getCurrentQuota(Context context, String uniqueID, long quotaUsedDefault) {
        return loadLong(context, PREFERENCE_CURRENT_QUOTA__PREFIX + uniqueID, quotaUsedDefault);
    }
    
    
    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * true means the change is queued, not that it is on disk. A failure is logged with a low
     * warning code and gives false.
     */
    private static boolean saveLong(Context context, String key, long number) {
        if(context == null) {
            return false;
        }
        
        try {
            SharedPreferences settings = context.getSharedPreferences(preferenceFileName(),Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(key, number); 
            editor.apply();
            return true;
        } catch (Exception e) {
            ErrorLimitLogger.logCodedWithErrorLimit(TUBaseLogCode.WARNING.low, TAG, "Error setting the " + key + " Preference with: " + number, e);    
        }
        return false;
    }
   
    /**
     * A null context, a missing key and an exception all return the caller's default, so callers
     * cannot tell a stored value from the fallback.
     */
    private static long loadLong(Context context, String key, long defaul) {
        if(context == null) {
            return defaul;
        }
        
        try {
            SharedPreferences settings = context.getSharedPreferences(preferenceFileName(),Context.MODE_PRIVATE);
            return settings.getLong(key, defaul);
        } catch (Exception e) {
            ErrorLimitLogger.logErrorWithThrowable(TAG, "Error getting the " + key + " preference", e);
        }
        return defaul;
    }
    
    private static boolean saveString(Context context, String key, String value) {
        if(context == null) {
            return false;
        }
        
        try {
            SharedPreferences settings = context.getSharedPreferences(preferenceFileName(),Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, value); 
            editor.apply();
            return true;
        } catch (Exception e) {
            ErrorLimitLogger.logErrorWithThrowable(TAG, "Error setting the " + key + " Preference with: " + value, e);    
        }
        return false;
    }
    
    private static String loadString(Context context, String key, String defaultValue) {
        if(context == null) {
            return defaultValue;
        }

        try {
            SharedPreferences settings = context.getSharedPreferences(preferenceFileName(),Context.MODE_PRIVATE);
            return settings.getString(key, defaultValue);
        } catch (Exception e) {
            ErrorLimitLogger.logErrorWithThrowable(TAG, "Error getting the " + key + " preference. "+ defaultValue +" will be used as the supplied default instead.", e);
        }
        return defaultValue;
    }

    /**
     * Removes every key in the file: the full config and the counters of all unique IDs, not just
     * one configuration.
     */
    static boolean clearPreferences(Context context) {
        if(context == null) {
            return false;
        }
        
        try {
            SharedPreferences settings = context.getSharedPreferences(preferenceFileName(),Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.clear(); 
            editor.apply();
            return true;
        } catch (Exception e) {
            ErrorLimitLogger.logErrorWithThrowable(TAG, "Error clearing the QOS Test Preferences", e);    
        }
        return false;
    }
}
