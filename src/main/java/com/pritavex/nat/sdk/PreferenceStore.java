/*
 * Stores the SDK's persistent values (version, test counters, export flags, error-period data,
 * kill switch, device ID) in one private SharedPreferences file. Typed put helpers open the file,
 * write through an editor and commit. They return false for a null context, a failed commit or an
 * exception. Typed get helpers return a fixed or caller-given default in the same failure cases.
 * Lists are kept as JSON array strings and parsed back through ConfigurationContainer. The named
 * accessors only pair a key constant with one of these helpers.
 */
package com.pritavex.nat.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * PreferenceStore is used to handle and store some values for the SDK. PreferenceStore is an internal class. 
 *
 */
@SuppressWarnings("unused")
public class PreferenceStore {
	
	/**
	 * Every read and write opens this one file in private mode, so all the keys below share one
	 * namespace and must stay distinct.
	 */
	private static final String PREFS_NAME = "com.Tutela.NAT.SDK";
	
	/**
	 * Renaming a key makes values stored under the old name unreachable; the getters then fall
	 * back to their defaults.
	 */
	private static final String SDK_VERSION_KEY = "sdk_vrs";
	private static final String LAST_EXPORT_TIME_KEY = "Last_Export_Time";
	private static final String PENDING_EXPORT_KEY = "Pending_Export";
	private static final String EXPORT_IN_PROGRESS_KEY = "EXPORT_IN_PROGRESS";
	private static final String PASSIVE_TEST_COUNTER_KEY = "passiveTestCounter";
	private static final String RESPONSE_TEST_COUNTER_KEY = "responseTestCounter";
	private static final String THROUGHPUT_TEST_COUNTER_KEY = "throughputTestCounter";
	private static final String KILL_SWITCH_KEY = "tut_Kill_Switch_Activated";
	private static final String ERROR_PERIOD_START_KEY = "tut_Error_Period_StartTime";
	private static final String ERROR_COUNT_KEY = "tut_Error_Count_In_Period";
	private static final String LOCATION_THROUGHPUT_COUNTER_KEY = "locationThroughputTestCounter";
	private static final String LOCATION_RESPONSE_COUNTER_KEY = "locationServerResponseTestCounter";
	private static final String DEVICE_ID_KEY = "DEVICE_ID_PREFERENCE";



	static String TAG = "TNAT_INTERNAL_Preference";

	protected static String getSdkVersionKey() {
		return SDK_VERSION_KEY;
	}

	protected static String getSdkVersion(Context context) {
		// Returns "0.0.0" when no version has been stored, the context is null or the read fails.
		return getString(context, getSdkVersionKey(), "0.0.0");
	}

	protected static void setSdkVersion(Context context, String SDKVersion) {
		putString(context, getSdkVersionKey(), SDKVersion);
	}

	public static String getPassiveTestCounterKey() {
		return PASSIVE_TEST_COUNTER_KEY;
	}

	public static String getResponseTestCounterKey() {
		return RESPONSE_TEST_COUNTER_KEY;
	}

	public static String getThroughputTestCounterKey() {
		return THROUGHPUT_TEST_COUNTER_KEY;
	}

	/**
	 * Grab the passive test counter
	 */
	protected static long getPassiveTestCounter(Context context) {
		// Reads 0 when the counter was never set, for a null context or on any read error, so
		// callers cannot tell an unset counter from one stored as 0.
		return getLong(context, getPassiveTestCounterKey());
	}

	/**
	 * Set the passive test counter to this time
	 */
	protected static boolean setPassiveTestCounter(Context context, long timeInSeconds) {
		// Returns putLong's result, which is false for a null context, an uncommitted write or an
		// exception.
		return putLong(context, getPassiveTestCounterKey(), timeInSeconds);
	}

	/**
	 * Grab the response test counter
	 */
	protected static long getResponseTestCounter(Context context) {
		return getLong(context, getResponseTestCounterKey());
	}

	/**
	 * Set the response test counter to this time
	 */
	protected static boolean setResponseTestCounter(Context context, long timeInSeconds) {
		return putLong(context, getResponseTestCounterKey(), timeInSeconds);
	}
	
	/**
	 * Grab the throughput test counter
	 */
	protected static long getThroughputTestCounter(Context context) {
		return getLong(context, getThroughputTestCounterKey());
	}
	
	/**
	 * Set the throughput test counter to this time
	 */
	protected static boolean setThroughputTestCounter(Context context, long timeInSeconds) {
		return putLong(context, getThroughputTestCounterKey(), timeInSeconds);
	}

	protected static String getLastExportTimeKey() {
		return LAST_EXPORT_TIME_KEY;
	}

	protected static long getLastExportTime(Context context) {
		// A result of 0 means no export time was recorded, following getLong's fallback.
		return getLong(context, getLastExportTimeKey());
	}

	protected static boolean setLastExportTime(Context context, long currentTimeInMillis) {
		return putLong(context, getLastExportTimeKey(), currentTimeInMillis);
	}

	public static String getPendingExportKey() {
		return PENDING_EXPORT_KEY;
	}

	protected static boolean isExportPending(Context context) {
		// An absent flag reads as false, so a fresh install has no export pending and, below, none
		// in progress.
		return getBoolean(context, getPendingExportKey());
	}

	protected static boolean setExportPending(Context context, boolean pendingExport) {
		return putBoolean(context, getPendingExportKey(), pendingExport);
	}

	public static String getExportInProgressKey() {
		return EXPORT_IN_PROGRESS_KEY;
	}

	protected static boolean isExportInProgress(Context context) {
		return getBoolean(context, getExportInProgressKey());
	}

	protected static boolean setExportInProgress(Context context, boolean exportInProgress) {
		return putBoolean(context, getExportInProgressKey(), exportInProgress);
	}

	protected static String getPrefsName() {
		return PREFS_NAME;
	}

	/**
	 * commit() writes synchronously and reports success, which is what lets this method return a
	 * meaningful boolean. A failed commit only logs a warning, while an exception is logged
	 * through ErrorLimitLogger; both return false.
	 */
	protected static boolean putString(Context context, String key, String value) {
		if (context == null) {
			return false;
		} 
		try {
			SharedPreferences preferences = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putString(key, value);
			boolean success = editor.commit();
			if (success) {
				return true;
			} else {
				Log.w(TAG,"Could not set preference: " + key);
				return false;
			}
		} catch (Exception e) {
			String error = "Error setting the " + key + " Preference with: " + value;
			ErrorLimitLogger.logErrorWithThrowable(TAG, error, e);
			return false;
		}
	}
	
	protected static boolean putLong(Context context, String key, long value) {
		if (context == null) {
			return false;
		} 
		try {
			SharedPreferences preferences = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putLong(key, value);
			boolean success = editor.commit();
			if (success) {
				return true;
			} else {
				Log.w(TAG,"Could not set preference: " + key);
				return false;
			}
		} catch (Exception e) {
			String error = "Error setting the " + key + " Preference with: " + value;
			ErrorLimitLogger.logErrorWithThrowable(TAG, error, e);
			return false;
		}
	}
	
	/**
	 * Same pattern as putString, storing an int; values read back with getInt must have been
	 * written here, since SharedPreferences types are not converted.
	 */
	protected static boolean putInt(Context context, String key, int value) {
		if (context == null) {
			return false;
		} 
		try {
			SharedPreferences preferences = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putInt(key, value);
			boolean success = editor.commit();
			if (success) {
				return true;
			} else {
				Log.w(TAG,"Could not set preference: " + key);
				return false;
			}
		} catch (Exception e) {
			String error = "Error setting the " + key + " Preference with: " + value;
			ErrorLimitLogger.logErrorWithThrowable(TAG, error, e);
			return false;
		}
	}
	
	protected static boolean putBoolean(Context context, String key, boolean value) {
		if (context == null) {
			return false;
		} 
		try {
			SharedPreferences preferences = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putBoolean(key, value);
			boolean success = editor.commit();
			if (success) {
				return true;
			} else {
				Log.w(TAG,"Could not set preference: " + key);
				return false;
			}
		} catch (Exception e) {
			String error = "Error setting the " + key + " Preference with: " + value;
			ErrorLimitLogger.logErrorWithThrowable(TAG, error, e);
			return false;
		}
	}
	
	/**
	 * Encodes the list as one JSON array string, so a list holding a and b is stored as ["a","b"];
	 * getStringList reverses this.
	 */
	protected static boolean putStringList(Context context, String key, ArrayList<String> value) {
		if (context == null) {
			return false;
		} 
		// The conversion sits outside the try, so only the preference write itself is covered by
		// the catch.
		JSONArray jsArray = new JSONArray(value);
		String jArrayStr = jsArray.toString();
		
		try {
			SharedPreferences preferences = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putString(key, jArrayStr);
			boolean success = editor.commit();
			if (success) {
				return true;
			} else {
				Log.w(TAG,"Could not set preference: " + key);
				return false;
			}
		} catch (Exception e) {
			String error = "Error setting the " + key + " Preference with: " + value;
			ErrorLimitLogger.logErrorWithThrowable(TAG, error, e);
			return false;
		} 
	}
	
	/**
	 * Serialized like putStringList, into one JSON array string; getDoubleArrayList parses it back
	 * with ConfigurationContainer.parseLocationFilter.
	 */
	protected static boolean putDoubleArrayList(Context context, String key, ArrayList<Double[]> value) {
		if (context == null) {
			return false;
		} 
		JSONArray jsArray = new JSONArray(value);
		String jArrayStr = jsArray.toString();
		
		try {
			SharedPreferences preferences = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putString(key, jArrayStr);
			boolean success = editor.commit();
			if (success) {

				return true;
			} else {
				Log.w(TAG,"Could not set preference: " + key);
				return false;
			}
		} catch (Exception e) {
			String error = "Error setting the " + key + " Preference with: " + value;
			ErrorLimitLogger.logErrorWithThrowable(TAG, error, e);
			return false;
		}
	}

	/**
	 * Returns defaultStr for a null context, a missing key or a read error. For example, reading a
	 * key written by putLong makes SharedPreferences throw ClassCastException, which is caught and
	 * yields defaultStr.
	 */
	protected static String getString(Context context, String key, String defaultStr) {
		if (context == null) {
			return defaultStr;
		} else {
		    try {
				SharedPreferences preferences = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
				return preferences.getString(key, defaultStr);
		    } catch (Exception e) {
		    	String error = "Error getting the " + key + " preference. " + defaultStr + 
		    			" will be used as the supplied default instead.";
		    	ErrorLimitLogger.logErrorWithThrowable(TAG, error, e);
		    	return defaultStr;
		    } 
		}
	}
	
	/**
	 * Uses a fixed default of 0L; getLongOrDefault lets the caller choose the fallback instead.
	 */
	protected static long getLong(Context context, String key) {
		if (context == null) {
			return 0L;
		} else {
		    try {
				SharedPreferences preferences = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
				return preferences.getLong(key, 0L);
		    } catch (Exception e) {
		    	String error = "Error getting the " + key + " preference";
		    	ErrorLimitLogger.logErrorWithThrowable(TAG, error, e);
		    	return 0L;
		    } 
		}
	}
	
	protected static long getLongOrDefault(Context context, String key, long defaul) {
		if (context == null) {
			return defaul;
		} else {
		    try {
				SharedPreferences preferences = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
				return preferences.getLong(key, defaul);
		    } catch (Exception e) {
		    	String error = "Error getting the " + key + " preference";
		    	ErrorLimitLogger.logErrorWithThrowable(TAG, error, e);
		    	return defaul;
		    } 
		}
	}
	
	/**
	 * Falls back to 0 in every failure case, like getLong.
	 */
	protected static int getInt(Context context, String key) {
		if (context == null) {
			return 0;
		} else {
		    try {
				SharedPreferences preferences = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
				return preferences.getInt(key, 0);
		    } catch (Exception e) {
		    	String error = "Error getting the " + key + " preference";
		    	ErrorLimitLogger.logErrorWithThrowable(TAG, error, e);
		    	return 0;
		    } 
		}
	}
	
	protected static int getIntOrDefault(Context context, String key, int defaul) {
		if (context == null) {
			return defaul;
		} else {
		    try {
				SharedPreferences preferences = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
				return preferences.getInt(key, defaul);
		    } catch (Exception e) {
		    	String error = "Error getting the " + key + " preference";
		    	ErrorLimitLogger.logErrorWithThrowable(TAG, error, e);
		    	return defaul;
		    } 
		}
	}

	/**
	 * Falls back to false in every failure case; getBooleanOrDefault lets the caller choose.
	 */
	protected static boolean getBoolean(Context context, String key) {
		if (context == null) {
			return false;
		} else {
		    try {
				SharedPreferences preferences = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
				return preferences.getBoolean(key, false);
		    } catch (Exception e) {
		    	String error = "Error getting the " + key + " preference";
		    	ErrorLimitLogger.logErrorWithThrowable(TAG, error, e);
		    	return false;
		    } 
		}
	}
	
	protected static boolean getBooleanOrDefault(Context context, String key, boolean defaul) {
		if (context == null) {
			return defaul;
		} else {
		    try {
				SharedPreferences preferences = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
				return preferences.getBoolean(key, defaul);
		    } catch (Exception e) {
		    	String error = "Error getting the " + key + " preference";
		    	ErrorLimitLogger.logErrorWithThrowable(TAG, error, e);
		    	return defaul;
		    } 
		}
	}

	/**
	 * The default list is encoded to JSON so it can serve as the getString fallback. For a missing
	 * key, that string is parsed back and run through parseStringArray. A stored string that is
	 * not valid JSON throws inside the try, so defaul is returned.
	 */
	protected static ArrayList<String> getStringList(Context context, String key, ArrayList<String> defaul) {
		if (context == null) {
			return defaul;
		} else {
		    try {			    	
				JSONArray jsArray = new JSONArray(defaul);
				String jArrayStr = jsArray.toString();
				
				SharedPreferences preferences = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
				String stringy = preferences.getString(key, jArrayStr);
				jsArray = new JSONArray(stringy);
				
				return ConfigurationContainer.parseStringArray(jsArray);
		    } catch (Exception e) {
		    	String error = "Error getting the " + key + " preference";
		    	ErrorLimitLogger.logErrorWithThrowable(TAG, error, e);
		     	return defaul;
		    } 
		}
	}
	
	/**
	 * Mirrors getStringList, but parses with parseLocationFilter; a null context returns defaul
	 * without any parsing.
	 */
	protected static ArrayList<Double[]> getDoubleArrayList(Context context, String key, ArrayList<Double[]> defaul) {
		if (context == null) {
			return defaul;
		} else {
		    try {			    	
				JSONArray defaultJsArray = new JSONArray(defaul);
				String defaultJsString = defaultJsArray.toString();
				
				SharedPreferences preferences = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
				JSONArray jsonArray = new JSONArray(preferences.getString(key, defaultJsString));
				
				return ConfigurationContainer.parseLocationFilter(jsonArray);
		    } catch (Exception e) {
		    	String error = "Error getting the " + key + " preference";
		    	ErrorLimitLogger.logErrorWithThrowable(TAG, error, e);
		     	return defaul;
		    } 
		}
	}

	/**
	 * Get the error count for this period
	 */
	protected static int getErrorCountInPeriod(Context thisCont) {
		// The error count and the error-period start are kept under separate keys; both read 0
		// until first set.
		return PreferenceStore.getInt(thisCont, ERROR_COUNT_KEY);
	}

	/**
	 * Set the error count to this value and return the stored count
	 */
	protected static int setErrorCountInPeriod(Context thisCont, int errCount) {
		// The write result is ignored and the count is read back. If the write fails, the caller
		// gets the previously stored count, or 0.
		PreferenceStore.putInt(thisCont, ERROR_COUNT_KEY, errCount);
		return PreferenceStore.getErrorCountInPeriod(thisCont);
	}
	
	/**
	 * Set the error period start time
	 */
	protected static void setErrorPeriodStartTime(Context thisCont, long currentTimeMillis) {
		// The putLong result is dropped here and in the other void setters below, so callers
		// cannot detect a failed write.
		PreferenceStore.putLong(thisCont, ERROR_PERIOD_START_KEY, currentTimeMillis);
	}

	/**
	 * Grab the error period start time
	 */
	protected static long getErrorPeriodStartTime(Context thisCont) {
		return PreferenceStore.getLong(thisCont, ERROR_PERIOD_START_KEY);
	}

	/**
	 * Set the kill switch
	 */
	protected static void setKillSwitchActivated(Context thisCont, boolean killFlag) {
		PreferenceStore.putBoolean(thisCont, KILL_SWITCH_KEY, killFlag);
	}

	/**
	 * Check whether or not the kill switch is activated. 
	 */
	protected static boolean isKillSwitchActivated(Context thisCont) {
		// Reads false when unset, for a null context or on error, so the switch counts as active
		// only once true has been stored.
		return PreferenceStore.getBoolean(thisCont, KILL_SWITCH_KEY);
	}
	
	/**
	 * Set the location throughput test counter
	 */
	protected static void setLocationThroughputTestCounter(Context thisCont, int count){
		PreferenceStore.putInt(thisCont, LOCATION_THROUGHPUT_COUNTER_KEY, count);
	}
	
	/**
	 * Get the location throughput test counter
	 */
	protected static int getLocationThroughputTestCounter(Context thisCont) {
		return PreferenceStore.getInt(thisCont, LOCATION_THROUGHPUT_COUNTER_KEY);
	}
	
	/**
	 * Set the location response test counter
	 */
	protected static void setLocationResponseTestCounter(Context thisCont, int count){
		PreferenceStore.putInt(thisCont, LOCATION_RESPONSE_COUNTER_KEY, count);
	}
	
	/**
	 * Get the location response test counter
	 */
	protected static int getLocationResponseTestCounter(Context thisCont) {
		return PreferenceStore.getInt(thisCont, LOCATION_RESPONSE_COUNTER_KEY);
	}

	protected static String getDeviceId(Context thisCont) {
		// Uses null as the default, so a null result covers no stored ID, a null context and a
		// read error alike.
		return PreferenceStore.getString(thisCont, DEVICE_ID_KEY, null);
	}

	protected static boolean setDeviceId(Context thisCont, String deviceID) {
		return PreferenceStore.putString(thisCont, DEVICE_ID_KEY, deviceID);
	}

}
