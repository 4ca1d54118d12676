/*
 * Uploads an archived copy of a database and then broadcasts whether the upload succeeded.
 * exportDatabase does this on an AsyncTask, and exportDatabaseNow does it on the calling thread.
 * Both paths go through zipAndUpload, which is static synchronized, so exports from either path
 * run one at a time on the class lock. In the async path, ExportTask.doInBackground stores the
 * success flag and fromStart in a Bundle inside ExportResult, and onPostExecute passes them to
 * ExportBroadcaster.notifyExportComplete.
 */
package com.pritavex.utilities.export;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.pritavex.utilities.CellDataQuota;
import com.pritavex.utilities.DatabaseUtils;
import com.pritavex.utilities.ExportUploader;
import com.pritavex.utilities.TUUtilityFunctions;
import com.pritavex.utilities.connection.TUConnectionInformation;

import java.io.File;

public final class DatabaseExporter {

    // The tag used in log messages
    private static final String TAG = "TUExportDB";

    // @formatter:off
    /**
     * Zips a database and uses the <tt>ExportUploader</tt> to upload it.
     * @param context The applications context.
     * @param databaseName The name of the database.
     * @param dbInstance The database object.
     * @param deploymentKey The end users deployment key.
     * @param fileLocation The file to export.
     * @param useFile Whether or not this file is actually a zip.
     * @param fromStart Flag indicates if this is called from entry point.
     */
    // @formatter:on
    public static void exportDatabase(Context context, String databaseName, SQLiteDatabase dbInstance, String deploymentKey,
                                      String fileLocation, boolean useFile, boolean fromStart) {
        // An AsyncTask instance can run only once, so each call creates a new task and overwrites
        // the shared reference with it.
        exportTask = new ExportTask();
        TUUtilityFunctions.executeConcurrentAsync(exportTask, new ExportParams[]{new ExportParams(context, databaseName, dbInstance, deploymentKey,
                fileLocation, useFile, fromStart)});
    }

    public static boolean exportDatabaseNow(Context context, String databaseName, SQLiteDatabase dbInstance, String deploymentKey,
                                            String fileLocation, boolean useFile, boolean fromStart) {
        // Blocks the caller until the upload ends. If another export holds the class lock, it also
        // waits for that export to finish first.
        boolean export = zipAndUpload(context, databaseName, dbInstance, deploymentKey, fileLocation, useFile);

        ExportBroadcaster.notifyExportComplete(context, export, fromStart);
        return export;
    }

    /**
     * Package-visible handle to the task most recently started by exportDatabase. It is null until
     * the first asynchronous export.
     */
    static ExportTask exportTask;

    private static synchronized boolean zipAndUpload(Context context, String databaseName, SQLiteDatabase dbInstance, String deploymentKey,
                                        String fileLocation, boolean useFile) {
        boolean export = false;
        try {
            if (!useFile) {
                // Whole seconds, taken before archiving, that name the upload: a database "db" at
                // second 1000 becomes db_1000.zip.
                long currentUnixTimestamp = System.currentTimeMillis() / 1000L;
                TUUtilityFunctions.archiveExistingDBFile(context, databaseName);

                File zippedFile = new File(context.getFilesDir() + "/TEMPZIP.zip");

                // If TEMPZIP.zip is not a regular file in the files directory after archiving,
                // every zip there is deleted and false is returned.
                if ((zippedFile.exists()) && (zippedFile.isFile())) {

                    File fileToExport = new File(context.getFilesDir() + "/" + databaseName + "_" + currentUnixTimestamp + ".zip");

                    // The rename is accepted only when the new name exists and the old one is
                    // gone. Otherwise every zip is deleted and the method falls through to return
                    // false.
                    if (zippedFile.renameTo(fileToExport) && fileToExport.exists() && (!zippedFile.exists())) {

                        boolean spaceAvailable = true;
                        
                        // Only a mobile connection is checked against the cellular quota. On any
                        // other network spaceAvailable stays true.
                        boolean on_cell = TUConnectionInformation.isOnMobile(context);

                        if (on_cell) {
                            spaceAvailable = CellDataQuota.tryConsumeBytes(context, fileToExport.length());
                        }

                        if (!spaceAvailable) {
                            // Over quota, every other zip is deleted but this archive stays on
                            // disk, and false is returned.
                            if (!TUUtilityFunctions.deleteAllZipFilesInFilesFolderWithException(context, fileToExport.getAbsolutePath())) {
                                Log.w(TAG, "Could not delete dbFile)");
                            }
                            return false;
                        }
                        
                        export = ExportUploader.uploadFile(context, deploymentKey, databaseName, fileToExport, false);

                        // After a successful upload, all zips including this one are removed and
                        // the tables are cleared if the database is open. A failure while clearing
                        // is only logged, and the result stays true.
                        if (export) {
                            if (!TUUtilityFunctions.deleteAllZipFilesInFilesFolder(context)) {
                                Log.w(TAG, "Could not delete dbFile)");
                            }
                            try {
                                if (dbInstance.isOpen()) {
                                    DatabaseUtils.clearTables(dbInstance, true, false);
                                }
                            } catch (Exception e) {
                                Log.w(TAG, e.getMessage());
                            }
                        } else {
                            // After a failed upload, older zips are deleted but the new archive is
                            // kept.
                            if (!TUUtilityFunctions.deleteAllZipFilesInFilesFolderWithException(context, fileToExport.getAbsolutePath())) {
                                Log.w(TAG, "Could not delete dbFile)");
                            }
                        }
                        return export;
                    } else {
                        TUUtilityFunctions.deleteAllZipFilesInFilesFolder(context);
                    }
                } else {
                    TUUtilityFunctions.deleteAllZipFilesInFilesFolder(context);
                }
            } else {
                File zippedFile = new File(fileLocation);
                // The given file must exist and be a regular file. It is uploaded as is, with no
                // quota check, no cleanup and no table clearing.
                boolean inValidFile = !zippedFile.isFile() || !zippedFile.exists();
                if (inValidFile) {
                    return false;
                } else {
                    export = ExportUploader.uploadFile(context, deploymentKey, databaseName, zippedFile, false);
                    return export;
                }
            }
        } catch (Exception e) {
            // The exception is logged, and the method returns whatever export held when it was
            // thrown.
            Log.e(TAG, "Export failed", e);
        }
        return export;
    }

    private static class ExportTask extends AsyncTask<ExportParams, Void, ExportResult> {

        @Override
        public void onPreExecute() {
        }

        @Override
        public ExportResult doInBackground(ExportParams... exportParams) {

            Bundle params = new Bundle();

            // Only the first ExportParams is read; exportDatabase always passes exactly one.
            boolean success = zipAndUpload(exportParams[0].context, exportParams[0].databaseName, exportParams[0].dbInstance, exportParams[0].deploymentKey,
                    exportParams[0].fileLocation, exportParams[0].useFile);

            // These keys must match the ones read in onPostExecute, or that method silently falls
            // back to false.
            params.putBoolean("Success", success);

            params.putBoolean("FROM_START", exportParams[0].fromStart);

            // The params travel with the result because onPostExecute needs their context to send
            // the broadcast.
            return new ExportResult(params, exportParams[0]);
        }

        @Override
        public void onPostExecute(ExportResult exportResult) {

            Bundle params = exportResult.result;
            boolean success = params.getBoolean("Success", false);
            boolean fromStart = params.getBoolean("FROM_START", false);

            ExportBroadcaster.notifyExportComplete(exportResult.params.context, success, fromStart);
        }
    }

}
