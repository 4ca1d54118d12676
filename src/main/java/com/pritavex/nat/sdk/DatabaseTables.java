/*
 * Holds the SQLite database name, the table names used by the insert and retrieval code, and
 * CREATE TABLE statements built from those names. createTables runs five of these statements, each
 * in its own try block so one failure does not stop the rest, and logs only the last table that
 * failed. Bundle keys in DatabaseInsertTask reuse these column names, such as UID, C0 and TQ27.
 */
package com.pritavex.nat.sdk;

import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

/**
 * Names and SQL schemas of collection tables reside here
 */
class DatabaseTables {

    /**
     * DatabaseInsertTask passes this to DatabaseUtils.checkFileSizeLimits before each insert to
     * check this database's size.
     */
    protected final static String databaseName = "TNData";

    /**
     * The table names are not final. The schema strings below copy their values when the class is
     * initialized, so reassigning a name later changes lookups through the field but not the SQL
     * that createTables runs.
     */
    protected static String deviceTable = "Device";

    protected static String connectionTable = "Connection";

    protected static String qosTable = "QoS";

    protected static String wifiVisibilityTable = "WifiVisibility";

    protected static String callInfoTable = "CallInfo";

    protected static String applicationDataUsageTable = "ApplicationDataUsage";

    protected static String applicationPerformanceTable = "ApplicationPerformance";

    protected static String cellVisibilityTable = "CellVisibility";

    /**
     * android_metadata and sqlite_sequence are system tables. Android's SQLiteDatabase creates the
     * first, and SQLite creates the second for AUTOINCREMENT keys such as the _id columns below;
     * createTables makes neither.
     */
    protected static String androidMetadataTable = "android_metadata";

    protected static String sqliteSequenceTable = "sqlite_sequence";

    final static String TAG = "TNAT_DB_Tables";
    /**
     * Column names match the bundle keys read in the DeviceData branch of insertRecord. Every
     * column except _id is NOT NULL, so an insert that leaves any of them null is rejected by
     * SQLite.
     */
    private static String deviceTableSql = "CREATE TABLE " + deviceTable + " (_id INTEGER PRIMARY KEY autoincrement, " +
        "UID TEXT not null, D0 TEXT not null, D1 TEXT not null,D3 TEXT not null, T7 TEXT not null, T8 INTEGER not null, " +
        "T9 INTEGER not null, CD INTEGER not null, TD10 TEXT not null, TD11 INTEGER not null, TD12 INTEGER not null, " +
        "TD13 TEXT not null, TD14 TEXT not null, TD16 TEXT not null, TD17 TEXT not null, TD18 TEXT not null, TD19 INTEGER not null, TD20 INTEGER not null)";

    /**
     * Unlike the device table, C1, C3, C6, C7, C8 and C9 here accept NULL.
     */
    private static String connectionTableSql = "CREATE TABLE " + connectionTable + " (_id INTEGER PRIMARY KEY autoincrement, " +
        "C0 INTEGER not null, C1 INTEGER,C3 STRING, " +
        "C4 INTEGER not null, C5 INTEGER not null, C6 INTEGER, " +
        "C7 INTEGER, C8 TEXT, C9 TEXT, T11 INTEGER not null, " +
        "T12 INTEGER not null, TC15 INTEGER not null, TC16 INTEGER not null, " +
        "TC17 INTEGER not null, TC18 INTEGER not null, TC19 INTEGER not null, " +
        "TC20 INTEGER not null, TC21 INTEGER not null)";

    /**
     * CID receives the Conn_ID value read in the QoSData branch. It has no foreign-key constraint,
     * so the database does not check it against the Connection table.
     */
    private static String qosTableSql = "CREATE TABLE " + qosTable + " (_id INTEGER PRIMARY KEY autoincrement, " +
        "CID INTEGER not null, Q0 INTEGER not null, Q1 DOUBLE not null,Q2 DOUBLE not null, " +
        "Q3 TEXT not null, Q4 DOUBLE not null, Q5 INTEGER not null, Q6 TEXT not null, " +
        "T1 TEXT not null, T2 TEXT not null, T3 INTEGER not null, T4 INTEGER not null, " +
        "T5 INTEGER not null, T6 INTEGER not null, T10 TEXT not null, " +
        "CD INTEGER not null, TQ11 TEXT not null, TQ13 INTEGER not null, " +
        "TQ14 DOUBLE not null,TQ15 DOUBLE not null, TQ16 INTEGER not null, " +
        "TQ17 INTEGER not null, TQ18 INTEGER not null, TQ19 INTEGER not null, " +
        "TQ20 INTEGER not null, TQ21 INTEGER not null, TQ22 INTEGER not null, " +
        "TQ23 INTEGER not null, TQ24 INTEGER not null, TQ25 INTEGER not null, " +
        "TQ26 INTEGER not null, TQ27 INTEGER not null, TQ28 INTEGER not null, " +
        "TQ29 TEXT not null, TQ30 TEXT not null, TQ31 TEXT not null)";

    /**
     * These column names are not bundle keys; the WiFi branch passes the whole bundle to
     * InsertDataHelper.insertWifiScanData.
     */
    private static String wifiVisibilityTableSql = "CREATE TABLE " + wifiVisibilityTable + " (_id INTEGER PRIMARY KEY autoincrement, " +
        "TIMESTAMP INTEGER not null, " +
        "BSSID TEXT not null, SSID TEXT not null, " +
        "RSSI INTEGER not null, FREQUENCY INTEGER not null, " +
        "LOCATION TEXT not null, CAPABILITIES TEXT not null)";

    private static String applicationDataUsageTableSql = "CREATE TABLE "+ applicationDataUsageTable + "(_id INTEGER PRIMARY KEY autoincrement, " +
        "CD INTEGER not null, " +
        "CID INTEGER not null, " +
        "TA0 TEXT not null, " +
        "TA1 TEXT not null, " +
        "TA2 INTEGER not null, " +
        "TA3 INTEGER not null, " +
        "TA4 INTEGER not null, " +
        "TA5 INTEGER not null, " +
        "TA6 INTEGER not null, " +
        "TA7 INTEGER not null, " +
        "TA8 INTEGER not null, " +
        "TA9 INTEGER not null)";

    /**
     * Same text as the IN_PASSIVE_MODE key read in the QoS and application usage branches; no
     * table here has a column of that name.
     */
    protected final static String inPassiveModeKey = "IN_PASSIVE_MODE";

    /**
     * Creates new SQLite database tables with schemas above
     * and logs the last table that failed to be created
     */
    protected static void createTables(SQLiteDatabase db) {
        ErrorLimitLogger.logInfo(TAG, "Creating new database tables");
        // Each catch overwrites these two, so only the last failure survives. Example: if the
        // connection and device statements both fail, only the device table is logged.
        String errorTable = null;
        StackTraceElement[] stack = null;
        try {
            // CREATE TABLE has no IF NOT EXISTS, so running this against an existing table throws,
            // and the exception is caught and logged like any other failure.
            db.execSQL(wifiVisibilityTableSql);
        } catch (Exception e) {
            errorTable = wifiVisibilityTable;
            stack = e.getStackTrace();
        }
        try {
            db.execSQL(connectionTableSql);
        } catch (Exception e) {
            errorTable = connectionTable;
            stack = e.getStackTrace();
        }
        try {
            db.execSQL(qosTableSql);
        } catch (Exception e) {
            errorTable = qosTable;
            stack = e.getStackTrace();
        }
        try {
            db.execSQL(deviceTableSql);
        } catch (Exception e) {
            errorTable = deviceTable;
            stack = e.getStackTrace();
        }
        try {
            db.execSQL(applicationDataUsageTableSql);
        } catch (Exception e) {
            errorTable = applicationDataUsageTable;
            stack = e.getStackTrace();
        }

        if (errorTable != null) {
            String error = "Error Creating table: " + errorTable;
            ErrorLimitLogger.logErrorWithStackTrace(TAG, error, Arrays.toString(stack));
        }
    }

}
