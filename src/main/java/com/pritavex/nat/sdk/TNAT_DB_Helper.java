/*
 * Keeps one process-wide SQLite helper for the "TNData" database. getInstance builds it lazily
 * from the application context, onCreate builds the schema through DatabaseTables, and onUpgrade
 * rebuilds it. insertRow is a synchronized static path that writes one row through
 * DbUtilityFunctions.getDatabase() and reports failures to ErrorLimitLogger instead of throwing.
 */
package com.pritavex.nat.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Manages the creation and updating of the database.
 */
class TNAT_DB_Helper extends SQLiteOpenHelper {

    static final String TAG = "TNAT_DB_Helper";
    private static TNAT_DB_Helper instance = null;

    TNAT_DB_Helper(Context context) {
        // The schema version is SystemConfiguration.getDatabaseVersion(). Whenever that value rises,
        // onUpgrade runs and all stored data is dropped.
        super(context, "TNData",
                null,
                SystemConfiguration.getDatabaseVersion());
    }

    public synchronized static TNAT_DB_Helper getInstance(Context context) {
        if (instance == null) {
            // The application context lets the singleton outlive any single Activity, and the
            // synchronized method keeps concurrent first calls from building two instances.
            instance = new TNAT_DB_Helper(context.getApplicationContext());
        }
        return instance;
    }

    @SuppressWarnings("UnusedReturnValue")
    protected static synchronized long insertRow(ContentValues initialValue,
                                                 String DBTable,
                                                 String operation) {
        // Stays 0 when the insert throws an SQLException, so callers get 0 in that case and the
        // row id otherwise, or -1 if insertOrThrow returns it.
        long PassOrFail = 0;
        try {
            SQLiteDatabase db = DbUtilityFunctions.getDatabase();
            PassOrFail = db.insertOrThrow(DBTable, null, initialValue);
            if (PassOrFail == -1) {
                String error = "Error inserting title";
                ErrorLimitLogger.logWarning(operation, error);
            }
        } catch (SQLException e) {
            String error = "Error inserting title";
            ErrorLimitLogger.logErrorWithThrowable(operation, error, e);
        }
        return PassOrFail;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DatabaseTables.createTables(db);
    }

    /**
     * Drops all tables and recreates them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            ErrorLimitLogger.logInfo(TAG, "Upgrading DB from Vrs:" + oldVersion + " to Vrs: " + newVersion);
            // Tables are dropped and rebuilt only when SdkState holds a context; without one the
            // upgrade just logs and the old tables stay. Exceptions are logged here, not rethrown.
            if (SdkState.getContext() != null) {
                DbUtilityFunctions.dropAllTables(db);
                onCreate(db);
            }
        } catch (Exception e) {
            String error = "Error Message: " + e.getMessage() + " Cause: " + e.getCause();
            ErrorLimitLogger.logErrorWithThrowable(TAG, error, e);
        }
    }
}
