/*
 * Runnable that performs one export of the SDK database when AutomatedCollection allows it. It
 * stops QoS listening and, unless the run comes from start, closes out the current connection row
 * and attaches a final QoS/ADU record to it. It then exports while the in-progress preference is
 * set, and on success records the export time and rechecks device info. The failure paths report
 * through a local export-complete broadcast.
 */
package com.pritavex.nat.sdk;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.pritavex.utilities.DatabaseUtils;
import com.pritavex.utilities.TUBroadcastConstants;
import com.pritavex.utilities.TUUtilityFunctions;
import com.pritavex.utilities.export.DatabaseExporter;

public class ExportTask implements Runnable {

    /**
     * forced is passed to shouldExport; start skips the connection close-out and is passed on to
     * the exporter and the broadcast.
     */
    boolean forced = false;
    boolean start = false;

    public ExportTask(boolean forced, boolean start) {
        this.forced = forced;
        this.start = start;
    }

    @Override
    public void run() {
        if (AutomatedCollection.shouldExport(forced)) {

            // Without a device id the tables are cleared and the task returns with a failure result.
            if (!AutomatedCollection.ensureDeviceId()) {
                DatabaseUtils.clearTables(SdkState.getDatabase(), true, false);
                sendExportResult(false, start);
                return;
            }

            // One millisecond reading, rounded to seconds, stamps the connection end, the QoS row
            // and the upload time, so all three agree.
            long CurrentUnixTS = System.currentTimeMillis();

            AutomatedCollection.stopQosListening();

            if (!start) {

                boolean lastConnectionOpen = DbUtilityFunctions.isLastConnectionOpen();

                if (SdkState.isRunning() || lastConnectionOpen) {
                    int connid;
                    // An open last connection has its end timestamp moved to now. Otherwise
                    // endOpenConnection finds no open connection and gives -1.
                    if (lastConnectionOpen) {
                        connid = ConnectionTable.updateEndTimestamp(
                                TUUtilityFunctions.getCurrentTimeSecondsRounded(CurrentUnixTS));
                    } else {
                        connid = DbUtilityFunctions
                                .endOpenConnection(TUUtilityFunctions.getCurrentTimeSecondsRounded(CurrentUnixTS));
                    }

                    // Without a connection id the QoS row has nothing to attach to, so the export
                    // is abandoned as a failure.
                    if (connid == -1) {
                        sendExportResult(false, start);
                        return;
                    }
                    AutomatedCollection.insertQosAndAdu(CurrentUnixTS, false, true, TNAT_SDK_TEST_TRIGGER_ENUM.OnExport,
                            false, connid);
                }
            }

            // The in-progress flag brackets only the exportDatabaseNow call.
            PreferenceStore.setExportInProgress(SdkState.getContext(), true);
            DbUtilityFunctions
                    .updateDeviceUploadTimestamp(TUUtilityFunctions.getCurrentTimeSecondsRounded(CurrentUnixTS));
            boolean success = DatabaseExporter.exportDatabaseNow(SdkState.getContext(), "TNData",
                    SdkState.getDatabase(), SdkState.getDeploymentToken(), "", false, start);
            PreferenceStore.setExportInProgress(SdkState.getContext(), false);
            if (success) {
                PreferenceStore.setLastExportTime(SdkState.getContext(), System.currentTimeMillis());
                // Taken again after the export, which may take a while, and rounded to seconds
                // before being passed to checkDeviceInfo.
                CurrentUnixTS = TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis());
                AutomatedCollection.checkDeviceInfo(CurrentUnixTS, false);
            }
        } else {
            sendExportResult(false, start);
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this process see it; the intent
     * carries the success flag and whether the export came from start.
     */
    protected static void sendExportResult(boolean success, boolean fromStart) {
        Intent exportIntent = new Intent();
        exportIntent.setAction(TUBroadcastConstants.getExportComplete_Action());
        exportIntent.putExtra(TUBroadcastConstants.getExportCompleteSuccess_Extra(), success);
        exportIntent.putExtra(TUBroadcastConstants.getExportFromStart(), fromStart);
        LocalBroadcastManager.getInstance(SdkState.getContext()).sendBroadcast(exportIntent);
    }
}
