package com.pritavex.nat.sdk;

import android.content.ContentValues;

/**
 * Interfaces with the wifi visibility table
 * 
 * 
 */
class TNAT_DBTABLE_WifiVisibility {

	// ////////////////////////////////////////
	// WIFI VISIBILITY TABLE COLUMNS //
	// ////////////////////////////////////////

	protected static final String BSSID = "BSSID";
	protected static final String SSID = "SSID";
	protected static final String RSSI = "RSSI";
	protected static final String FREQUENCY = "FREQUENCY";
	protected static final String LOCATION = "LOCATION";
	protected static final String CAPABILITIES = "CAPABILITIES";

	protected static final String TAG = "TNAT_DBTABLE_WifiVisibility";

	// ////////////////////////////////////////
	// MEMBER VARIABLES //
	// ////////////////////////////////////////
	protected static final String DATABASE_TABLE = TNAT_DB_Tables.DATABASE_TABLE_WIFI;

	/**
	 * Unlike the other column constants, this one is private, so only this class can name the
	 * timestamp column.
	 */
	private static final String TIMESTAMP = "TIMESTAMP";

	// ////////////////////////////////////////
	// METHODS //
	// ////////////////////////////////////////

	// Empty constructor
	TNAT_DBTABLE_WifiVisibility() {

	}

	/**
	 * Prepares wifi visibility data for insertion to the database.
	 * 
	 * @param T_Stamp
	 * @param Wifi_BSSID
	 * @param Wifi_SSID
	 * @param Wifi_RSSI
	 * @param Wifi_Freq
	 * @param Location
	 * @param capabilities
	 * @return {@link ContentValues} object for insertion to database.
	 */
	protected static ContentValues createContentValues(long T_Stamp, String Wifi_BSSID, String Wifi_SSID, int Wifi_RSSI, int Wifi_Freq, String Location,
			String capabilities) {

		// Each call builds one row for one visible access point. The keys are the constant values
		// above, and the location is stored as a string.
		ContentValues initialValues = new ContentValues();

		initialValues.put(TIMESTAMP, T_Stamp);
		initialValues.put(BSSID, Wifi_BSSID);
		initialValues.put(SSID, Wifi_SSID);
		initialValues.put(RSSI, Wifi_RSSI);
		initialValues.put(FREQUENCY, Wifi_Freq);
		initialValues.put(LOCATION, Location);
		initialValues.put(CAPABILITIES, capabilities);

		return initialValues;

	}
}
