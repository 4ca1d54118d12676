package com.pritavex.nat.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

/**
 * Rows are linked to a connection record through the CID column. Column names are short codes
 * whose meanings are given in the comments on each constant.
 */
class AppDataUsageTable
{
    /**
     * Created Date
     */
    protected static final String createdDateColumn = "CD";
    /**
     * Connection ID
     */
    protected static final String connIdColumn = "CID";
    /**
     * App Name
     */
    protected static final String appNameColumn = "TA0";
    /**
     * App Package Name
     */
    protected static final String appPackageColumn = "TA1";
    /**
     * Upload Bytes
     */
    protected static final String ulBytesColumn = "TA2";
    /**
     * Download Bytes
     */
    protected static final String dlBytesColumn = "TA3";
    /**
     * Total TX Bytes
     */
    protected static final String totTxBytesColumn = "TA4";
    /**
     * Total RX Bytes
     */
    protected static final String totRxBytesColumn = "TA5";
    /**
     * Delta UpTime
     */
    protected static final String deltaUptimeColumn = "TA6";
    /**
     * Total UpTime
     */
    protected static final String totUptimeColumn = "TA7";
    /**
     * First Install Time
     */
    protected static final String firstInstallColumn = "TA8";
    /**
     * Last Update Time
     */
    protected static final String lastUpdateColumn = "TA9";
    /**
     * Row ID
     */
    protected static final String idColumn = "_id";
    /**
     * Table name constant
     */
    protected static final String tableName = DatabaseTables.applicationDataUsageTable;

    protected static final String TAG = "TNAT_DBTABLE_AppDataUsage";

    /**
     * This method builds and returns ContentValues for which will be inserted into the DB
     *
     * @param CreatedDate     This is the current time
     * @param Conn_ID         This is the connection record associated with the data usage
     * @param AppName         User Defined name of the application
     * @param AppPackName     Unique package name of the application
     * @param ULBytes         Upload byte since last update
     * @param DLBytes         Download bytes since last update
     * @param totTxBytes      Total TX bytes
     * @param totRxBytes      Total RX bytes
     * @param deltaAppUptime  Uptime since last update
     * @param totAppUptime    Total uptime
     * @param firstInstall    First installed time
     * @param lastUpdate      Last updated time
     * @return ContentValues  During the insert this is the content which will be inserted into the DB.
     */
    protected static ContentValues buildValues(long CreatedDate, int Conn_ID, String AppName, String AppPackName, long ULBytes, long DLBytes, long totTxBytes,
                                               long totRxBytes, long deltaAppUptime, long totAppUptime, long firstInstall, long lastUpdate)
    {
        // Every column except _id is set, leaving _id to SQLite. Most arguments are longs, so
        // passing ULBytes and DLBytes in the wrong order still compiles and silently swaps the
        // columns.
        ContentValues initialValues = new ContentValues();
        initialValues.put(AppDataUsageTable.createdDateColumn, CreatedDate);
        initialValues.put(AppDataUsageTable.connIdColumn, Conn_ID);
        initialValues.put(AppDataUsageTable.appNameColumn, AppName);
        initialValues.put(AppDataUsageTable.appPackageColumn, AppPackName);
        initialValues.put(AppDataUsageTable.ulBytesColumn, ULBytes);
        initialValues.put(AppDataUsageTable.dlBytesColumn, DLBytes);
        initialValues.put(AppDataUsageTable.totTxBytesColumn, totTxBytes);
        initialValues.put(AppDataUsageTable.totRxBytesColumn, totRxBytes);
        initialValues.put(AppDataUsageTable.deltaUptimeColumn, deltaAppUptime);
        initialValues.put(AppDataUsageTable.totUptimeColumn, totAppUptime);
        initialValues.put(AppDataUsageTable.firstInstallColumn, firstInstall);
        initialValues.put(AppDataUsageTable.lastUpdateColumn, lastUpdate);
        return initialValues;
    }
    /**
     * This method gets app package names and rowIDs for a given connectionId
     * @param connID      This is the connectionID which the method uses in the WHERE clause.
     */
    protected static Bundle getPackageRowIds(int connID)
    {
        //Setup our default return value
        Bundle bund = new Bundle();

        //Only bother executing if the table isn't empty
        if (!DbUtilityFunctions.isTableEmpty(tableName))
        {
            //Try to execute, log appropriate error message if failure.
            try
            {
                //Get the database object
                SQLiteDatabase db = DbUtilityFunctions.getDatabase();
                //build the query string: "Select _id, TA1 FROM <table_name> WHERE CID=<connID> ORDER BY _id DESC";
                String query = "Select " + idColumn + ", " + appPackageColumn + " FROM " + tableName + " WHERE " + connIdColumn + "=" + connID +
                        " ORDER BY " + idColumn + " DESC";
                //Run the query without selection arguments.
                Cursor result = db.rawQuery(query, new String[]{});
                //Iterate through the rows to retrieve all results matching our query.
                while (result.moveToNext())
                {
                    //Retrieve our rowID
                    int rowID = result.getInt(0);
                    String packageName = result.getString(1);
                    // Keyed by package name. Rows arrive in descending _id order, so a repeated
                    // package overwrites the earlier entry and the smallest _id wins. For example,
                    // rows 9 and 5 for the same package leave 5 in the bundle.
                    bund.putInt(packageName, rowID);
                }
                //Close the cursor when we are finished.
                result.close();
            }
            //Exception handling
            catch (Exception e)
            {
                // The exception is not logged. Rows read before the failure remain in the returned
                // bundle.
                String error = "Error retrieving a ADU records";
                ErrorLimitLogger.logWarning(TAG, error);
            }
        }

        //return the Bundle
        return bund;
    }
    /**
     * This methods updates an existing record in the application data usage table
     * @param values    The new values of the record.
     * @param rowId     The row ID of the record to update.
     * @return true if the connection table is empty and nothing was updated, false otherwise.
     */
    protected static boolean updateRecord(ContentValues values, int rowId)
    {
        //Only bother executing if the connection table isn't empty
        if (!DbUtilityFunctions.isTableEmpty(ConnectionTable.TABLE_NAME))
        {
            //Try to execute, log appropriate error message if failure.
            try
            {
                //Get the database object
                SQLiteDatabase db = DbUtilityFunctions.getDatabase();
                //Execute the update record method
                db.update(tableName, values, "_id='" + rowId + "'", null);
            }
            //Exception handling
            catch (Exception e)
            {
                // A failed update is only logged and still falls through to returning false.
                String error = "Error Executing Update of ADU record in DB";
                ErrorLimitLogger.logWarning(TAG, error);
            }
        }
        //Connection table is empty, return true
        else
        {
            // True only when the connection table, not this table, is empty and no update is
            // tried. False means an update was attempted, not that it changed a row: a failure or
            // a rowId matching nothing also returns false.
            return true;
        }
        //Update was attempted, return false
        return false;
    }
}
