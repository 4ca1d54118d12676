package com.pritavex.nat.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Handles low level access to the NAT SDK's Preferences.
 */
public class TNAT_INTERNAL_Preference
{
	/**
	 * Preference file for the SDK
	 */
	private final static String PREFERENCE_FILE = "com.Tutela.NAT.SDK";
	
	/**
	 * Preference for the SDK Version
	 */
	private final static String SDK_VERSION_PREFERENCE = "sdk_vrs";
	
	/**
	 * Preference for last export time
	 */
	private final static String LAST_EXPORT_TIME_PREFERENCE = "Last_Export_Time";
	
	/**
	 * Preference for Pending Exports
	 */
	private final static String PENDING_EXPORT ="Pending_Export";
	/**
	 * Preference for Currently Exporting
	 */
	private final static String EXPORT_IN_PROGRESS = "EXPORT_IN_PROGRESS";
	
	/**
	 * Preference for passive test
	 */
	private final static String passiveTestCounter = "passiveTestCounter";
	/**
	 * Preference for response test
	 */
	private final static String responseTestCounter = "responseTestCounter";
	/**
	 * Preference for throughput test
	 */
	private final static String throughputTestCounter = "throughputTestCounter";
	
	/**
	 * Preference for Kill Switch
	 */
	private final static String killSwitchFlag = "tut_Kill_Switch_Activated";
	
	/**
	 * Preference for Error Period Start Time
	 */
	private final static String errorPeriodStartTime = "tut_Error_Period_StartTime";
	
	/**
	 * Preference for Error Rate Counter
	 */
	private final static String errorCount = "tut_Error_Count_In_Period";
	
	/**
	 * Preference for last location throughput test
	 */
	private final static String locationThroughputTestCounter = "locationThroughputTestCounter";
	/**
	 * Preference for last location response test
	 */
	private final static String locationServerResponseTestCounter = "locationServerResponseTestCounter";
	
	/**
	 * Preference for last known device id
	 */
	private final static String DEVICE_ID_PREFERENCE = "DEVICE_ID_PREFERENCE";
	
	
	/**
	 * Preference TAG
	 */
	static String TAG = "TNAT_INTERNAL_Preference";

	// <------------------------------------->
	// SDK Version Preference
	// <------------------------------------->
	
	/**
	 * Get the SDK version key
	 * @return
	 */
	protected static String getSDKVersionPreferenceString()
	{
		return SDK_VERSION_PREFERENCE;
	}

	/**
	 * Get the stored SDK version, "0.0.0" if none is stored
	 * @param c
	 * @return
	 */
	protected static String getSDKVersionPreference(Context c)
	{
		// Returns "0.0.0" when no version is stored, when the context is null, and when the read
		// fails, so a caller cannot tell these cases apart.
		return getNATStringPreference(c, getSDKVersionPreferenceString(),
				"0.0.0");
	}

	/**
	 * Set the stored SDK version
	 * @param c
	 * @param SDKVersion
	 */
	protected static void setSDKVersionPreference(Context c, String SDKVersion)
	{
		setNATStringPreference(c, getSDKVersionPreferenceString(), SDKVersion);
	}

	// <------------------------------------->
	// Test Counter Time Preference
	// <------------------------------------->
	
	/**
	 * Get the pass test key
	 * @return
	 */
	public static String getPassiveTestCounterPreference(){
		return passiveTestCounter;
	}
	
	/**
	 * Get the response time test key
	 * @return
	 */
	public static String getResponseTestCounterPreference(){
		return responseTestCounter;
	}
	
	/**
	 * Get the throughput test key
	 * @return
	 */
	public static String getThroughputTestCounterPreference(){
		return throughputTestCounter;
	}
	
	/**
	 * Get the last passive test
	 * @param c
	 * @return
	 */
	protected static long getLastPassiveTestCounter(Context c){
		// Reads the key that setLastPassiveTestTime writes, despite the different name. An unset
		// key, a null context and a failed read all give 0.
		return getNATLongPreference(c, getPassiveTestCounterPreference());
	}
	
	/**
	 * Set the last passive test
	 * @param c
	 * @param timeInSeconds
	 * @return
	 */
	protected static boolean setLastPassiveTestTime(Context c, long timeInSeconds){
		// The value is stored exactly as given and never converted, so later reads return the
		// caller's seconds unchanged.
		return setNATLongPreference(c, getPassiveTestCounterPreference(), timeInSeconds);
	}
	
	/**
	 * Get the last response test 
	 * @param c
	 * @return
	 */
	protected static long getLastResponseTestCounter(Context c){
		return getNATLongPreference(c, getResponseTestCounterPreference());
	}
	
	/**
	 * Set the last response test
	 * @param c
	 * @param timeInSeconds
	 * @return
	 */
	protected static boolean setLastResponseTestTime(Context c, long timeInSeconds){
		return setNATLongPreference(c, getResponseTestCounterPreference(), timeInSeconds);
	}
	
	/**
	 * Get the last throughput test
	 * @param c
	 * @return
	 */
	protected static long getLastThroughputTestCounter(Context c){
		return getNATLongPreference(c, getThroughputTestCounterPreference());
	}
	
	/**
	 * Set the last throughput test
	 * @param c
	 * @param timeInSeconds
	 * @return
	 */
	protected static boolean setLastThroughputTestTime(Context c, long timeInSeconds){
		return setNATLongPreference(c, getThroughputTestCounterPreference(), timeInSeconds);
	}
	
	// <------------------------------------->
	// Last Export Time Preference
	// <------------------------------------->
	
	/**
	 * get the last export key
	 * @return
	 */
	protected static String getLastExportTimePreferenceString()
	{
		return LAST_EXPORT_TIME_PREFERENCE;

	}
	/**
	 * Get the last export time
	 * @param c
	 * @return
	 */
	protected static long getLastExportTimePreference(Context c)
	{
		// Returns 0 when no export has been recorded. The unit is whatever setLastExportPreference
		// was given.
		return getNATLongPreference(c, getLastExportTimePreferenceString());
	}
	
	/**
	 * Set the last export time
	 * @param c
	 * @param currentTimeInMillis
	 * @return
	 */
	protected static boolean setLastExportPreference(Context c, long currentTimeInMillis){
		return setNATLongPreference(c, getLastExportTimePreferenceString(), currentTimeInMillis);
	}
	
	// <------------------------------------->
	// Pending Export Flag Preference
	// <------------------------------------->
	/**
	 * Get the preference key for pending exports
	 * @return
	 */
	public static String getPendingExportPreferenceString(){
		return PENDING_EXPORT;
	}
	
	/**
	 * Get the status of the pending export flag
	 * @param c
	 * @return
	 */
	protected static boolean getPendingExportFlagPreference(Context c){
		// Reads false when the flag was never set, as well as on a null context or a read failure.
		return getNATBooleanPreference(c, getPendingExportPreferenceString());
	}
	
	/**
	 * Set the status of the pending export flag
	 * @param c
	 * @param pendingExport
	 * @return
	 */
	protected static boolean setPendingExportFlagPreference(Context c, boolean pendingExport){
		return setNATBooleanPreference(c, getPendingExportPreferenceString(), pendingExport);
	}
	
	
	public static String getExportInProgressPreferenceString(){
		return EXPORT_IN_PROGRESS;
	}
	
	protected static boolean getExportInProgressPreference(Context c){
		// Reads false when never written and also on a null context or read error, so an export is
		// only reported in progress after a successful set to true.
		return getNATBooleanPreference(c, getExportInProgressPreferenceString());
	}
	
	protected static boolean setExportInProgressPreference(Context c, boolean exportInProgress){
		return setNATBooleanPreference(c, getExportInProgressPreferenceString(), exportInProgress);
	}

	/**
	 * get the preference file to use for the SDK
	 * @return
	 */
	protected static String getNATSDKPreferenceFile()
	{
		// Every getter and setter here opens this one file in private mode, so all keys share one
		// namespace. Two keys with the same string would overwrite each other.
		return PREFERENCE_FILE;

	}

	/**
	 * Set a NAT string preference
	 * @param c
	 * @param key
	 * @param value
	 * @return
	 */
	protected static boolean setNATStringPreference(Context c, String key,
			String value)
	{
		// A null context writes nothing and reports failure through the return value instead of
		// throwing.
		if (c == null) {
			return false;
		}

		try
		{
			SharedPreferences preference = c.getSharedPreferences(
					getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			editor.putString(key, value);
			// commit() writes to disk synchronously and returns false if the write failed. It
			// blocks the calling thread, unlike apply(), which gives no result to pass back.
			if (!editor.commit()) {
				Log.w(TAG, "Could not set preference: " + key);
				return false;
			}
		} catch (Exception e)
		{
			// Any exception from the preferences layer is logged and turned into false. The
			// message includes the value being written.
			String error = "Error setting the " + key + " Preference with: "
					+ value;
			TNAT_SDK_Logger.e(TAG, error, e);
			return false;
		}

		return true;
	}

	/**
	 * Set a NAT long preference
	 * @param c
	 * @param key
	 * @param value
	 * @return
	 */
	protected static boolean setNATLongPreference(Context c, String key,
			long value)
	{
		if (c == null) {
			return false;
		}

		try
		{
			SharedPreferences preference = c.getSharedPreferences(
					getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			editor.putLong(key, value);
			// Same commit-and-report rule as setNATStringPreference: false means the value may not
			// be on disk.
			if (!editor.commit()) {
				Log.w(TAG, "Could not set preference: " + key);
				return false;
			}
		} catch (Exception e)
		{
			String error = "Error setting the " + key + " Preference with: "
					+ value;
			TNAT_SDK_Logger.e(TAG, error, e);
			return false;
		}

		return true;
	}
	
	/**
	 * Set a NAT int Preference
	 * @param c
	 * @param key
	 * @param value
	 * @return
	 */
	protected static boolean setNATIntPreference(Context c, String key,
			int value)
	{
		if (c == null) {
			return false;
		}

		try
		{
			SharedPreferences preference = c.getSharedPreferences(
					getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			editor.putInt(key, value);
			if (!editor.commit()) {
				Log.w(TAG, "Could not set preference: " + key);
				return false;
			}
		} catch (Exception e)
		{
			String error = "Error setting the " + key + " Preference with: "
					+ value;
			TNAT_SDK_Logger.e(TAG, error, e);
			return false;
		}

		return true;
	}

	/**
	 * Set a NAT boolean preference
	 * @param c
	 * @param key
	 * @param value
	 * @return
	 */
	protected static boolean setNATBooleanPreference(Context c, String key,
			boolean value)
	{
		if (c == null) {
			return false;
		}

		try
		{
			SharedPreferences preference = c.getSharedPreferences(
					getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			editor.putBoolean(key, value);
			if (!editor.commit()) {
				Log.w(TAG, "Could not set preference: " + key);
				return false;
			}
		} catch (Exception e)
		{
			String error = "Error setting the " + key + " Preference with: "
					+ value;
			TNAT_SDK_Logger.e(TAG, error, e);
			return false;
		}

		return true;
	}

	/**
	 * Set a NAT arraylist Preference
	 * @param c
	 * @param key
	 * @param value
	 * @return
	 */
	protected static boolean setNATArrayListStringPreference(Context c,
			String key, ArrayList<String> value)
	{
		if (c == null) {
			return false;
		}

		// The list is converted to JSON before the try block, so an exception thrown by the
		// conversion reaches the caller instead of being logged and turned into false.
		JSONArray jsArray = new JSONArray(value);
		String jArrayStr = jsArray.toString();

		try
		{
			SharedPreferences preference = c.getSharedPreferences(getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			editor.putString(key, jArrayStr);
			if (!editor.commit()) {
				Log.w(TAG, "Could not set preference: " + key);
				return false;
			}
		} catch (Exception e)
		{
			String error = "Error setting the " + key + " Preference with: "
					+ value;
			TNAT_SDK_Logger.e(TAG, error, e);
			return false;
		}

		return true;
	}

	/**
	 * Set a NAT Array of Location Double Preference
	 * @param c
	 * @param key
	 * @param value
	 * @return
	 */
	protected static boolean setNATArrayListDoubleArrayPreference(Context c,
			String key, ArrayList<Double[]> value)
	{
		if (c == null) {
			return false;
		}

		// Each Double[] entry becomes one element of the stored JSON string.
		// getNATArrayListDoubleArrayPreference reads it back through
		// getLocationArrayFromJSONString.
		JSONArray jsArray = new JSONArray(value);
		String jArrayStr = jsArray.toString();

		try
		{
			SharedPreferences preference = c.getSharedPreferences(getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			editor.putString(key, jArrayStr);
			if (!editor.commit()) {
				Log.w(TAG, "Could not set preference: " + key);
				return false;
			}
		} catch (Exception e)
		{
			String error = "Error setting the " + key + " Preference with: "
					+ value;
			TNAT_SDK_Logger.e(TAG, error, e);
			return false;
		}

		return true;
	}

	/**
	 * Get a NAT string preference
	 * @param c
	 * @param key
	 * @param defaul
	 * @return
	 */
	protected static String getNATStringPreference(Context c, String key,
			String defaul)
	{
		if (c == null) {
			return defaul;
		}

		try
		{
			SharedPreferences preference = c.getSharedPreferences(
					getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
			// SharedPreferences throws ClassCastException when the key holds a value of another
			// type. It is caught below and the default is returned.
			return preference.getString(key, defaul);
		} catch (Exception e)
		{
			String error = "Error getting the "
					+ key
					+ " preference. "
					+ defaul
					+ " will be used as the supplied default instead.";
			TNAT_SDK_Logger.e(TAG, error, e);
			return defaul;
		}
	}

	/**
	 * Get a NAT Long Preference
	 * @param c
	 * @param key
	 * @return
	 */
	protected static long getNATLongPreference(Context c, String key)
	{
		if (c == null) {
			// Zero doubles as the not-set value here. Use the overload with a default when 0 is a
			// meaningful stored value.
			return 0;
		}

		try
		{
			SharedPreferences preference = c.getSharedPreferences(
					getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
			return preference.getLong(key, 0L);
		} catch (Exception e)
		{
			String error = "Error getting the " + key + " preference";
			TNAT_SDK_Logger.e(TAG, error, e);
			return 0L;
		}
	}
	
	/**
	 * Get a NAT Long Preference with default
	 * @param c
	 * @param key
	 * @param defaul
	 * @return
	 */
	protected static long getNATLongPreference(Context c, String key, long defaul)
	{
		if (c == null) {
			return defaul;
		}

		try
		{
			SharedPreferences preference = c.getSharedPreferences(
					getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
			return preference.getLong(key, defaul);
		} catch (Exception e)
		{
			String error = "Error getting the " + key + " preference";
			TNAT_SDK_Logger.e(TAG, error, e);
			return defaul;
		}
	}

	/**
	 * Get a NAT Int preference
	 * @param c
	 * @param key
	 * @return
	 */
	protected static int getNATIntPreference(Context c, String key)
	{
		if (c == null) {
			return 0;
		}

		try
		{
			SharedPreferences preference = c.getSharedPreferences(
					getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
			return preference.getInt(key, 0);
		} catch (Exception e)
		{
			String error = "Error getting the " + key + " preference";
			TNAT_SDK_Logger.e(TAG, error, e);
			return 0;
		}
	}
	
	/**
	 * Get a NAT int preference with default
	 * @param c
	 * @param key
	 * @param defaul
	 * @return
	 */
	protected static int getNATIntPreference(Context c, String key, int defaul)
	{
		if (c == null) {
			return defaul;
		}

		try
		{
			SharedPreferences preference = c.getSharedPreferences(
					getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
			return preference.getInt(key, defaul);
		} catch (Exception e)
		{
			String error = "Error getting the " + key + " preference";
			TNAT_SDK_Logger.e(TAG, error, e);
			return defaul;
		}
	}
	/**
	 * Get a NAT boolean preference
	 * @param c
	 * @param key
	 * @return
	 */
	protected static boolean getNATBooleanPreference(Context c, String key)
	{
		if (c == null) {
			return false;
		}

		try
		{
			SharedPreferences preference = c.getSharedPreferences(
					getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
			// A missing key reads as false, the same as a stored false.
			return preference.getBoolean(key, false);
		} catch (Exception e)
		{
			String error = "Error getting the " + key + " preference";
			TNAT_SDK_Logger.e(TAG, error, e);
			return false;
		}
	}

	/**
	 * Get a NAT boolean Preference with default
	 * @param c
	 * @param key
	 * @param defaul
	 * @return
	 */
	protected static boolean getNATBooleanPreference(Context c, String key, boolean defaul)
	{
		if (c == null) {
			return defaul;
		}

		try
		{
			SharedPreferences preference = c.getSharedPreferences(
					getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
			return preference.getBoolean(key, defaul);
		} catch (Exception e)
		{
			String error = "Error getting the " + key + " preference";
			TNAT_SDK_Logger.e(TAG, error, e);
			return defaul;
		}
	}
	
	/**
	 * Get a NAT arraylist preference
	 * @param c
	 * @param key
	 * @param defaul
	 * @return
	 */
	protected static ArrayList<String> getNATArrayListStringPreference(
			Context c, String key, ArrayList<String> defaul)
	{
		if (c == null) {
			return defaul;
		}

		try
		{
			// The default is serialized and passed as the fallback string, so a missing key goes
			// through the same parse and conversion as a stored one.
			JSONArray jsArray = new JSONArray(defaul);
			String jArrayStr = jsArray.toString();

			SharedPreferences preference = c.getSharedPreferences(
					getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
			String stringy = preference.getString(key, jArrayStr);

			jsArray = new JSONArray(stringy);

			return TNAT_SDK_ConfigurationContainer
					.getArrayFromJSONString(jsArray);

		} catch (Exception e)
		{
			String error = "Error getting the " + key + " preference";
			TNAT_SDK_Logger.e(TAG, error, e);
			// Malformed stored JSON, a value of the wrong type or a failing conversion all land
			// here and return the default list.
			return defaul;
		}
	}

	/**
	 * Get a NAT Array of double preference
	 * @param c
	 * @param key
	 * @param defaul
	 * @return
	 */
	protected static ArrayList<Double[]> getNATArrayListDoubleArrayPreference(
			Context c, String key, ArrayList<Double[]> defaul)
	{
		if (c == null) {
			return defaul;
		}

		try
		{
			JSONArray defaultJsArray = new JSONArray(defaul);
			String defaultJsString = defaultJsArray.toString();

			SharedPreferences preference = c.getSharedPreferences(
					getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
			JSONArray jsonArray = new JSONArray(preference.getString(key, defaultJsString));

			return TNAT_SDK_ConfigurationContainer.getLocationArrayFromJSONString(jsonArray);
		} catch (Exception e)
		{
			String error = "Error getting the " + key + " preference";
			TNAT_SDK_Logger.e(TAG, error, e);
			return defaul;
		}
	}

	/**
	 * Return the current error count
	 * @param thisCont
	 * @return
	 */
	protected static int getErrorCount(Context thisCont)
	{
		// An unset count, a null context or a failed read all give 0.
		return getNATIntPreference(thisCont, errorCount);
	}

	/**
	 * Set the current error count
	 * @param thisCont
	 * @param errCount
	 * @return
	 */
	protected static int setErrorCount(Context thisCont, int errCount)
	{
		// Returns the count read back after writing, so a failed write yields the previously
		// stored count, or 0 if none was stored.
		setNATIntPreference(thisCont, errorCount, errCount);
		return getErrorCount(thisCont);
	}

	/**
	 * Set the time of the beginning of the error period
	 * @param thisCont
	 * @param currentTimeMillis
	 */
	protected static void setLastErrorCountTimer(Context thisCont, long currentTimeMillis)
	{
		// The write result is discarded. A failed store leaves the previous start time in place.
		setNATLongPreference(thisCont, errorPeriodStartTime, currentTimeMillis);
	}

	/**
	 * Retrieve the time of the beginning of the error period
	 * @param thisCont
	 * @return
	 */
	protected static long getLastErrorCountTimer(Context thisCont)
	{
		return getNATLongPreference(thisCont, errorPeriodStartTime);
	}
	
	/**
	 * set the kill flag
	 * @param thisCont
	 * @param killFlag
	 */
	protected static void setKillFlag(Context thisCont, boolean killFlag){
		// The result is ignored. If the write fails, getKillFlag keeps returning the old value, or
		// false when never set.
		setNATBooleanPreference(thisCont, killSwitchFlag, killFlag);
	}
	
	/**
	 * get the kill flag
	 * @param thisCont
	 * @return
	 */
	protected static boolean getKillFlag(Context thisCont){
		return getNATBooleanPreference(thisCont, killSwitchFlag);
	}

	/**
	 * Set the counter for the location throughput tests
	 * @param thisCont
	 * @param count
	 */
	protected static void setLastLocationThroughputTestCounter(Context thisCont, int count){
		setNATIntPreference(thisCont, locationThroughputTestCounter, count);
	}
	
	/**
	 * Retrieve the counter for the location throughput tests
	 * @param thisCont
	 * @return
	 */
	protected static int getLastLocationThroughputTestCounter(Context thisCont){
		return getNATIntPreference(thisCont, locationThroughputTestCounter);
	}
	
	/**
	 * Set the counter for the location response tests
	 * @param thisCont
	 * @param count
	 */
	protected static void setLastLocationServerResponseTestCounter(Context thisCont, int count){
		setNATIntPreference(thisCont, locationServerResponseTestCounter, count);
	}
	
	/**
	 * Retrieve The counter for the location response tests 
	 * @param thisCont
	 * @return
	 */
	protected static int getLastLocationServerResponseTestCounter(Context thisCont){
		return getNATIntPreference(thisCont, locationServerResponseTestCounter);
	}
	
	/**
	 * Retrieve the last known device id
	 * @param thisCont
	 * @return
	 */
	protected static String getLastDeviceID(Context thisCont){
		// Null default: a null result means no id is stored, the context is null, or the read
		// failed.
		return getNATStringPreference(thisCont, DEVICE_ID_PREFERENCE, null);
	}
	
	/**
	 * Set the last known device id
	 * @param thisCont
	 * @param deviceID
	 * @return
	 */
	protected static boolean setLastDeviceID(Context thisCont, String deviceID){
		return setNATStringPreference(thisCont, DEVICE_ID_PREFERENCE, deviceID);
	}
	
}
