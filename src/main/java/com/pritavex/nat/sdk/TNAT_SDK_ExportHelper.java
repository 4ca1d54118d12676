package com.pritavex.nat.sdk;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.pritavex.utilities.TUDBUtilityFunctions;
import com.pritavex.utilities.TUSDKCallbacks;
import com.pritavex.utilities.TUUtilityFunctions;
import com.pritavex.utilities.export.TUExportDB;

/**
 * Internal runnable function that is called when an export was initiated
 * 
 */
public class TNAT_SDK_ExportHelper implements Runnable {

	boolean isForced = false;
	boolean fromStart = false;

	public TNAT_SDK_ExportHelper(boolean forced,boolean start) {
		isForced = forced;
		fromStart = start;
	}

	@Override
	public void run() {
		//Export Logic
		if (TNAT_SDK_Helper.shouldExport(isForced)) {
			// Clears the database and returns before QoS is stopped, with a failed export-complete
			// broadcast.
			if (!TNAT_SDK_Helper.checkDeviceIDisProper()) {
				TUDBUtilityFunctions.clearDatabase(TNAT_INTERNAL_Globals.getDbInstance(),true, false);
				broadcastExportConplete(false,fromStart);
				return;
			}
			//Update Last Connection//
			long CurrentUnixTS = System.currentTimeMillis();

			// QoS is stopped before connection rows and the database are touched, and started
			// again at the end of a normal pass. The early return on a missing connection also
			// restarts it.
			TNAT_SDK_Helper.stopQoS();
			if (!fromStart) {
				boolean sameECTSandSCTS = TNAT_DB_UtilityFunctions.LastConnectionHasSameSCTSandECTS();
				if (TNAT_INTERNAL_Globals.isRunning() || sameECTSandSCTS) {
					int connid = -1;
					//Update the ECTS to 'now'
					if (sameECTSandSCTS) {
						connid = TNAT_DBTABLE_Connection.updateECTS(TUUtilityFunctions.getCurrentTimeSecondsRounded(CurrentUnixTS));
					} else {
						connid = TNAT_DB_UtilityFunctions.UpdateConnectionsECTS(TUUtilityFunctions.getCurrentTimeSecondsRounded(CurrentUnixTS));
					}
					// -1 means no connection row got its ECTS updated, so the export reports
					// failure and does not run.
					if (connid == -1) {
						broadcastExportConplete(false,fromStart);
						TNAT_SDK_Helper.startQoS();
						return;
					}
					TNAT_SDK_Helper.insertPassiveTestQoSandAppDataOffQueue(CurrentUnixTS, false, true, TNAT_SDK_TEST_TRIGGER_ENUM.OnExport, false, connid);
				}
			}

			// The in-progress flag spans only the blocking export. It is cleared whether or not
			// the export succeeded.
			TNAT_INTERNAL_Preference.setExportInProgressPreference(TNAT_INTERNAL_Globals.getContext(), true);
			TNAT_DB_UtilityFunctions.UpdateDeviceUploadTime(TUUtilityFunctions.getCurrentTimeSecondsRounded(CurrentUnixTS));

			boolean success = false;

			success = TUExportDB.exportDatabaseBlocking(TNAT_INTERNAL_Globals.getContext(),
					"TNData",
					TNAT_INTERNAL_Globals.getDbInstance(),
					TNAT_INTERNAL_Globals.getDeploymentToken(), "",
					false,
					fromStart);

			// unset the export in progress flag
			TNAT_INTERNAL_Preference.setExportInProgressPreference(TNAT_INTERNAL_Globals.getContext(), false);

			//clear out and re-add device info if need be
			if (success) {

				// Recomputed after the blocking export, which can take a while. From here
				// CurrentUnixTS holds rounded seconds, not milliseconds.
				CurrentUnixTS = TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis());

				TNAT_SDK_Helper.checkIfShouldInsertDeviceInfo(CurrentUnixTS, false);
			}

			TNAT_SDK_Helper.startQoS();
		} else {
			//still need to send the export complete
			broadcastExportConplete(false,fromStart);
		}
	}

	/**
	 * Sent through LocalBroadcastManager, so only receivers in this process get it.
	 */
	protected static void broadcastExportConplete(boolean success,boolean fromStart) {

		Intent exportIntent = new Intent();
		exportIntent.setAction(TUSDKCallbacks.getExportComplete_Action());
		exportIntent.putExtra(TUSDKCallbacks.getExportCompleteSuccess_Extra(),
				success);
		exportIntent.putExtra(TUSDKCallbacks.getExportFromStart_Extra(),
				fromStart);

		LocalBroadcastManager.getInstance(
				TNAT_INTERNAL_Globals.getContext()).sendBroadcast(
				exportIntent);

	}

}
