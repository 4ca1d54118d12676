package com.pritavex.nat.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.pritavex.utilities.DatabaseUtils;
import com.pritavex.utilities.TUException;

/**
 * Package level class used for connection table operations.
 * 
 * 
 */
class ConnectionTable {
    
    /** column name for the connection type of a connection */
    protected static final String CONNECTION_TYPE_COLUMN          = "C0";
    /** column name for the technology of a connection */
    protected static final String TECHNOLOGY_COLUMN             = "C1";
    /** column name for the service provider of a connection */
    protected static final String SERVICE_PROVIDER_COLUMN      = "C3";
    /** column name for the start timestamp of a connection */
    protected static final String START_TIMESTAMP_COLUMN         = "C4";
    /** column name for the end timestamp of a connection */
    protected static final String END_TIMESTAMP_COLUMN           = "C5";
    /** column name for the cell id of a connection */
    protected static final String CELL_ID_COLUMN                  = "C6";
    /** column name for the LAC of a connection */
    protected static final String LAC_COLUMN                      = "C7";
    /** column name for the BSSID of a connection */
    protected static final String BSSID_COLUMN                    = "C8";
    /** column name for the SSID of a connection */
    protected static final String SSID_COLUMN                    = "C9";
    /** column name for the DHCP Response of a connection */
    protected static final String DHCP_RESPONSE_COLUMN           = "T11";
    /** column name for the Authentication Time of a connection */
    protected static final String AUTHENTICATION_TIME_COLUMN     = "T12";  
    /** column name for the MCC of a connection */
    protected static final String MCC_COLUMN     = "TC15";  
    /** column name for the MNC of a connection */
    protected static final String MNC_COLUMN     = "TC16";  
    /** column name for the timezone of a connection */
    protected static final String TIMEZONE_COLUMN     = "TC17";  
    /** column name for the physical cell ID of a connection */
    protected static final String PCI_COLUMN    = "TC18";  
    /** column name for the mobile channel ID of a connection */
    protected static final String MOBILE_CHANNEL_COLUMN = "TC19";
    /** column name for the wifi frequency ID of a connection */
    protected static final String WIFI_FREQUENCY_COLUMN = "TC20";
    /** 
     * column name for the Base Station Identity Code or Primary Scrambling Code of a connection
     * */
    protected static final String BSIC_COLUMN = "TC21";  
    
    /** the tag displayed in the logs */
    protected static final String TAG              = "TNAT_DBTABLE_Connection";
    /** accessor string used for routing */
    protected static final String FROM_START_CONN          = "FROM_START_CONN";
    /** accessor string used for routing */
    protected static final String FROM_CONNECTIVITY_RECEIVER = "FROM_CONNECTIVITY_RECEIVER";
    /**
     * the key for the start connect timestamp in milliseconds
     */
    protected static final String SCTS_MILLISECONDS_KEY = "SCTSMILLISECONDS";
    /** the table name */
    protected static final String TABLE_NAME      = DatabaseTables.connectionTable;
    /** column name for the ID */
    protected static final String ID_COLUMN       = "_id";
    
    /**
     * Method for building connection test values
     * 
     * @param Connection_Type Connection type 
     */
    protected static ContentValues buildConnectionValues(int Connection_Type, int Tech, String SP, long scts,
            long ects, int cid, int lac, String bssid, String ssid, long dHCPResponse,
            long authenticationTime, int mcc, int mnc, int tzone, int pci, int mobileChannel, int wifiFreq,
            int bsic) {

        // Each argument goes into the column named by its constant, with no checking or
        // conversion. Null strings such as SP, bssid or ssid are stored as SQL NULL. Timestamps
        // and the DHCP and authentication times keep their long values, and the rest are stored as
        // ints.
        ContentValues initialValues = new ContentValues();
        initialValues.put(CONNECTION_TYPE_COLUMN, Connection_Type);
        initialValues.put(TECHNOLOGY_COLUMN, Tech);
        initialValues.put(SERVICE_PROVIDER_COLUMN, SP);
        initialValues.put(START_TIMESTAMP_COLUMN, scts);
        initialValues.put(END_TIMESTAMP_COLUMN, ects);
        initialValues.put(CELL_ID_COLUMN, cid);
        initialValues.put(LAC_COLUMN, lac);
        initialValues.put(BSSID_COLUMN, bssid);
        initialValues.put(SSID_COLUMN, ssid);
        initialValues.put(DHCP_RESPONSE_COLUMN, dHCPResponse);
        initialValues.put(AUTHENTICATION_TIME_COLUMN, authenticationTime);
        initialValues.put(MCC_COLUMN, mcc);
        initialValues.put(MNC_COLUMN, mnc); 
        initialValues.put(TIMEZONE_COLUMN, tzone); 
        initialValues.put(PCI_COLUMN, pci);
        initialValues.put(MOBILE_CHANNEL_COLUMN, mobileChannel);
        initialValues.put(WIFI_FREQUENCY_COLUMN, wifiFreq);
        initialValues.put(BSIC_COLUMN, bsic);
        return initialValues;
    }
    
    /**
     * Method that updates the end connect timestamp of the last connection
     * 
     * @param time
     *            the new end connect timestamp
     * @return the ID of the updated connection
     */
    protected static int updateEndTimestamp(long time) {
        // try to get the writable database
        synchronized (InsertDataHelper.lock) {
            // The lookup of the last row and the update run under InsertDataHelper.lock, so other
            // code holding that lock cannot add a row between them. The default error code is
            // returned when the table is empty.
            int lastConnID = TUException.getDefaultErrorCode();
            if (!DbUtilityFunctions.isTableEmpty(ConnectionTable.TABLE_NAME)) {
                try {
                    SQLiteDatabase db = DbUtilityFunctions.getDatabase();
                    // The row with the highest id is treated as the last connection.
                    lastConnID = DatabaseUtils.getMaxRowId(db, TABLE_NAME);
                    // A max id of 0 means no row to update, so 0 is returned, not the error code.
                    if (lastConnID == 0) {
                        return lastConnID;
                    }
                    // build the values to update
                    ContentValues values = new ContentValues();
                    values.put(END_TIMESTAMP_COLUMN, time);
                    // Only that single row gets the new end timestamp; earlier connections keep
                    // theirs.
                    db.update(TABLE_NAME, values, ID_COLUMN + "='" + lastConnID + "'", null);
                    return lastConnID;
                } catch (Exception e) {
                    String error = "Error Executing Update End Connect Timestamp";
                    ErrorLimitLogger.logErrorWithThrowable(TAG, error, e);
                    // On failure the code comes from TNAT_SDK, while the other paths use
                    // TUException.
                    lastConnID = TNAT_SDK.getDefaultErrorCode();
                }
            }
            return lastConnID;
        }
    }

    /**
     * Returns the start timestamp of the row with the highest _id. Returns the default error code
     * when the table is empty, the value is NULL, or the read or parse throws. Unlike
     * updateEndTimestamp, this takes no lock.
     */
    protected static long getLastStartTimestamp() {
        long connection = TUException.getDefaultErrorCode();
        if (!DbUtilityFunctions.isTableEmpty(ConnectionTable.TABLE_NAME)) {
            try {
                SQLiteDatabase db = DbUtilityFunctions.getDatabase();
                Cursor result;
                result = db.rawQuery("Select " + START_TIMESTAMP_COLUMN + " FROM " + ConnectionTable.TABLE_NAME
                        + " ORDER BY " + "_id DESC LIMIT 1", new String[] {});
                result.moveToFirst();
                String conTS = result.getString(0);
                result.close();
                // A NULL start column leaves the default error code in place.
                if (conTS != null) {
                    connection = Long.parseLong(conTS);
                }
            } catch (Exception e) {
                String error = "Error retrieving the start of Connection timestamp";
                ErrorLimitLogger.logErrorWithThrowable(TAG, error, e);
                connection = TUException.getDefaultErrorCode();
            }
        }
        return connection;
    }

    /**
     * Retrieves the specified timestamp from a connection.
     * 
     * @param connID the ID of the connection to fetch timestamp from
     * @param column column of the timestamp
     * @return the timestamp as a long, or the default error code if the retrieval failed
     */
    protected static long getConnectionTimestamp(int connID, String column) {
        // Returns the default error code when the table is empty or on any exception. A
        // non-numeric value makes Long.parseLong throw, and the catch below also turns that into
        // the error code.
        long connection = TUException.getDefaultErrorCode();
        if (!DbUtilityFunctions.isTableEmpty(ConnectionTable.TABLE_NAME)) {
            try {
                SQLiteDatabase db = DbUtilityFunctions.getDatabase();
                Cursor result;
                result = db.rawQuery("Select " + column + " FROM " + ConnectionTable.TABLE_NAME
                        + " WHERE " + ID_COLUMN + "=" + connID + " LIMIT 1", new String[] {});
                // No row with this id returns the default error code straight away.
                if (result.moveToFirst()) {
                    String conTS = result.getString(0);
                    result.close();
                    if (conTS != null) {
                        connection = Long.parseLong(conTS);
                    }
                } else {
                    result.close();
                    return connection;
                }
            } catch (Exception e) {
                String error = "Error retrieving the start of Connection timestamp";
                ErrorLimitLogger.logErrorWithThrowable(TAG, error, e);
                connection = TUException.getDefaultErrorCode();
            }
        }
        return connection;
    }

    /**
     * Method that gets the last connection Id
     * 
     * @return - the last inserted connection ID
     */
    protected synchronized static int getLastConnectionId() {
        // This method signals failure with -1, not the TUException default code, so callers must
        // test for -1. It is synchronized on the class, a different monitor from
        // InsertDataHelper.lock.
        int connection = -1;
        if (!DbUtilityFunctions.isTableEmpty(ConnectionTable.TABLE_NAME)) {
            try {
                connection = DatabaseUtils.getMaxRowId(SdkState.getDatabase(), TABLE_NAME);
            } catch (Exception e) {
                String error = "Error retrieving a Connection ID";
                ErrorLimitLogger.logErrorWithThrowable(TAG, error, e);
                connection = -1;
            }
        }
        return connection;
    }
    
    /**
     * Method which retrieves the last BSSID & CID from connection table
     * 
     */
    protected synchronized static Bundle getLastConnectionInfo() {
        // On success the bundle holds "BSSID" and "CID" as stored strings, either possibly null,
        // plus "SUCCESS" true. On an empty table or error only "SUCCESS" false is set.
        Bundle bund = new Bundle();
        if (!DbUtilityFunctions.isTableEmpty(ConnectionTable.TABLE_NAME)) {
            try {
                SQLiteDatabase db = DbUtilityFunctions.getDatabase();
                String CID;
                String BSSID;
                Cursor result;
                result = db.rawQuery("Select " + CELL_ID_COLUMN + ", " + BSSID_COLUMN + " FROM "
                        + ConnectionTable.TABLE_NAME + " ORDER BY " + "_id DESC LIMIT 1", new String[] {});
                result.moveToFirst();
                CID = result.getString(0);
                BSSID = result.getString(1);
                bund.putString("BSSID", BSSID);
                bund.putString("CID", CID);
                bund.putBoolean("SUCCESS", true);
                result.close();
            } catch (Exception e) {
                String error = "Error retrieving a last connection information";
                ErrorLimitLogger.logErrorWithThrowable(TAG, error, e);
                bund.putBoolean("SUCCESS", false);
            }
        } else {
            bund.putBoolean("SUCCESS", false);
        }
        return bund;
    }
    
    /**
     * Method which retrieves the last start and end connection timestamps
     */
    protected synchronized static Bundle getLastConnectionTimes() {
        // "ERROR" separates failure from an empty table. An empty table gives SUCCESS false and
        // ERROR false. An exception gives SUCCESS false and ERROR true.
        Bundle bund = new Bundle();
        if (!DbUtilityFunctions.isTableEmpty(TABLE_NAME)) {
            try {
                SQLiteDatabase db = DbUtilityFunctions.getDatabase();
                String SCTS;
                String ECTS;
                Cursor result;
                result = db.rawQuery("Select " + START_TIMESTAMP_COLUMN + ", " + END_TIMESTAMP_COLUMN + " FROM "
                        + TABLE_NAME + " ORDER BY " + "_id DESC LIMIT 1", new String[] {});
                result.moveToFirst();
                SCTS = result.getString(0);
                ECTS = result.getString(1);
                result.close();
                // Both values are parsed before anything is put, so the bundle never holds only
                // one timestamp. A NULL end timestamp makes parseLong throw and is reported as
                // ERROR true.
                long scts = Long.parseLong(SCTS);
                long ects = Long.parseLong(ECTS);
                bund.putLong("SCTS", scts);
                bund.putLong("ECTS", ects);
                bund.putBoolean("ERROR", false);
                bund.putBoolean("SUCCESS", true);
            } catch (Exception e) {
                String error = "Error retrieving a last connection information";
                ErrorLimitLogger.logErrorWithThrowable(TAG, error, e);
                bund.putBoolean("ERROR", true);
                bund.putBoolean("SUCCESS", false);
            }
        } else {
            bund.putBoolean("ERROR", false);
            bund.putBoolean("SUCCESS", false);
        }
        return bund;
    }

}
