package com.pritavex.nat.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pritavex.utilities.DatabaseUtils;
import com.pritavex.utilities.TUException;

/**
 * Class used for writing device table information.
 * 
 * 
 */
class DeviceTable {
    
    /** column name for the device ID */
    protected static final String DEVICE_ID_COLUMN         = "UID";
    /** column name for the device manufacturer */
    protected static final String MANUFACTURER_COLUMN         = "D0";
    /** column name for the device model */
    protected static final String MODEL_COLUMN               = "D1";
    /** column name for the operating system */
    protected static final String OS_COLUMN                  = "D3";
    /** column name for the application version */
    protected static final String APP_VERSION_COLUMN               = "T7";
    /** column name for the measurement database version */
    protected static final String DB_VERSION_COLUMN               = "T8";
    /** column name for the upload timestamp */
    protected static final String UPLOAD_TIMESTAMP_COLUMN               = "T9";
    /** column name for the create timestamp */
    protected static final String CREATE_TIMESTAMP_COLUMN               = "CD";
    /** column name for the device screen resolution */
    protected static final String SCREEN_RESOLUTION_COLUMN               = "TD10";
    /** column name for the total device memory */
    protected static final String TOTAL_MEMORY_COLUMN               = "TD11";
    /** column name for the total device storage */
    protected static final String TOTAL_STORAGE_COLUMN               = "TD12";
    /** column name for the package name */
    protected static final String PACKAGE_NAME_COLUMN               = "TD13";
    /** column name for the build version */
    protected static final String BUILD_VERSION_COLUMN               = "TD14";
    /** column name for the language */
    protected static final String LANGUAGE_COLUMN               = "TD16";
    /** column name for the country locale column */
    protected static final String COUNTRY_LOCALE_COLUMN               = "TD17";
    /** column name for the sim provider name */
    protected static final String SIM_PROVIDER_COLUMN                 = "TD18";
    /** column name for the MCC */
    protected static final String DEVICE_MCC_COLUMN   = "TD19";
    /** column name for the MNC */
    protected static final String DEVICE_MNC_COLUMN   = "TD20";
    /** the tag displayed in the logs */
    protected static final String TAG                = "TNAT_DBTABLE_Device";
    /** the table name */
    protected static final String TABLE_NAME      = DatabaseTables.deviceTable;
    /** column name for the ID */
    protected static final String ID_COLUMN       = "_id";
    
    
    /**
     * Method for building device test values.
     * @param id the device ID
     * @param dev_man the device manufacturer
     * @param dev_mod the device model
     * @param os the operating system
     * @param App_v the application version
     * @param DB_v the database version
     * @param ults the upload timestamp
     * @param cdts the create timestamp
     * @param devScrRes the screen resolution
     * @param totDevMem the total memory
     * @param totDevStorage the total storage
     * @param packName the package name
     * @param buildVrs the build version
     * @param devLang the language
     * @param countryLocale the country locale
     * @param simSP the sim service provider
     * @param mcc the MCC
     * @param mnc the MNC
     */
    protected static ContentValues buildDeviceValues(String id,
                                                     String dev_man,
                                                     String dev_mod,
                                                     String os,
                                                     String App_v,
                                                     int DB_v,
                                                     long ults,
                                                     long cdts,
                                                     String devScrRes, 
                                                     long totDevMem,
                                                     long totDevStorage,
                                                     String packName,
                                                     String buildVrs,
                                                     String devLang,
                                                     String countryLocale,
                                                     String simSP,
                                                     int mcc,
                                                     int mnc){
        // Each argument goes into the column named by its constant, with no checking; null strings
        // are stored as SQL NULL. Memory and storage totals and both timestamps keep their long
        // values.
        ContentValues initialValues = new ContentValues();
        initialValues.put(DEVICE_ID_COLUMN, id);
        initialValues.put(MANUFACTURER_COLUMN, dev_man);
        initialValues.put(MODEL_COLUMN, dev_mod);
        initialValues.put(OS_COLUMN, os);
        initialValues.put(APP_VERSION_COLUMN, App_v);
        initialValues.put(DB_VERSION_COLUMN, DB_v);
        initialValues.put(UPLOAD_TIMESTAMP_COLUMN, ults);
        initialValues.put(CREATE_TIMESTAMP_COLUMN, cdts);
        initialValues.put(SCREEN_RESOLUTION_COLUMN,devScrRes);
        initialValues.put(TOTAL_MEMORY_COLUMN, totDevMem);
        initialValues.put(TOTAL_STORAGE_COLUMN, totDevStorage);
        initialValues.put(PACKAGE_NAME_COLUMN, packName);
        initialValues.put(BUILD_VERSION_COLUMN,buildVrs);
        initialValues.put(LANGUAGE_COLUMN, devLang);
        initialValues.put(COUNTRY_LOCALE_COLUMN, countryLocale);
        initialValues.put(SIM_PROVIDER_COLUMN, simSP);
        initialValues.put(DEVICE_MCC_COLUMN, mcc);
        initialValues.put(DEVICE_MNC_COLUMN, mnc);
        return initialValues;
    }

    /** 
     * Method that updates the upload timestamp in the Device Table
     * @param time the time to set the upload timestamp to
     * @return true if the update was successful, false otherwise
     * */
    protected static boolean updateUploadTimestamp(long time){
        try{
            //try to get the writable database
            SQLiteDatabase db = DbUtilityFunctions.getDatabase();
            // Only the row with the highest id gets the upload timestamp. A max id of 0 means
            // there is no row, which counts as success without writing.
            int lastConnID = DatabaseUtils.getMaxRowId(db, TABLE_NAME);
            if (lastConnID == 0) {
                return true;
            }
            //build the values to update
            ContentValues values = new ContentValues();
            values.put(UPLOAD_TIMESTAMP_COLUMN, time);
            // Any exception from the lookup or update makes the method return false; otherwise it
            // returns true whatever the update count.
            db.update(TABLE_NAME, values, ID_COLUMN + "='"+lastConnID+"'", null);
        }catch(Exception e){
            String error = "Error updating the Upload timestamp";
            ErrorLimitLogger.logErrorWithThrowable(TAG, error, e);
            return false;
        }
        
        return true;
    }

    /**
     * Method that returns the user device id from the device table
     * @return returns the device id
     */
    protected static String getDeviceId() {
        // The fallback is the default error code as a string. It is returned on an empty table,
        // when no row comes back, or on failure. The row read is the one with the lowest _id.
        String devID = String.valueOf(TUException.getDefaultErrorCode());
        if (!DbUtilityFunctions.isTableEmpty(DeviceTable.TABLE_NAME)) {

            Cursor result = null;
            try {
                SQLiteDatabase db = DbUtilityFunctions.getDatabase();
                result = db.rawQuery("Select " + DEVICE_ID_COLUMN + " FROM " + DeviceTable.TABLE_NAME
                        + " ORDER BY " + "_id ASC LIMIT 1", new String[] {});
                // The getCount check keeps the fallback when the query returns no row.
                if (result.getCount() != 0) {
                    result.moveToFirst();
                    devID = result.getString(0);
                }
            } catch (Exception e) {
                String error = "Error retrieving a device ID";
                ErrorLimitLogger.logErrorWithThrowable(TAG, error, e);
            } finally {
                if (result != null) {
                    result.close();
                }
            }

        }
        return devID;
    }

    /**
     * Method for manually setting the device ID to a given String.
     * 
     * @param devID the device ID to be set
     * @return true for a successful device ID manual set operation with no problems or an empty table.
     * false if there was an exception, not one row was updated, or different device id found
     */
    protected static boolean setDeviceId(String devID) {
        // An empty table returns true without writing anything, as the contract above says.
        if (!DbUtilityFunctions.isTableEmpty(DeviceTable.TABLE_NAME)) {
            try {
                SQLiteDatabase db = DbUtilityFunctions.getDatabase();
                /*
                 * Assign the updated device ID into a content values object.
                 */
                ContentValues newVals = new ContentValues();
                newVals.put(DEVICE_ID_COLUMN, devID);
                // Only the row whose _id is 1 is updated. getDeviceId reads the lowest _id, so the
                // read-back below matches only when that row is id 1.
                int passFail = db.update(TABLE_NAME, newVals, ID_COLUMN + "='1'", new String[] {});
                // Exactly one row must change; 0 means no row with _id 1 exists.
                if (passFail != 1) {
                    return false;
                }
                // The stored value is read back to confirm it. A null or different result falls
                // through to false at the end.
                String testThisWorked = getDeviceId();
                if (testThisWorked != null && testThisWorked.equals(devID)) {
                    return true;
                }
            } catch (Exception e) {
                String error = "Error updating the Upload timestamp";
                ErrorLimitLogger.logErrorWithThrowable(TAG, error, e);
                return false;
            }
        } else {
            return true;
        }
        return false;
    }

}
