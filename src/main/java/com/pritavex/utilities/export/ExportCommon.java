package com.pritavex.utilities.export;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pritavex.utilities.TUDBUtilityFunctions;
import com.pritavex.utilities.TUSDKCallbacks;

/**
 * <p>
 * A class that holds utility functions needed by export classes
 * </p>
 */
final class ExportCommon {
	private static final String TAG = "TUExportCommon";

	/**
	 * Private constructor to ensure that no one ever tries to create an instance
	 * of this class.
	 * 
	 */
	private ExportCommon() {
		/*
		 * Private constructor to stop anyone ever externally constructing this
		 * class.
		 */
	}

	/**
	 * <p>
	 * Completes slightly different action depending on whether the export was a
	 * success or not
	 * </p>
	 * 
	 * @param context
	 *            The application Context
	 * @param success
	 *            Whether the export was successful
	 * @param fromStart
	 *            Whether this method was called from <code>System.start</code>
	 */
	static void finishOffExport(final Context context, final Boolean success,
			final Boolean fromStart) {
		// Any exception from resetting the flag or sending the broadcast is logged as a warning
		// here and never reaches the export caller.
		try {
			// success is boxed, so a null value throws on unboxing; the catch below handles it and
			// no broadcast is sent.
			if (success) {
				// The prewarned flag is reset only after a successful export; a failure leaves it
				// unchanged.
				TUDBUtilityFunctions.setPrewarnedOfFileSize(false);
			}
			broadcastExportComplete(context, success, fromStart);
		} catch (Exception exp) {
			Log.w(TAG, "Warning: " + exp.getMessage());
		}
	}

	/**
	 * <p>
	 * Sends a local broadcast letting the application know the export has
	 * completed
	 * </p>
	 * 
	 * @param context
	 *            The Application Context
	 * @param success
	 *            Whether or not the export was a success
	 * @param fromStart
	 *            Whether or not this method was called from System.start
	 */
	private static void broadcastExportComplete(final Context context,
			final boolean success, final boolean fromStart) {
		final Intent exportIntent = new Intent();

		exportIntent.setAction(TUSDKCallbacks.getExportComplete_Action());
		exportIntent.putExtra(TUSDKCallbacks.getExportCompleteSuccess_Extra(),
				success);
		exportIntent
				.putExtra(TUSDKCallbacks.getExportFromStart_Extra(), fromStart);

		// Only receivers registered with LocalBroadcastManager in this process get this broadcast.
		LocalBroadcastManager.getInstance(context).sendBroadcast(exportIntent);
	}
}
