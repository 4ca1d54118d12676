/*
 * Reads and writes rows of the per-app data usage table through the shared database helpers.
 * createContentValues maps one app's byte counts, uptimes and install and update times onto the
 * table's column keys for an insert or update. getLatestADU maps each package name seen under a
 * connection id to a row id, and updateADUrecord writes a prepared set of values into one row
 * chosen by that id.
 */
package com.pritavex.nat.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

/**
 * Class provides methods to interface with the application data usage table
 * which stores per app data usage information.
 * 
 * 
 */
class TNAT_DBTABLE_AppDataUsage {
	// ////////////////////////////////////////
	// Application DataUsage table COLUMNS //
	// ////////////////////////////////////////

	protected static final String CD = "CD";
	protected static final String CID = "CID";
	protected static final String APP_NAME = "TA0";
	protected static final String APP_PACK_NAME = "TA1";

	protected static final String UL_BYTES = "TA2";

	protected static final String DL_BYTES = "TA3";

	protected static final String TOT_TX_BYTES = "TA4";

	protected static final String TOT_RX_BYTES = "TA5";

	protected static final String DELTA_APP_UPTIME = "TA6";

	protected static final String TOT_APP_UPTIME = "TA7";

	protected static final String FIRST_INST_TIME = "TA8";

	protected static final String LAST_UPDATE_TIME = "TA9";

	protected static final String KEY_ROWID = "_id";

	// ////////////////////////////////////////
	// MEMBER VARIABLES //
	// ////////////////////////////////////////
	protected static final String DATABASE_TABLE = TNAT_DB_Tables.DATABASE_TABLE_APPLICATIONDATAUSAGE;

	protected static final String TAG = "TNAT_DBTABLE_AppDataUsage";

	// ////////////////////////////////////////
	// CONSTRUCTOR //
	// ////////////////////////////////////////

	TNAT_DBTABLE_AppDataUsage() {
		// EMPTY CONSTRUCTOR
	}

	// ////////////////////////////////////////
	// METHODS //
	// ////////////////////////////////////////
	protected static ContentValues createContentValues(long CreatedDate, int Conn_ID, String AppName, String AppPackName, long ULBytes, long DLBytes,
			long totTxBytes, long totRxBytes, long deltaAppUptime, long totAppUptime, long firstInstall, long lastUpdate) {

		// Each argument goes under the column constant declared above, so the keys stay in step
		// with the table's column names.
		ContentValues initialValues = new ContentValues();
		initialValues.put(CD, CreatedDate);
		initialValues.put(CID, Conn_ID);
		initialValues.put(APP_NAME, AppName);
		initialValues.put(APP_PACK_NAME, AppPackName);
		initialValues.put(UL_BYTES, ULBytes);
		initialValues.put(DL_BYTES, DLBytes);
		initialValues.put(TOT_TX_BYTES, totTxBytes);
		initialValues.put(TOT_RX_BYTES, totRxBytes);
		initialValues.put(DELTA_APP_UPTIME, deltaAppUptime);
		initialValues.put(TOT_APP_UPTIME, totAppUptime);
		initialValues.put(FIRST_INST_TIME, firstInstall);
		initialValues.put(LAST_UPDATE_TIME, lastUpdate);

		return initialValues;
	}

	protected static Bundle getLatestADU(int connID) {
		Bundle bund = new Bundle();
		// An empty table skips the query, so the caller gets an empty Bundle rather than an error.
		if (!TNAT_DB_UtilityFunctions.isTableEmpty(DATABASE_TABLE)) {
			try {
				SQLiteDatabase db = TNAT_DB_UtilityFunctions.checkDBInitialized();

				// Rows come newest first, and putInt replaces any earlier entry for the same
				// package. If a package appears in rows 9 and 4, the Bundle ends up holding 4.
				Cursor result = db.rawQuery("Select " + KEY_ROWID + ", " + APP_PACK_NAME + " FROM " + DATABASE_TABLE + " WHERE " + CID + "="
						+ connID + " ORDER BY " + KEY_ROWID + " DESC", new String[] {});
				int rowID;
				String packageName;
				while (result.moveToNext()) {
					rowID = result.getInt(0);
					packageName = result.getString(1);
					bund.putInt(packageName, rowID);
				}
				result.close();
			} catch (Exception e) {
				String error = "Error retrieving a ADU records";
				TNAT_SDK_Logger.e(TAG, error, e);
			}
		}
		return bund;
	}

	protected static boolean updateADUrecord(ContentValues values, int rowID) {
		// The emptiness check here is on the connection table, not on the data usage table.
		if (!TNAT_DB_UtilityFunctions.isTableEmpty(TNAT_DBTABLE_Connection.DATABASE_TABLE)) {

			try {
				SQLiteDatabase db = TNAT_DB_UtilityFunctions.checkDBInitialized();

				// The row count that update returns is not checked, so a row id that matches no
				// row leaves the table unchanged.
				db.update(DATABASE_TABLE, values, KEY_ROWID + "='" + rowID + "'", null);

				// The method returns false whether the update runs or throws. It returns true only
				// when the connection table has no rows.
				return false;

			} catch (Exception e) {
				String error = "Error Executing Update of ADU record in DB";
				TNAT_SDK_Logger.e(TAG, error, e);
				return false;
			}

		} else
			return true;
	}

}
