package com.pritavex.nat.sdk;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.pritavex.utilities.DatabaseUtils;

/**
 * DbUtilityFunctions handles operations that work with the SDK database.
 */
class DbUtilityFunctions {
	
	private static final String TAG = "TNAT_DB_UtilityFunctions";
	
	/**
	 * Lazily creates the helper and the writable database in SdkState. Any exception is logged and
	 * swallowed, so the database can still be null after this returns.
	 */
	protected static void initializeDatabases() {
		try {
			ErrorLimitLogger.logInfo(TAG, "  initialize databases ");
			if (SdkState.getDbHelper() == null) {
				// create the helper if it has not been set yet
				SdkState.setDbHelper(TNAT_DB_Helper.getInstance(SdkState.getContext()));
			}
			// getWritableDatabase opens or creates the database file and can throw; that case
			// lands in the catch below.
			SdkState.setDatabase(SdkState.getDbHelper().getWritableDatabase());
			
		} catch (Exception e) {
			String error = "Error initializing databases";
			ErrorLimitLogger.logErrorWithThrowable(TAG, error, e);
		}
	}
	
	/**
	 * Grabs the database
	 */
	protected static SQLiteDatabase getDatabase() {
		return SdkState.getDatabase();
	}
	
	/**
	 * Ends the last connection at the given timestamp when it is still open.
	 * @param unixTS timestamp to store
	 * @return rowId, or -1 if the last connection is not open
	 */
	protected static int endOpenConnection(long unixTS)  {
		if (!isLastConnectionOpen()) {
			return -1;
		}
		return ConnectionTable.updateEndTimestamp(unixTS);
	}

	/**
	 * Check to see if the last connection is still open
	 * @return true if both timestamps could be read and the end timestamp is 0, false otherwise
	 */
	protected static boolean isLastConnectionOpen() {
		Bundle bund = ConnectionTable.getLastConnectionTimes();
		boolean success = bund.getBoolean("SUCCESS");
		if (!success) {
			// the timestamps could not be read, so treat the last connection as not open
			return false;
		}
		// -1 is the default for a missing key, so an absent SCTS or ECTS reads as not open. A
		// stored ECTS of exactly 0 is the only case that returns true.
		long SCTS = bund.getLong("SCTS", -1);
		long ECTS = bund.getLong("ECTS", -1);
		if (SCTS == -1 || ECTS == -1) {
			return false;
		} else if (ECTS == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Passes the timestamp on to the device table.
	 * @param unixTS timestamp to store
	 * @return status
	 */
	protected static boolean updateDeviceUploadTimestamp(long unixTS) {
		return DeviceTable.updateUploadTimestamp(unixTS);
	}
	
	/**
	 * Check to see if this table is empty or not
	 * @param TableName table to check
	 * @return true if empty, false if has entries
	 */
	protected static boolean isTableEmpty(String TableName) {
		// Any count at or below zero counts as empty, so a negative count also returns true.
		int count = DatabaseUtils.getRowCount(SdkState.getDatabase(), TableName);
		if(count <= 0){
			return true;
		}
		return false;
	}
	
	protected static boolean deleteLastRow(String TableName, String tablePkey) {
		// Passes on the result of deleteLastRow; calling this removes a row.
		return DatabaseUtils.deleteLastRow(SdkState.getDatabase(), TableName, tablePkey);
	}
	
	/**
	 * Checks whether the connection table has no rows.
	 * @return true if empty, false if not
	 */
	protected static boolean isConnectionTableEmpty() {
		int connection = DatabaseUtils.getRowCount(SdkState.getDatabase(), DatabaseTables.connectionTable);
		if(connection <= 0){
			return true;
		}
		return false;
	}
	
	/*
	 * Drops all tables and creates them again on a freshly opened database.
	 */
	protected static void resetDatabases(){
		// Clearing both first makes the next getDatabase() call build a new helper and reopen the
		// database. The drop and create below then run on that fresh handle, so they need that
		// reopen to succeed.
		SdkState.setDbHelper(null);
		SdkState.setDatabase(null);
		DbUtilityFunctions.dropAllTables(SdkState.getDatabase());
		DatabaseTables.createTables(SdkState.getDatabase());
	}
	
	protected static void dropAllTables(SQLiteDatabase db){
		// IF EXISTS lets this run on a database where some of these tables were never created.
		db.execSQL("DROP TABLE IF EXISTS  " + DatabaseTables.callInfoTable);
		db.execSQL("DROP TABLE IF EXISTS  " + DatabaseTables.connectionTable);
		db.execSQL("DROP TABLE IF EXISTS  " + DatabaseTables.deviceTable);
		db.execSQL("DROP TABLE IF EXISTS  " + DatabaseTables.qosTable);
		db.execSQL("DROP TABLE IF EXISTS  " + DatabaseTables.wifiVisibilityTable);
		db.execSQL("DROP TABLE IF EXISTS  " + DatabaseTables.applicationDataUsageTable);
		db.execSQL("DROP TABLE IF EXISTS  " + DatabaseTables.cellVisibilityTable);
		db.execSQL("DROP TABLE IF EXISTS  " + DatabaseTables.applicationPerformanceTable);
		ErrorLimitLogger.logInfo(TAG, "Hard Updating Old Tables.");
	}
}
