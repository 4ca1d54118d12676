package com.pritavex.utilities.export;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.pritavex.utilities.TUDBUtilityFunctions;
import com.pritavex.utilities.TUMobileMonthlyQuota;
import com.pritavex.utilities.TUUploadFile;
import com.pritavex.utilities.TUUtilityFunctions;
import com.pritavex.utilities.connection.TUConnectionInformation;

import java.io.File;

/**
 * <p>
 * Holds all the functions needed to Export an SQLLite Database.
 * </p>
 */
public final class TUExportDB {
	/**
	 * <p>
	 * A string representing the name of this class for logging purposes
	 * </p>
	 */
	private static final String TAG = "TUExportDB";

	/**
	 * <p>
	 * The AsyncTask handling the exports.
	 * </p>
	 */
	static ExportDB exportTask;

	/**
	 * <p>
	 * This method is to be called when the user wishes to export an existing
	 * .db file. The asynchronous export will run either using the file name
	 * provided, or from the database Object provided. Which method will be
	 * used depends on the value of the boolean <code>useFile</code>
	 * </p>
	 * <p>
	 * This function executes concurrently if possible
	 * </p>
	 * 
	 * @param context
	 *            The application Context
	 * @param databaseName
	 *            The name of the database being exported
	 * @param dbInstance
	 *            The database to export
	 * @param deploymentKey
	 *            The deployment key associated with the data being exported
	 * @param fileLocation
	 *            The location of the file being exported
	 * @param useFile
	 *            Whether or not this object is using a file name or the database
	 *            instance to export
	 * @param fromStart
	 *            Whether or not this export was called from System.start
	 */
	public static void exportDatabase(final Context context, final String databaseName,
			final SQLiteDatabase dbInstance, final String deploymentKey, final String fileLocation,
			final boolean useFile, final boolean fromStart) {

		// Each call replaces the static reference, so only the most recent task is kept. Earlier
		// tasks keep running.
		exportTask = new ExportDB();
		// The parameters go in a one-element array because doInBackground reads only index 0.
		TUUtilityFunctions.executeConcurrentAsync(exportTask,
				new ExportParameterHolder[] {
						new ExportParameterHolder(context, databaseName, dbInstance, deploymentKey,
								fileLocation, useFile, fromStart) });

	}

	/**
	 * <p>
	 * This method is to be called when the user wishes to export an existing
	 * .db file. The synchronous export will run either using the file name
	 * provided, or from the database Object provided. Which method will be
	 * used depends on the value of the boolean <code>useFile</code>
	 * </p>
	 * <p>
	 * This will block until export is competed
	 * </p>
	 * 
	 * @param context
	 *            The application Context
	 * @param databaseName
	 *            The name of the database being exported
	 * @param dbInstance
	 *            The database to export
	 * @param deploymentKey
	 *            The deployment key associated with the data being exported
	 * @param fileLocation
	 *            The location of the file being exported
	 * @param useFile
	 *            Whether or not this object is using a file name or the database
	 *            instance to export
	 * @param fromStart
	 *            Whether or not this export was called from System.start
	 */
	public static boolean exportDatabaseBlocking(final Context context, final String databaseName,
			final SQLiteDatabase dbInstance, final String deploymentKey, final String fileLocation,
			final boolean useFile, final boolean fromStart) {

		// This runs on the caller's thread, so the completion broadcast is sent before this method
		// returns.
		final boolean success = exportdbBlocking(context, databaseName, dbInstance, deploymentKey,
				fileLocation, useFile);

		// The completion broadcast is sent for failures too, with the success extra set to false.
		ExportCommon.finishOffExport(context, success, fromStart);

		return success;
	}

	/**
	 * <p>
	 * A method that exports the files necessary to export a database
	 * </p>
	 * 
	 * @param context
	 *            The application Context
	 * @param databaseName
	 *            The name of the database being exported
	 * @param dbInstance
	 *            The database to export
	 * @param deploymentKey
	 *            The deployment key associated with the data being exported
	 * @param fileLocation
	 *            The location of the file being exported
	 * @param useFile
	 *            Whether or not this object is using a file name or the database
	 *            instance to export
	 * @return Whether or not the export completed successfully.
	 */
	@SuppressWarnings("PMD.CyclomaticComplexity")
	private static synchronized boolean exportdbBlocking(final Context context, final String databaseName,
			final SQLiteDatabase dbInstance, final String deploymentKey, final String fileLocation,
			final boolean useFile) {
		// enoughQuotaLeft starts as true, so no quota limit applies when not on mobile data.
		boolean success, enoughQuotaLeft = true;
		final String theFileName;
		// The time is in whole seconds, so two exports of the same database within one second
		// produce the same zip name.
		final long currentUnixTimestamp = (System.currentTimeMillis() / 1000L);
		try {
			if (!useFile) {
				/*
				 * Archive the database into a temporary zip, rename it and
				 * upload it.
				 */

				TUUtilityFunctions.archiveExistingDBFile(context, databaseName);

				// The archive is looked for only at this fixed path in the files directory.
				final File existingZippedDB = new File(context.getFilesDir() + "/TEMPZIP.zip");

				// If no archive exists, every zip in the files folder is deleted and the export
				// fails.
				if (!existingZippedDB.exists() || !existingZippedDB.isFile()) {
					/*
					 * No archive was produced, so clear out any zip files left
					 * in the files folder.
					 */
					TUUtilityFunctions.deleteAllZipFilesInFilesFolder(context);

					return false;
				}

				theFileName = context.getFilesDir() + "/" + databaseName + "_" + currentUnixTimestamp
						+ ".zip";
				final File dbFileToUpload = new File(theFileName);
				// renameTo reports failure by returning false, not by throwing.
				success = existingZippedDB.renameTo(dbFileToUpload);

				// The move counts only if the target exists, the source is gone and renameTo
				// returned true. Otherwise all zips are deleted and the export fails.
				if (!dbFileToUpload.exists() || existingZippedDB.exists() || !success) {
					/*
					 * The archive could not be moved, e.g. when the device
					 * lacks space; clear out the zip files.
					 */
					TUUtilityFunctions.deleteAllZipFilesInFilesFolder(context);
					return false;
				}

				// Quota is counted only on mobile data, using the zip size in bytes. The result
				// decides whether the upload goes ahead.
				if(TUConnectionInformation.isOnMobile(context)) {
					enoughQuotaLeft = TUMobileMonthlyQuota.adjustMonthlyQuotaForExport(context, dbFileToUpload.length());
				}

				if(enoughQuotaLeft) {

					success = TUUploadFile.uploadFile(context, deploymentKey, databaseName,
							dbFileToUpload, false);

					if (success) {
						// A failed cleanup is only logged; the export still counts as successful.
						if(!TUUtilityFunctions.deleteAllZipFilesInFilesFolder(context)) {
							Log.w(TAG, "Could not delete dbFile)");
						}

						try {
							// The database is cleared only after a successful upload, so a failed
							// upload loses no data. Errors while clearing are logged and do not
							// change the returned result.
							if (dbInstance.isOpen()) {
								/*
								 * Clear the exported data from the database
								 */
								TUDBUtilityFunctions.clearDatabase(dbInstance, true, false);
							}
						} catch (Exception exp) {
							Log.w(TAG, exp.getMessage());
						}
					} else {
						/*
						 * The upload failed; delete the other zip files but
						 * keep the one that failed to send.
						 */
						if(!TUUtilityFunctions.deleteAllZipFilesInFilesFolderWithException(context, dbFileToUpload.getAbsolutePath())) {
							Log.w(TAG, "Could not delete dbFile)");
						}
					}

					return success;

				} else {
					/*
					 * Not enough quota is available to fully export this file.
					 */
					if(!TUUtilityFunctions.deleteAllZipFilesInFilesFolderWithException(context, dbFileToUpload
							.getAbsolutePath())) {
						Log.w(TAG, "Could not delete dbFile)");
					}
					// Without enough quota the zip just built is left in place and the export
					// fails.
					return false;
				}
			} else {
				/*
				 * Upload the zipped file at the location provided.
				 */

				// make sure file passed in is a valid file
				final File zippedFile = new File(fileLocation);
				// The path must name an existing regular file; a directory or missing path fails
				// without any upload.
				final boolean inValidFile = !zippedFile.isFile() || !zippedFile.exists();

				if (inValidFile) {
					return false;
				} else {
					// The given file is uploaded as it is, with no quota check and no cleanup
					// afterwards.
					success = TUUploadFile.uploadFile(context, deploymentKey, databaseName,
							zippedFile, false);
					return success;
				}
			}
		} catch (Exception e) {
			// Any exception makes the export fail without logging, and zip files made before the
			// failure stay on disk.
			return false;
		}
	}



	/**
	 * <p>
	 * Used to export the files necessary to exported the desired database
	 * asynchronously.
	 * </p>
	 */
	private static class ExportDB extends
			AsyncTask<ExportParameterHolder, Void, ExportResultHolder> {

		/**
		 * <p>
		 * Code runs on the UI thread.
		 * </p>
		 */
		@Override
		public void onPreExecute() {
			/*
			 * No additional set up required for this setup
			 */
		}

		/**
		 * <p>
		 * Runs the blocking export with the received parameters and stores
		 * the outcome in a Bundle.
		 * </p>
		 * <p>
		 * Code is ran on a separate thread
		 * </p>
		 * 
		 * @param receivedParams
		 *            The parameters of the export; only the first is used.
		 * @return The export result together with the parameters used.
		 */
		@Override
		public ExportResultHolder doInBackground(ExportParameterHolder... receivedParams) {
			// The result goes back in a Bundle under the keys "Success" and "FROM_START".
			// onPostExecute reads exactly these keys.
			final Bundle exportParams = new Bundle();

			// Only the first holder is exported; an empty array throws
			// ArrayIndexOutOfBoundsException here.
			final boolean success = exportdbBlocking(receivedParams[0].context,
					receivedParams[0].databaseName, receivedParams[0].dbInstance,
					receivedParams[0].deploymentKey, receivedParams[0].fileLocation,
					receivedParams[0].useFile);

			exportParams.putBoolean("Success", success);
			exportParams.putBoolean("FROM_START", receivedParams[0].fromStart);

			return new ExportResultHolder(exportParams, receivedParams[0]);
		}

		/**
		 * <p>
		 * Runs after export completes and finishes off the export with its
		 * result.
		 * </p>
		 * <p>
		 * Code runs on the UI thread.
		 * </p>
		 * 
		 * @param resultHolder
		 *            The result of the export and the parameters used
		 */
		@Override
		public void onPostExecute(final ExportResultHolder resultHolder) {

			final Bundle postResults = resultHolder.result;
			// A missing key counts as a failure.
			final boolean success = postResults.getBoolean("Success", false);
			final boolean fromStart = postResults.getBoolean("FROM_START", false);

			// This runs on the UI thread, so the completion broadcast is sent from there.
			ExportCommon.finishOffExport(resultHolder.parameterHolder.context, success, fromStart);
		}
	}
}
