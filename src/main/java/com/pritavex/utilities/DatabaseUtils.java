/*
 * Static helpers over an SQLiteDatabase and the app's database file. They clear, count, query and
 * renumber rows in tables named by the caller, turn a cursor into a string grid, and build
 * ContentValues for segment rows. They also check disk use against soft and hard byte limits. The
 * limits and a once-only warning flag are static, so they are shared by the whole process. A size
 * check sends a local broadcast Intent when a limit is reached.
 */
package com.pritavex.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;

public class DatabaseUtils {

    /**
     * Set after the first soft-limit broadcast so later checks stay quiet; only
     * setSizeWarningSent(false) allows another. Hard-limit broadcasts do not consult it.
     */
    private static boolean sizeWarningSent = false;
    final static long SOFT_LIMIT_MIN_BYTES = 5 * 1024 * 1024; //5 MiB
    final static long HARD_LIMIT_MIN_BYTES = 8 * 1024 * 1024; //8MiB
    final static long SOFT_LIMIT_MAX_BYTES = 10 * 1024 * 1024;
    final static long HARD_LIMIT_MAX_BYTES = 16 * 1024 * 1024;
    /**
     * These start at the minimums, 5 MiB soft and 8 MiB hard; the setters keep soft at or below
     * hard and each within its own range.
     */
    private static long softLimitBytes = SOFT_LIMIT_MIN_BYTES;
    private static long hardLimitBytes = HARD_LIMIT_MIN_BYTES;
    private static final String TAG = "TUDBUtilityFunctions";

    private static final String ASSET_ID_COLUMN = "AID";
    private static final String TIMESTAMP_COLUMN = "SG0";
    private static final String INDICATED_BIT_RATE_COLUMN = "SG1";
    private static final String NUMBER_OF_SEGMENTS_COLUMN = "SG2";
    private static final String SEGMENT_DURATION_COLUMN = "SG3";
    private static final String NUMBER_OF_STALLS_COLUMN = "SG4";
    private static final String NUMBER_OF_DROPPED_FRAMES_COLUMN = "SG5";
    private static final String DURATION_WATCHED_COLUMN = "SG6";
    private static final String OBSERVED_BIT_RATE_COLUMN = "SG7";
    protected static final String SEGMENT_TAG = "Segment";

    /**
     * Empties the data of every table listed in sqlite_master but leaves the schema in place. With
     * keepLastRecordInSession, a table named Session in any letter case keeps only its row with
     * the highest _id.
     */
    public static void clearTables(SQLiteDatabase db,
                                   boolean clearSqliteSequence,
                                   boolean keepLastRecordInSession) {

        // Clear all tables.
        Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        try {

        // Reset AUTO_INCREMENT behavior
        try {
            // Emptying sqlite_sequence resets AUTOINCREMENT counters, so new _id values follow on
            // from the largest remaining _id. SQLite creates that table only when some table uses
            // AUTOINCREMENT, and a failure here is only logged while clearing continues.
            if (clearSqliteSequence) {
                db.delete("sqlite_sequence", null, null);
            }
        } catch (Exception e) {

            Log.w(TAG, e.getMessage());
        }

        // Delete records from all tables.
        if (tables.moveToFirst()) {
            while (!tables.isAfterLast()) {

                String tableName = tables.getString(0);
                if (keepLastRecordInSession && tableName.equalsIgnoreCase("Session")) {
                    // MAX(_id) always returns exactly one row, so the cursor has a row to read;
                    // every row with a different id is then removed.
                    String maxIdQuery = "SELECT MAX(_id) FROM " + tableName;
                    Cursor maxIdCursor = db.rawQuery(maxIdQuery, null);
                    maxIdCursor.moveToNext();
                    int maxRowId = maxIdCursor.getInt(0);
                    maxIdCursor.close();
                    db.delete(tableName, "_id != " + maxRowId, null);
                    Log.v("Session table", "cleared");
                } else if ((!tableName.equals("android_metadata")) &&
                        (!tableName.equals("sqlite_sequence"))) {
                    // android_metadata is never emptied, and sqlite_sequence is cleared only
                    // through the flag above.
                    db.delete(tableName, null, null);
                }
                tables.moveToNext();
            }
        }

        } finally {
            tables.close();
        }

    }


    /**
     * Deletes the row whose KEY_ROWID equals that column's maximum and returns true if any row
     * went. An empty table, a bad name or any exception gives false.
     */
    public static boolean deleteLastRow(SQLiteDatabase db,
                                        String tableName,
                                        String KEY_ROWID) {

        try {
            int rowsAffected = db.delete(tableName,
                    KEY_ROWID + " = (SELECT MAX( " + KEY_ROWID +
                            ") FROM " + tableName + ")", null);

            return rowsAffected >= 1;
        } catch (Exception e) {
            return false;
        }
    }


    public static boolean deleteAllRows(SQLiteDatabase db, String tableName) {


        try {
            // Passing "1" instead of null as the where clause makes delete report the number of
            // rows removed. An empty table therefore returns false, as does any exception.
            int rowsDeleted = db.delete(tableName, "1", null);

            return rowsDeleted >= 1;
        } catch (Exception e) {
            return false;
        }
    }

    /****************************************************************************************************
     * isDatabaseEmpty: Check if the database is completely empty (no records).
     * Returns 1 if empty, 0 if any table has rows, -1 if there are no tables.
     ********************************************************************************************************/
    public static int isDatabaseEmpty(SQLiteDatabase db) {

        boolean isEmpty = true;

        Cursor tables =
                db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        try {
            if (tables.moveToFirst()) {

                while ((!tables.isAfterLast())) {

                    String tableName = tables.getString(0);
                    if ((!tableName.equals("android_metadata")) &&
                            (!tableName.equals("sqlite_sequence"))) {
                        int count = getRowCount(db, tableName);
                        if (count > 0) {
                            isEmpty = false;
                            // Counting stops at the first table that holds rows, since one is
                            // enough to return 0.
                            break;
                        }
                    }
                    tables.moveToNext();
                }
            } else {
                // There are no tables at all; the finally block still closes the cursor before -1
                // is returned.
                return -1;
            }
        } finally {

            if (tables != null)
                tables.close();
        }


        return isEmpty ? 1 : 0;
    }

    /**
     * Returns rows ordered by _id, or null when rawQuery throws SQLException, so callers have to
     * check for null.
     */
    public static Cursor queryAllRows(SQLiteDatabase db, String databaseTable) throws SQLException {
        String p_query = "SELECT " + databaseTable + ".* FROM " + databaseTable + " ORDER BY _id";
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(p_query, null);
        } catch (SQLException e) {

            String error = "Error Message: " + e.getMessage() + " Cause: " + e.getCause();
            Log.w(databaseTable, error);
        }
        return cursor;

    }

    /****************************************************************************************************
     * getColumnNames: Returns the column names of the given table.
     ********************************************************************************************************/
    public static String[] getColumnNames(SQLiteDatabase db, String databaseTable) {
        // LIMIT 1 is enough because only the column names are read, and these come back even when
        // the table has no rows.
        Cursor cursor = db.rawQuery("SELECT * FROM " + databaseTable + " LIMIT 1", null);
        String[] colNames = cursor.getColumnNames();
        cursor.close();

        return colNames;
    }

    /****************************************************************************************************
     * getMaxRowId: Returns the greatest ROW _id for the
     * the given table.
     ********************************************************************************************************/
    public static int getMaxRowId(SQLiteDatabase db, String databaseTable) {
        String maxIdQuery = "SELECT MAX(_id) FROM " + databaseTable;
        Cursor maxIdCursor = db.rawQuery(maxIdQuery, null);
        maxIdCursor.moveToNext();
        int maxRowId = maxIdCursor.getInt(0);
        maxIdCursor.close();
        return maxRowId;
    }

    /****************************************************************************************************
     * getRowCount: Returns the total number of rows in a table
     ********************************************************************************************************/
    public static int getRowCount(SQLiteDatabase db, String databaseTable) {
        String count = "SELECT COUNT(*) FROM " + databaseTable;
        Cursor getCount = db.rawQuery(count, null);
        getCount.moveToNext();
        int totalCount = getCount.getInt(0);
        getCount.close();

        return totalCount;
    }

    /****************************************************************************************************
     * getFirstMaxRowId: Returns the first greatest ROW _id for the
     * the given table.
     ********************************************************************************************************/
    public static int getFirstMaxRowId(SQLiteDatabase db, String databaseTable) {
        String maxIdQuery = "SELECT MAX(_id) FROM " + databaseTable;
        Cursor maxIdCursor = db.rawQuery(maxIdQuery, null);
        maxIdCursor.moveToFirst();
        int maxRowId = maxIdCursor.getInt(0);
        maxIdCursor.close();
        return maxRowId;
    }

    /**
     * ********************************************************************************
     * queryRowRange:
     * <p/>
     * Queries a table for all rows with _id between from and to.
     * <p/>
     * ********************************************************************************
     */
    public static Cursor queryRowRange(SQLiteDatabase db, String databaseTable, int from, int to) {

        // BETWEEN includes both ends, so from 5 to 7 returns ids 5, 6 and 7, and from greater than
        // to gives no rows. Returns null if the query throws SQLException.
        String p_query = "SELECT " + databaseTable + ".* FROM " + databaseTable +
                " WHERE _id BETWEEN " + from + " AND " + to + "  ORDER BY _id";

        Cursor cursor = null;

        try {


            cursor = db.rawQuery(p_query, null);

        } catch (SQLException e) {

            String error = "Error Message: " + e.getMessage() + " Cause: " + e.getCause();
            Log.w(databaseTable, error);
        }

        return cursor;
    }

    /****************************************************************************************************
     * cursorToArray: Converts the cursor data into a String array.
     ********************************************************************************************************/
    public static String[][] cursorToArray(Cursor cursor) {
        String[][] databaseItems = null;

        try {
            int columnCount = cursor.getColumnCount();
            int rowCount = cursor.getCount();
            cursor.moveToFirst();

            // Populate the array with records.
            databaseItems = new String[rowCount][columnCount];

            for (int i = 0; i < rowCount; i++) {
                for (int j = 0; j < columnCount; j++) {

                    databaseItems[i][j] = cursor.getString(j);


                }
                cursor.moveToNext();
            }


            cursor.close();
        } catch (Exception e) {
            Log.w("Error", "Error Message: " + e.getMessage() + " Cause: " + e.getCause());
        }

        return databaseItems;

    }

    public static long getDatabaseFileSize(Context context, String databaseName) {
        File DBFile = context.getDatabasePath(databaseName);
        // File.length returns 0 when the database file does not exist.
        return DBFile.length();
    }

    public static boolean checkFileSizeLimits(Context context, String databaseName, DatabaseUtils dBUtil) {

        // Existing zip files count toward the same limits as the database file.
        long existingZipFileSizes = TUUtilityFunctions.getTotalZipFileSizes(context);

        long dBfileSize = getDatabaseFileSize(context, databaseName) + existingZipFileSizes;

        // The hard limit is checked first; it is reported on every call and returns true. The soft
        // limit is reported once and returns false. With the defaults, 6 MiB in total sends one
        // soft broadcast and returns false, while 9 MiB sends a hard broadcast and returns true.
        if (dBfileSize >= getHardFileSizeLimitation()) {
            broadcastSizeLimitExceeded(context, true);
            return true;
        } else if (dBfileSize >= getSoftFileSizeLimitation()) {
            if (!isSizeWarningSent()) {
                broadcastSizeLimitExceeded(context, false);
                setSizeWarningSent(true);
            }
        }

        return false;
    }

    public static boolean isSizeWarningSent() {
        return sizeWarningSent;
    }

    public static void setSizeWarningSent(boolean warning) {
        sizeWarningSent = warning;
    }

    /**
     * The boolean extra is true for the hard limit and false for the soft one;
     * LocalBroadcastManager delivers it only to receivers in this process.
     */
    private static void broadcastSizeLimitExceeded(Context context, boolean HardOrSoft) {
        Intent intent = new Intent();
        intent.setAction(TUBroadcastConstants.getMaximumDBFileSizeLimitExceeded_Action());
        intent.putExtra(
                TUBroadcastConstants.getMaximumDBFileSizeLimitExceeded_Extra(),
                HardOrSoft);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    public static long getSoftFileSizeLimitation() {
        return softLimitBytes;
    }

    /**
     * Accepts 5 MiB to 10 MiB, but never more than the current hard limit. Order matters: with the
     * hard limit at its default 8 MiB, a 9 MiB soft limit is rejected until the hard limit is
     * raised first.
     */
    public static void setSoftFileSizeLimitation(long byteLimit) throws TUException {
        if (byteLimit < SOFT_LIMIT_MIN_BYTES || byteLimit > hardLimitBytes || byteLimit > SOFT_LIMIT_MAX_BYTES) {
            throw new TUException("Specified value is below minimum or above maximum threshold. See the Documentation for help.");
        } else {
            softLimitBytes = byteLimit;
        }
    }


    public static long getHardFileSizeLimitation() {
        return hardLimitBytes;
    }

    /**
     * Accepts 8 MiB to 16 MiB, but never less than the current soft limit, so lowering both means
     * lowering the soft limit first.
     */
    public static void setHardFileSizeLimitation(long byteLimit) throws TUException {
        if (byteLimit < HARD_LIMIT_MIN_BYTES || byteLimit < softLimitBytes || byteLimit > HARD_LIMIT_MAX_BYTES) {
            throw new TUException("Specified value is below minimum or above maximum threshold. See the Documentation for help.");
        } else {
            hardLimitBytes = byteLimit;
        }
    }


    /**
     * Removing the table's sqlite_sequence row makes SQLite base the next AUTOINCREMENT _id on the
     * largest _id present.
     */
    private static void deleteSequenceEntry(SQLiteDatabase db, String dbTable) {
        db.delete("SQLITE_SEQUENCE", "NAME = ?", new String[]{dbTable});
    }

    /**
     * Reassigns _id as 1, 2, 3 and so on in ascending _id order, so ids 3, 7 and 9 become 1, 2 and
     * 3. It then drops the sequence entry so new rows follow on. With distinct positive ids, each
     * new value is at most the old one and below every row not yet processed, so no update clashes
     * with an existing _id. Any exception, including a null cursor from queryAllRows, is logged
     * and gives false.
     */
    public static boolean renumberRows(SQLiteDatabase db, String dbTable) {
        final String ROW_ID = "_id";
        Cursor cursor = null;

        try {
            cursor = queryAllRows(db, dbTable);
            cursor.moveToFirst();
            int rowCounter = 1;

            while (!cursor.isAfterLast()) {
                long rowId = cursor.getLong(cursor.getColumnIndex(ROW_ID));

                ContentValues values = new ContentValues();
                values.put(ROW_ID, rowCounter);

                db.update(dbTable, values, ROW_ID + "=" + rowId, null);

                rowCounter++;
                cursor.moveToNext();
            }

            deleteSequenceEntry(db, dbTable);


            cursor.close();

            return true;

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            if (cursor != null)
                cursor.close();
            return false;
        }
    }

    /**
     * Only builds the ContentValues for one segment row keyed by the AID and SG0 to SG7 column
     * names; the caller does the insert.
     */
    protected static ContentValues buildSegmentValues(int assetId, long timestamp, double indicatedBitRate,
                                                      int numberOfSegments, double segmentDuration, int numberOfStalls,
                                                      int numberOfDroppedFrames, double durationWatched, double observedBitRate) {

        ContentValues initialValues = new ContentValues();

        initialValues.put(ASSET_ID_COLUMN, assetId);
        initialValues.put(TIMESTAMP_COLUMN, timestamp);
        initialValues.put(INDICATED_BIT_RATE_COLUMN, indicatedBitRate);
        initialValues.put(NUMBER_OF_SEGMENTS_COLUMN, numberOfSegments);
        initialValues.put(SEGMENT_DURATION_COLUMN, segmentDuration);
        initialValues.put(NUMBER_OF_STALLS_COLUMN, numberOfStalls);
        initialValues.put(NUMBER_OF_DROPPED_FRAMES_COLUMN, numberOfDroppedFrames);
        initialValues.put(DURATION_WATCHED_COLUMN, durationWatched);
        initialValues.put(OBSERVED_BIT_RATE_COLUMN, observedBitRate);

        return initialValues;
    }


}
