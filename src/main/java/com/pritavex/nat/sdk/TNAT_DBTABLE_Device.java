package com.pritavex.nat.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pritavex.utilities.TUDBUtilityFunctions;
import com.pritavex.utilities.TUException;

/**
 * Interfaces with the devices table
 * 
 * 
 */
class TNAT_DBTABLE_Device {
	// ////////////////////////////////////////
	// DEVICE TABLE COLUMNS //
	// ////////////////////////////////////////
	protected static final String UNIQUE_ID = "UID";
	protected static final String DEV_MANU = "D0";
	protected static final String DEV_MOD = "D1";
	protected static final String MAC = "D2";
	protected static final String OS_NAME = "D3";
	protected static final String APP_VERS = "T7";
	protected static final String DB_VERS = "T8";
	protected static final String UL_TS = "T9";
	protected static final String CDTS = "CD";
	protected static final String DEV_SCREEN_RES = "TD10";
	protected static final String TOTAL_DEV_MEM = "TD11";
	protected static final String TOTAL_DISK_STORAGE = "TD12";
	protected static final String APP_PACK_NAME = "TD13";
	protected static final String APP_BUILD_VRS = "TD14";
	protected static final String DEV_LANG = "TD16";

	protected static final String TAG = "TNAT_DBTABLE_Device";

	// ////////////////////////////////////////
	// MEMBER VARIABLES //
	// ////////////////////////////////////////

	protected static final String DATABASE_TABLE = TNAT_DB_Tables.DATABASE_TABLE_DEVICE;

	// Key for latest device information in DB (_ID)
	protected static final String KEY_ROWID = "_id";

	// ////////////////////////////////////////
	// CONSTRUCTOR //
	// ////////////////////////////////////////

	// Empty constructor
	TNAT_DBTABLE_Device() {
	}

	// ////////////////////////////////////////
	// METHODS //
	// ////////////////////////////////////////

	/**
	 * Prepares device information for insertion to the database.
	 * 
	 * @param id
	 * @param dev_man
	 * @param dev_mod
	 * @param mac
	 * @param os
	 * @param App_v
	 * @param DB_v
	 * @param ults
	 * @param cdts
	 * @param devScrRes
	 * @param totDevMem
	 * @param totDevStorage
	 * @param packName
	 * @param buildVrs
	 * @param devLang
	 * @return {@link ContentValues} object for database insertion.
	 */
	protected static ContentValues createContentValues(String id, String dev_man, String dev_mod, String mac, String os, String App_v, int DB_v,
			long ults, long cdts, String devScrRes, long totDevMem, long totDevStorage, String packName, String buildVrs, String devLang) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(UNIQUE_ID, id);
		initialValues.put(DEV_MANU, dev_man);
		initialValues.put(DEV_MOD, dev_mod);
		initialValues.put(MAC, mac);
		initialValues.put(OS_NAME, os);
		initialValues.put(APP_VERS, App_v);
		initialValues.put(DB_VERS, DB_v);
		initialValues.put(UL_TS, ults);
		initialValues.put(CDTS, cdts);
		initialValues.put(DEV_SCREEN_RES, devScrRes);
		initialValues.put(TOTAL_DEV_MEM, totDevMem);
		initialValues.put(TOTAL_DISK_STORAGE, totDevStorage);
		initialValues.put(APP_PACK_NAME, packName);
		initialValues.put(APP_BUILD_VRS, buildVrs);
		initialValues.put(DEV_LANG, devLang);
		return initialValues;
	}

	/**
	 * Updates the timestamp for when the device info was last uploaded
	 * 
	 * @param time
	 *            Timestamp value indicating when the most recent upload was
	 *            completed
	 * @return True if success, false if fail
	 */
	protected static boolean updateULTS(long time) {

		try {
			SQLiteDatabase db = TNAT_DB_UtilityFunctions.checkDBInitialized();

			// The table is not checked for emptiness here. A last key of 0 is taken as no row, and
			// the method returns true without updating.
			int lastConnID = TUDBUtilityFunctions.getLastRecordPkey(db, DATABASE_TABLE);
			if (lastConnID == 0) {
				return true;
			}

			ContentValues values = new ContentValues();

			values.put(UL_TS, time);

			db.update(DATABASE_TABLE, values, KEY_ROWID + "='" + lastConnID + "'", null);

			// This returns true whatever number of rows the update matched.
			return true;
		} catch (Exception e) {
			String error = "Error updating the Upload timestamp";
			TNAT_SDK_Logger.e(TAG, error, e);
			return false;
		}

	}

	/**
	 * Queries the device info table in the database to retrieve and return the
	 * device ID.
	 * 
	 * @return {@link String} representing the device ID.
	 */
	protected static String getDeviceIDFromDB() {
		// This default is the error code as a string. It is returned when the table is empty, no
		// row is found, or the query fails.
		String devID = String.valueOf(TUException.getDefaultErrorCode());

		if (!TNAT_DB_UtilityFunctions.isTableEmpty(DATABASE_TABLE)) {

			try {

				SQLiteDatabase db = TNAT_DB_UtilityFunctions.checkDBInitialized();

				// The device ID is read from the oldest row (lowest _id), not the newest.
				Cursor result = db.rawQuery("Select " + UNIQUE_ID + " FROM " + DATABASE_TABLE + " ORDER BY " + KEY_ROWID + " ASC LIMIT 1",
						new String[] {});

				if (result.getCount() != 0) {
					result.moveToFirst();
					// A null column value makes this method return null.
					devID = result.getString(0);
				}
				result.close();
			} catch (Exception e) {
				String error = "Error retrieving a device ID";
				TNAT_SDK_Logger.e(TAG, error, e);
			}

		}
		return devID;
	}

	/**
	 * Method that updates the device ID in the first record of the database
	 * table.
	 * 
	 * @param devID
	 *            String representing the device ID.
	 * @return True if the update is successful. False if in any case, the
	 *         update fails.
	 */
	protected static boolean updateDeviceID(String devID) {
		if (!TNAT_DB_UtilityFunctions.isTableEmpty(DATABASE_TABLE)) {

			try {
				SQLiteDatabase db = TNAT_DB_UtilityFunctions.checkDBInitialized();

				ContentValues newVals = new ContentValues();
				newVals.put(UNIQUE_ID, devID);

				// Only the row with _id 1 is updated. If that row no longer exists, zero rows
				// change and the method returns false.
				int passFail = db.update(DATABASE_TABLE, newVals, KEY_ROWID + "='1'", new String[] {});

				// update returns the number of rows changed, and anything other than exactly one
				// counts as failure.
				if (passFail != 1) {
					return false;
				} else {
					// The value is read back from the lowest _id row. A null or a different value
					// means the stored ID is not the one passed in.
					String testThisWorked = getDeviceIDFromDB();
					if ((testThisWorked == null) || !testThisWorked.equals(devID)) {
						return false;
					} else {
						return true;
					}
				}
			} catch (Exception e) {
				String error = "Error updating the Upload timestamp";
				TNAT_SDK_Logger.e(TAG, error, e);
				return false;
			}

		} else {
			// An empty table returns true even though nothing was stored.
			return true;
		}
	}

}
