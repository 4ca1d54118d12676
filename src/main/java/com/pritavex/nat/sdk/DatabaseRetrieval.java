package com.pritavex.nat.sdk;

import android.database.Cursor;

import com.pritavex.utilities.DatabaseUtils;
import com.pritavex.utilities.TUException;

/**
 * Handles all SQL SELECT transactions
 */
class DatabaseRetrieval {
    private static final String TAG = "TNAT_DB_Retrieval";


    /**
     * Returns a cursor of connection data which may be iterated over and processed.
     */
    protected static Cursor getConnectionDataAsCursor() throws TUException {
        // Each full-table reader throws TUException before touching the database when SdkState is
        // not initialized.
        if (!SdkState.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }
        Cursor result = null;
        // Query failures are logged and return null, so callers must check for null. A non-null
        // cursor belongs to the caller, who must close it.
        try {
            result = DatabaseUtils.queryAllRows(SdkState.getDatabase(), DatabaseTables.connectionTable);
        } catch (Exception ex) {
            ErrorLimitLogger.logErrorWithThrowable(TAG, " get connection data error  ", ex);
        }
        return result;
    }

    /**
     * Returns a two-dimensional array of StringArrays, each StringArray representing a single row of connection data
     */
    protected static String[][] getConnectionDataAsStringArray() throws TUException {
        if (!SdkState.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }
        Cursor DatabaseItemsCursor = getConnectionDataAsCursor();
        // A failed query yields null here rather than an empty array.
        if (DatabaseItemsCursor == null)
            return null;
        String[][] DatabaseItems = DatabaseUtils.cursorToArray(DatabaseItemsCursor);
        // Closed once copied; the returned array does not depend on the cursor.
        DatabaseItemsCursor.close();
        return DatabaseItems;
    }

    /**
     * Retrieves an array of Strings representing the names of the Connection Table columns
     */
    protected static String[] getConnectionColumnHeaders() throws TUException {
        if (!SdkState.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }
        return DatabaseUtils.getColumnNames(SdkState.getDatabase(), DatabaseTables.connectionTable);
    }

    /**
     * Returns a cursor of device data which may be iterated over and processed.
     */
    protected static Cursor getDeviceDataAsCursor() throws TUException {
        if (!SdkState.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }
        Cursor result = null;
        try {
            result = DatabaseUtils.queryAllRows(SdkState.getDatabase(), DatabaseTables.deviceTable);
        } catch (Exception ex) {
            ErrorLimitLogger.logErrorWithThrowable(TAG, " get device  data error  ", ex);
        }
        return result;
    }

    /**
     * Returns a two-dimensional array of StringArrays, each StringArray representing a single row of device data
     */
    protected static String[][] getDeviceDataAsStringArray() throws TUException {
        if (!SdkState.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }
        Cursor DatabaseItemsCursor = getDeviceDataAsCursor();
        String[][] DatabaseItems = DatabaseUtils.cursorToArray(DatabaseItemsCursor);
        if (DatabaseItemsCursor != null)
            DatabaseItemsCursor.close();
        return DatabaseItems;
    }


    /**
     * Retrieves an array of Strings representing the names of the Device Table columns
     */
    protected static String[] getDeviceColumnHeaders() throws TUException {
        if (!SdkState.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }
        return DatabaseUtils.getColumnNames(SdkState.getDatabase(), DatabaseTables.deviceTable);
    }

    /**
     * Returns a cursor of QoS data which may be iterated over and processed.
     */
    protected static Cursor getQoSDataAsCursor() throws TUException {
        if (!SdkState.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }
        // Unlike the connection and device readers, this one does not catch query exceptions, so
        // they reach the caller.
        return DatabaseUtils.queryAllRows(SdkState.getDatabase(), DatabaseTables.qosTable);
    }

    /**
     * Returns a two-dimensional array of StringArrays, each StringArray representing a single row of QoS data
     */
    protected static String[][] getQoSDataAsStringArray() throws TUException {
        if (!SdkState.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }
        Cursor DatabaseItemsCursor = getQoSDataAsCursor();
        String[][] DatabaseItems = DatabaseUtils.cursorToArray(DatabaseItemsCursor);
        // The cursor is closed before returning, so only the array reaches the caller.
        DatabaseItemsCursor.close();
        return DatabaseItems;
    }


    /**
     * Retrieves an array of Strings representing the names of the QoS Table columns
     */
    protected static String[] getQoSColumnHeaders() throws TUException {
        if (!SdkState.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }
        return DatabaseUtils.getColumnNames(SdkState.getDatabase(), DatabaseTables.qosTable);
    }

    /**
     * Returns a cursor of WiFi data which may be iterated over and processed.
     */
    protected static Cursor getWifiDataAsCursor() throws TUException {
        if (!SdkState.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }
        // Query exceptions also reach the caller here. The caller must close the returned cursor.
        return DatabaseUtils.queryAllRows(SdkState.getDatabase(), DatabaseTables.wifiVisibilityTable);
    }

    /**
     * Returns a cursor of connection data which may be iterated over and processed.
     */
    protected static Cursor getConnectionDataAsCursor(int from, int to) throws TUException {
        // The range readers have no initialization check, so callers must use them only after the
        // SDK is initialized. The from and to values go to queryRowRange unchanged.
        return DatabaseUtils.queryRowRange(SdkState.getDatabase(), DatabaseTables.connectionTable, from, to);
    }

    /**
     * Returns a cursor of QoS data which may be iterated over and processed.
     */
    protected static Cursor getQoSDataAsCursor(int from, int to) throws TUException {
        return DatabaseUtils.queryRowRange(SdkState.getDatabase(), DatabaseTables.qosTable, from, to);
    }

    /**
     * Returns a cursor of WiFi data which may be iterated over and processed.
     */
    protected static Cursor getWifiDataAsCursor(int from, int to) throws TUException {
        return DatabaseUtils.queryRowRange(SdkState.getDatabase(), DatabaseTables.wifiVisibilityTable, from, to);
    }

    /**
     * Returns a cursor of ApplicationDataUsage data which may be iterated over and processed.
     */
    protected static Cursor getApplicationDataUsageAsCursor(int from, int to) throws TUException {
        return DatabaseUtils.queryRowRange(SdkState.getDatabase(), DatabaseTables.applicationDataUsageTable, from, to);
    }


    /**
     * Returns the number of inserted rows in the Connection table.
     */
    protected static int getConnectionDataCount() {
        // Every count goes through getFirstMaxRowId on the named table. None of the count methods
        // checks initialization.
        return DatabaseUtils.getFirstMaxRowId(SdkState.getDatabase(), DatabaseTables.connectionTable);
    }

    /**
     * Returns the number of inserted rows in the QoS table.
     */
    protected static int getQoSDataCount() {
        return DatabaseUtils.getFirstMaxRowId(SdkState.getDatabase(), DatabaseTables.qosTable);
    }

    /**
     * Returns the number of inserted rows in the WifiVisibility table.
     */
    protected static int getWifiDataCount() {
        return DatabaseUtils.getFirstMaxRowId(SdkState.getDatabase(), DatabaseTables.wifiVisibilityTable);
    }

    /**
     * Returns the number of inserted rows in the Cell Visibility table.
     */
    protected static int getCellVisibilityDataCount() {
        return DatabaseUtils.getFirstMaxRowId(SdkState.getDatabase(), DatabaseTables.cellVisibilityTable);
    }

    /**
     * Returns a cursor of Cell Visibility data which may be iterated over and processed.
     */
    protected static Cursor getCellVisibilityDataAsCursor(int from, int to) throws TUException {
        return DatabaseUtils.queryRowRange(SdkState.getDatabase(), DatabaseTables.cellVisibilityTable, from, to);
    }

    /**
     * Returns the number of inserted rows in the ApplicationDataUsage table.
     */
    public static int getApplicationDataUsageCount() {
        return DatabaseUtils.getFirstMaxRowId(SdkState.getDatabase(), DatabaseTables.applicationDataUsageTable);
    }

    /**
     * Returns a two-dimensional array of StringArrays, each StringArray representing a single row of WiFi data
     */
    protected static String[][] getWifiVisibilityDataAsStringArray() throws TUException {
        if (!SdkState.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }
        Cursor DatabaseItemsCursor = getWifiDataAsCursor();
        String[][] DatabaseItems = DatabaseUtils.cursorToArray(DatabaseItemsCursor);
        DatabaseItemsCursor.close();
        return DatabaseItems;
    }


    /**
     * Retrieves an array of Strings representing the names of the WiFi Visibility Table columns
     */
    protected static String[] getWifiVisibilityColumnHeaders() throws TUException {
        if (!SdkState.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }
        return DatabaseUtils.getColumnNames(SdkState.getDatabase(), DatabaseTables.wifiVisibilityTable);
    }

    /**
     * Returns a cursor of ApplicationDataUsage data which may be iterated over and processed.
     */
    public static Cursor getApplicationDataUsageAsCursor() throws TUException {
        if (!SdkState.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }
        Cursor result = null;
        try {
            // Failures are logged and give null, as in getConnectionDataAsCursor. The caller
            // closes a non-null cursor.
            result = DatabaseUtils.queryAllRows(SdkState.getDatabase(), DatabaseTables.applicationDataUsageTable);
        } catch (Exception ex) {
            ErrorLimitLogger.logErrorWithThrowable(TAG, " get connection data error  ", ex);
        }
        return result;
    }

    /**
     * Returns a two-dimensional array of StringArrays, each StringArray representing a single row of ApplicationDataUsage data
     */
    public static String[][] getApplicationDataUsageAsStringArray() throws TUException {
        if (!SdkState.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }
        Cursor DatabaseItemsCursor = getApplicationDataUsageAsCursor();
        // A failed query returns null instead of an empty array.
        if (DatabaseItemsCursor == null)
            return null;
        String[][] DatabaseItems = DatabaseUtils.cursorToArray(DatabaseItemsCursor);
        // Closed after copying, so the caller holds no open cursor.
        DatabaseItemsCursor.close();
        return DatabaseItems;
    }

    /**
     * Retrieves an array of Strings representing the names of the ApplicationDataUsage Table columns
     */
    public static String[] getApplicationDataUsageColumnHeaders() throws TUException {
        if (!SdkState.isInitialized()) {
            throw new TUException("Initialization Exception. Please initialize the SDK.");
        }
        return DatabaseUtils.getColumnNames(SdkState.getDatabase(), DatabaseTables.applicationDataUsageTable);
    }
}
