package com.pritavex.nat.sdk;

import android.content.ContentValues;

/**
 * Package class used for writing Wifi Visibility table operations.
 * 
 * 
 */
class WifiVisibilityTable {
    
    /** column name for the BSSID */
    protected static final String BSSID_KEY          = "BSSID";
    /** column name for the SSID */
    protected static final String SSID_KEY          = "SSID";
    /** column name for the RSSI */
    protected static final String RSSI_KEY          = "RSSI";
    /** column name for the Frequency */
    protected static final String FREQUENCY_KEY     = "FREQUENCY";
    /** column name for the location */
    protected static final String LOCATION_KEY      = "LOCATION";
    /** column name for the Capabilities */
    protected static final String CAPABILITIES_KEY  = "CAPABILITIES";
    /** the tag displayed in the logs */
    protected static final String TAG               = "TNAT_DBTABLE_WifiVisibility";
    /** the table name */
    protected static final String TABLE_NAME        = DatabaseTables.wifiVisibilityTable;
    /** column name for the timestamp */
    private static final String TIMESTAMP_KEY      = "TIMESTAMP";

    /**
     * Method for building a Wifi Test result column value set
     * 
     * @param T_Stamp Timestamp of the connection
     * @param Wifi_BSSID Wifi BSSID
     * @param Wifi_SSID Wifi SSID
     * @param Wifi_RSSI Wifi RSSI Value
     * @param Wifi_Freq Wifi Frequency
     * @param Location Location of the measurement
     * @param capabilities Wifi capabilities
     */
    protected static ContentValues buildWifiValues(long T_Stamp, String Wifi_BSSID, String Wifi_SSID, int Wifi_RSSI,
            int Wifi_Freq, String Location, String capabilities) {
        // The keys are the column names. TIMESTAMP_KEY is private, so code outside this class
        // cannot name the timestamp column through this constant. Values are stored as given, with
        // no checks; null strings become SQL NULL.
        ContentValues initialValues = new ContentValues();
        initialValues.put(TIMESTAMP_KEY, T_Stamp);
        initialValues.put(BSSID_KEY, Wifi_BSSID);
        initialValues.put(SSID_KEY, Wifi_SSID);
        initialValues.put(RSSI_KEY, Wifi_RSSI);
        initialValues.put(FREQUENCY_KEY, Wifi_Freq);
        initialValues.put(LOCATION_KEY, Location);
        initialValues.put(CAPABILITIES_KEY, capabilities);
        return initialValues;
    }

}
