package com.pritavex.nat.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.pritavex.utilities.TUDBUtilityFunctions;
import com.pritavex.utilities.TUException;

/**
 * Interfaces with the connection table
 * 
 * 
 */
class TNAT_DBTABLE_Connection {

	// ////////////////////////////////////////
	// CONNECTION TABLE COLUMNS //
	// ////////////////////////////////////////

	protected static final String CONNECTION_TYPE = "C0";
	protected static final String TECHNOLOGY = "C1";

	protected static final String CONNECTION_OPTION = "C2";

	protected static final String SERVICE_PROVIDER = "C3";
	protected static final String SCTS = "C4";
	protected static final String ECTS = "C5";
	protected static final String CID = "C6";
	protected static final String LAC = "C7";
	protected static final String BSSID = "C8";
	protected static final String SSID = "C9";

	protected static final String HESSID = "C10";

	protected static final String DHCP_RESPONSE = "T11";
	protected static final String AUTH_TIME = "T12";

	protected static final String MCC = "TC15";
	protected static final String MNC = "TC16";

	protected static final String TIMEZONE = "TC17";

	protected static final String PCI = "TC18";

	protected static final String TAG = "TNAT_DBTABLE_Connection";

	protected static final String FROM_START = "FROM_START";

	// ////////////////////////////////////////
	// MEMBER VARIABLES //
	// ////////////////////////////////////////
	protected static final String DATABASE_TABLE = TNAT_DB_Tables.DATABASE_TABLE_CONNECTION;

	// Key for latest connection information in DB (_ID)
	protected static final String KEY_ROWID = "_id";

	// ////////////////////////////////////////
	// CONSTRUCTORS //
	// ////////////////////////////////////////

	// Empty constructor
	TNAT_DBTABLE_Connection() {

	}

	// ////////////////////////////////////////
	// METHODS //
	// ////////////////////////////////////////
	/**
	 * Prepares connection-related information for insertion to the database.
	 * 
	 * @param Connection_Type
	 * @param Tech
	 * @param Conn_opts
	 * @param SP
	 * @param scts
	 * @param ects
	 * @param cid
	 * @param lac
	 * @param bssid
	 * @param ssid
	 * @param hessid
	 * @param dHCPResponse
	 * @param authenticationTime
	 * @param mcc
	 * @param mnc
	 * @param tzone
	 * @param pci
	 * @return {@link ContentValues} object for DB insertion.
	 */
	protected static ContentValues createContentValues(int Connection_Type, int Tech, int Conn_opts, String SP, long scts, long ects, int cid, int lac,
			String bssid, String ssid, String hessid, long dHCPResponse, long authenticationTime, int mcc, int mnc, int tzone, int pci) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(CONNECTION_TYPE, Connection_Type);
		initialValues.put(TECHNOLOGY, Tech);
		initialValues.put(CONNECTION_OPTION, Conn_opts);
		initialValues.put(SERVICE_PROVIDER, SP);
		initialValues.put(SCTS, scts);
		initialValues.put(ECTS, ects);
		initialValues.put(CID, cid);
		initialValues.put(LAC, lac);
		initialValues.put(BSSID, bssid);
		initialValues.put(SSID, ssid);
		initialValues.put(HESSID, hessid);
		initialValues.put(DHCP_RESPONSE, dHCPResponse);
		initialValues.put(AUTH_TIME, authenticationTime);
		initialValues.put(MCC, mcc);
		initialValues.put(MNC, mnc);
		initialValues.put(TIMEZONE, tzone);
		initialValues.put(PCI, pci);
		return initialValues;
	}

	/**
	 * Updates the timestamp for when the connection ends
	 * 
	 * @param time
	 *            : Time stamp for when the connection ended
	 * @return Returns the ID of the last connection record, or an error code
	 *         if the update failed.
	 */
	protected static int updateECTS(long time) {
		// The last row id is looked up and updated while holding insertLock. That way a row
		// inserted under the same lock cannot slip in between, so the end timestamp always lands
		// on the row that was last at lookup time.
		synchronized (TNAT_DB_InsertDataHelper.insertLock) {
			// This value is returned unchanged when the table is empty.
			int lastConnID = TUException.getDefaultErrorCode();
			if (!TNAT_DB_UtilityFunctions.isTableEmpty(DATABASE_TABLE)) {

				try {
					SQLiteDatabase db = TNAT_DB_UtilityFunctions.checkDBInitialized();
					lastConnID = TUDBUtilityFunctions.getLastRecordPkey(db, DATABASE_TABLE);
					// A primary key of 0 is treated as no record and returned without updating
					// anything.
					if (lastConnID == 0) {
						return lastConnID;
					}

					ContentValues values = new ContentValues();

					values.put(ECTS, time);

					db.update(DATABASE_TABLE, values, KEY_ROWID + "='" + lastConnID + "'", null);

					return lastConnID;
				} catch (Exception e) {
					String error = "Error Executing Update End Connect Timestamp";
					TNAT_SDK_Logger.e(TAG, error, e);
					// A failure returns TNAT_SDK's default error code, while the empty-table path
					// returns TUException's.
					return TNAT_SDK.getDefaultErrorCode();
				}
			} else
			{
				return lastConnID;
			}
		}

	}

	/**
	 * Method to get the start of connection timestamp from the database.
	 * 
	 * @return Long representing the timestamp of the start of connection.
	 */
	protected static long getStartOfConnectionTimestamp() {

		long connection = TUException.getDefaultErrorCode();
		if (!TNAT_DB_UtilityFunctions.isTableEmpty(DATABASE_TABLE)) {

			try {

				SQLiteDatabase db = TNAT_DB_UtilityFunctions.checkDBInitialized();

				// The literals C4 and _id match SCTS and KEY_ROWID. Renaming those constants will
				// not update this query.
				Cursor result = db.rawQuery("Select C4 FROM " + DATABASE_TABLE + " ORDER BY _id DESC LIMIT 1", new String[] {});

				result.moveToFirst();
				String conTS = result.getString(0);

				result.close();
				// A null SCTS leaves the default error code. A non-numeric value throws
				// NumberFormatException, which is caught and also gives the error code.
				if (conTS != null) {
					connection = Long.parseLong(conTS);
				}

			} catch (Exception e) {
				String error = "Error retrieving the start of Connection timestamp";
				TNAT_SDK_Logger.e(TAG, error, e);
				connection = TUException.getDefaultErrorCode();
			}

		}

		return connection;

	}

	/**
	 * Method that queries the connection table in the database to retrieve the
	 * timestamp values. This method expects an integer input that represents
	 * the record in the database table.
	 * 
	 * @param connID
	 *            Integer representing record in the table
	 * @param column
	 *            String representing column to query
	 * @return Long value representing timestamp in database table. Returns
	 *         {@link TUException#getDefaultErrorCode()} if unable to find record.
	 */
	protected static long getTimestampOfRequestedConnection(int connID, String column) {

		long connection = TUException.getDefaultErrorCode();
		if (!TNAT_DB_UtilityFunctions.isTableEmpty(DATABASE_TABLE)) {

			try {

				SQLiteDatabase db = TNAT_DB_UtilityFunctions.checkDBInitialized();

				// column is concatenated straight into the SQL, so it must be a column name of
				// this table such as SCTS or ECTS.
				Cursor result = db.rawQuery("Select " + column + " FROM " + DATABASE_TABLE + " WHERE " + KEY_ROWID + "=" + connID + " LIMIT 1",
						new String[] {});

				boolean hasStuff = result.moveToFirst();

				if (hasStuff) {
					String conTS = result.getString(0);

					result.close();
					if (conTS != null) {
						connection = Long.parseLong(conTS);
					}
				} else {
					// If no row has this id, the default error code is returned.
					result.close();
					return connection;
				}

			} catch (Exception e) {
				String error = "Error retrieving the start of Connection timestamp";
				TNAT_SDK_Logger.e(TAG, error, e);
				connection = TUException.getDefaultErrorCode();
			}

		}

		return connection;

	}

	/**
	 * Returns the record of the last connection made from the table.
	 * 
	 * @return ID of the last record in the connection table
	 */
	protected synchronized static int getLastConnectionID() {

		// This method returns -1, not the default error code, when the table is empty or the
		// lookup fails. It also takes the database from TNAT_INTERNAL_Globals directly and locks
		// on the class, not on insertLock.
		int connection = -1;

		if (!TNAT_DB_UtilityFunctions.isTableEmpty(DATABASE_TABLE)) {

			try {

				connection = TUDBUtilityFunctions.getLastRecordPkey(TNAT_INTERNAL_Globals.getDbInstance(), DATABASE_TABLE);

			} catch (Exception e) {
				String error = "Error retrieving a Connection ID";
				TNAT_SDK_Logger.e(TAG, error, e);
				connection = -1;
			}

		}
		return connection;
	}

	/**
	 * Retrieves the information from the last record of a connection in
	 * database and returns as a {@link Bundle}.
	 * 
	 * @return {@link Bundle} containing information from database for the last
	 *         record of connection information.
	 */
	protected synchronized static Bundle getLastConnectionInformation() {
		Bundle bund = new Bundle();
		if (!TNAT_DB_UtilityFunctions.isTableEmpty(DATABASE_TABLE)) {
			try {
				SQLiteDatabase db = TNAT_DB_UtilityFunctions.checkDBInitialized();

				Cursor result = db.rawQuery("Select " + CID + ", " + BSSID + " FROM " + DATABASE_TABLE + " ORDER BY " + KEY_ROWID + " DESC LIMIT 1",
						new String[] {});

				result.moveToFirst();
				// These locals shadow the column-name constants inside this block. CID is read
				// back as a string.
				String CID = result.getString(0);
				String BSSID = result.getString(1);
				bund.putString("BSSID", BSSID);
				bund.putString("CID", CID);
				// SUCCESS is true only when both columns were read. An empty table or an error
				// sets it to false.
				bund.putBoolean("SUCCESS", true);
				result.close();
			} catch (Exception e) {
				String error = "Error retrieving a last connection information";
				TNAT_SDK_Logger.e(TAG, error, e);
				bund.putBoolean("SUCCESS", false);
			}

		} else {
			bund.putBoolean("SUCCESS", false);
		}
		return bund;
	}

	/**
	 * Retrieves the start and end of connection information from the last
	 * connection information record in the database and returns as a
	 * {@link Bundle}.
	 * 
	 * @return {@link Bundle} containing the start of connection and end of
	 *         connection information.
	 */
	protected synchronized static Bundle getLastConnectionTimeInformation() {
		Bundle bund = new Bundle();

		if (!TNAT_DB_UtilityFunctions.isTableEmpty(DATABASE_TABLE)) {

			try {
				SQLiteDatabase db = TNAT_DB_UtilityFunctions.checkDBInitialized();

				Cursor result = db.rawQuery("Select " + SCTS + ", " + ECTS + " FROM " + DATABASE_TABLE + " ORDER BY " + KEY_ROWID + " DESC LIMIT 1",
						new String[] {});

				result.moveToFirst();

				String SCTS = result.getString(0);
				String ECTS = result.getString(1);
				result.close();

				// If either column is null or not numeric, parseLong throws. The bundle then has
				// ERROR true and SUCCESS false, and neither timestamp is set.
				long scts = Long.parseLong(SCTS);
				long ects = Long.parseLong(ECTS);

				bund.putLong("SCTS", scts);
				bund.putLong("ECTS", ects);
				bund.putBoolean("ERROR", false);
				bund.putBoolean("SUCCESS", true);
			} catch (Exception e) {
				String error = "Error retrieving a last connection information";
				TNAT_SDK_Logger.e(TAG, error, e);
				bund.putBoolean("ERROR", true);
				bund.putBoolean("SUCCESS", false);
			}

		} else {
			// ERROR false with SUCCESS false means the table was empty, not that the read failed.
			bund.putBoolean("ERROR", false);
			bund.putBoolean("SUCCESS", false);
		}
		return bund;
	}

}
