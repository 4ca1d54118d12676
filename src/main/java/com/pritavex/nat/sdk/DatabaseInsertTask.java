/*
 * Stores one collected record in the SDK's SQLite database off the main thread, then reacts to the
 * outcome on the main thread. doInBackground passes the input to insertRecord. insertRecord skips
 * the write during an export or when the database size check fails; otherwise it dispatches on the
 * bundle's Function string to the matching InsertDataHelper method. Connection inserts also close
 * or recover the previous connection, record the new connection id in SdkState and queue QoS and
 * application usage rows for the previous connection, while QoS inserts send a local broadcast.
 * handleInsertResult then reads flags copied into the result bundle to update SdkState and start
 * or restart automated collection.
 */
package com.pritavex.nat.sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.pritavex.qos.sdk.TTQoSSDK;
import com.pritavex.utilities.DatabaseUtils;
import com.pritavex.utilities.TUUtilityFunctions;

/**
 * Asynchronously handles all SQL INSERT transactions
 */
@SuppressLint("NewApi")
class DatabaseInsertTask extends AsyncTask<Bundle, Void, Bundle> {
    private static final String TAG = "TNAT_DB_Insertions";
    /**
     * Only the empty string has an effect: onPreExecute logs its start message only when this is
     * empty, and any other value suppresses that log.
     */
    private String showLoading = "";

    DatabaseInsertTask(String showLoading) {
        this.showLoading = showLoading;
    }

    /**
     * Sends a local broadcast announcing that new QoS test data was stored
     */
    protected static void broadcastQoSData(
        long startTime, long endTime, boolean throughputTestOccurred,
        boolean testPassed) {
        // The intent goes through LocalBroadcastManager, so only receivers registered in this
        // app's process see it; receivers must read the extras with the same TTQoSSDK key getters
        // used here.
        ErrorLimitLogger.logInfo(TAG, "broadcast new QOS data ");
        Intent i = new Intent();
        String action = SdkConfig.getQoSTpAction();
        i.setAction(action);
        i.putExtra(TTQoSSDK.getQoSTestExtraStartTime(), startTime);
        i.putExtra(TTQoSSDK.getQosTestExtraEndTime(), endTime);
        i.putExtra(TTQoSSDK.getQosTestExtraHasThroughput(), throughputTestOccurred);
        i.putExtra(TTQoSSDK.getQoSTestExtraPassed(), testPassed);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(SdkState.getContext());
        manager.sendBroadcast(i);
    }

    /**
     * Runs on the main thread before doInBackground.
     */
    @Override
    protected void onPreExecute() {
        if (this.showLoading.equals("")) {
            String msg = "In PreExecute of dataInsertion";
            ErrorLimitLogger.logInfo(TAG, msg);
        }
    }

    /**
     * Reads only records[0] and ignores any further bundles. Returns null during an export, an
     * empty Bundle when the size check fails, and otherwise the helper's result bundle tagged with
     * Function.
     */
    protected Bundle insertRecord(Bundle... records) {
        String Function = records[0].getString("Function");
        Bundle results = new Bundle();

        // An export in progress blocks every insert, and the record is dropped rather than kept
        // for later.
        boolean midExport = PreferenceStore.isExportInProgress(SdkState.getContext());
        if (midExport) {
            String msg = "Mid export, not inserting " + Function + " record";
            // The pending flag is normally cleared at the end of the connection branch, which does
            // not run here, so it is cleared now to keep it from staying set.
            if (Function != null && Function.contains("ConnectionData")) {
                SdkState.setConnectionEntryPending(false);
            }
            ErrorLimitLogger.logWarning(TAG, msg);
            // A null result makes handleInsertResult return at once.
            return null;
        }

        // When the size check returns true, no branch runs and the empty Bundle is returned; with
        // no Success, FROM_START_CONN or CONN_ID keys, handleInsertResult then only logs.
        if (!DatabaseUtils.checkFileSizeLimits(SdkState.getContext(), DatabaseTables.databaseName, SdkState.getDbUtilities())) {
            // Branches are tested in order with contains, so the first substring that matches
            // picks the insert; Function values need not match exactly.
            if (Function != null && Function.contains("ScanResultReceiver")) {
                String msg = "In Async inserting wifi scan results";
                ErrorLimitLogger.logInfo(TAG, msg);
                String locInfo = records[0].getString("Location");
                long unixTimeStamp = records[0].getLong("TimeStamp");
                results = InsertDataHelper.insertWifiScanData(records[0], locInfo, unixTimeStamp);
            } else if (Function != null && Function.contains("DeviceData")) {
                String msg = "In Async inserting device data";
                ErrorLimitLogger.logInfo(TAG, msg);
                String UID = records[0].getString("UID");
                String D0 = records[0].getString("D0");
                String D1 = records[0].getString("D1");
                String D3 = records[0].getString("D3");
                String T7 = records[0].getString("T7");
                int T8 = records[0].getInt("T8");
                long T9 = records[0].getLong("T9");
                long CD = records[0].getLong("CD");
                String TD10 = records[0].getString("TD10");
                long TD11 = records[0].getLong("TD11");
                long TD12 = records[0].getLong("TD12");
                String TD13 = records[0].getString("TD13");
                String TD14 = records[0].getString("TD14");
                String TD16 = records[0].getString("TD16");
                String TD17 = records[0].getString("TD17");
                String TD18 = records[0].getString("TD18");
                int TD19 = records[0].getInt("TD19");
                int TD20 = records[0].getInt("TD20");
                results = InsertDataHelper.insertDeviceRecord(
                    UID, D0, D1, D3, T7, T8, T9, CD, TD10, TD11, TD12, TD13, TD14, TD16, TD17, TD18, TD19, TD20);
            } else if (Function != null && Function.contains("ConnectionData")) {
                String msg = "In Async inserting connection data";
                // Both flags default to false when absent and are copied into the result for
                // handleInsertResult.
                boolean fromStart = records[0].getBoolean("FROM_START_CONN");
                boolean fromConnReceiver = records[0].getBoolean("FROM_CONNECTIVITY_RECEIVER");
                ErrorLimitLogger.logInfo(TAG, msg);
                int conn_type = records[0].getInt("C0");
                int tech = records[0].getInt("C1");
                String sp = records[0].getString("C3");
                long scts = records[0].getLong("C4");
                // The creation date is passed to the helper as 0 rather than read from the bundle.
                long CreationDate = 0;
                int Cid = records[0].getInt("C6");
                int Lac = records[0].getInt("C7");
                String bssid = records[0].getString("C8");
                String ssid = records[0].getString("C9");
                long DHCPResponse = records[0].getLong("T11");
                long AuthenticationTime = records[0].getLong("T12");
                int MCC = records[0].getInt("TC15");
                int MNC = records[0].getInt("TC16");
                int TZone = records[0].getInt("TC17");
                int PCI = records[0].getInt("TC18");
                long SCTSInMillis = records[0].getLong("SCTSMILLISECONDS");
                // Cellular Vars
                int CellularChannel = records[0].getInt("TC19");
                int wifiFrequency = records[0].getInt("TC20");
                int BSIC = records[0].getInt("TC21");

                // The previous connection is closed at the new connection's C4 timestamp before
                // the new row is written; a start-up connection goes through recoverConnectionEnd
                // instead.
                if (!fromStart) {
                    DbUtilityFunctions.endOpenConnection(scts);
                } else {
                    AutomatedCollection.recoverConnectionEnd();
                }
                results = InsertDataHelper.insertConnectionRecord(
                    conn_type, tech, sp, scts, CreationDate, Cid, Lac, bssid, ssid,
                    DHCPResponse, AuthenticationTime, MCC, MNC, TZone, PCI, CellularChannel, wifiFrequency, BSIC);
                // These copies let handleInsertResult, which sees only the result bundle, choose
                // its path and update SdkState with C0, C9 and C3.
                results.putBoolean("FROM_CONNECTIVITY_RECEIVER", fromConnReceiver);
                results.putBoolean("FROM_START_CONN", fromStart);
                results.putLong("SCTSMILLISECONDS", SCTSInMillis);
                results.putInt("C0", conn_type);
                results.putString("C9", ssid);
                results.putString("C3", sp);

                // If the helper reports CONN_ID -1, the connection table's row count stands in,
                // raised to 1 when the table is empty. The fallback is not written back to
                // CONN_ID, so handleInsertResult still sees -1.
                int lastKnownConnectionFromDB = results.getInt("CONN_ID");
                if (lastKnownConnectionFromDB == -1) {
                    lastKnownConnectionFromDB =
                        DatabaseUtils.getRowCount(SdkState.getDatabase(), DatabaseTables.connectionTable);
                    if (lastKnownConnectionFromDB == 0) {
                        lastKnownConnectionFromDB = 1;
                    }
                }
                SdkState.setLastConnectionId(lastKnownConnectionFromDB);
                // C6 in the result is overwritten with the previous connection's id. Example: a
                // row count of 5 sets the last id to 5 and C6 to 4, and QoS and usage rows are
                // queued for connection 4; with an id of 1 there is no previous connection and
                // nothing is queued.
                results.putInt("C6", SdkState.getLastConnectionId() - 1);
                if (!fromStart && lastKnownConnectionFromDB != 1) {
                    AutomatedCollection.insertQosAndAdu(
                        SCTSInMillis, false, true, TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionEnd,
                        false, SdkState.getLastConnectionId() - 1);
                }
                // QoS listening restarts and the pending flag clears after every connection
                // insert, whether or not it came from start-up.
                AutomatedCollection.startQosListening();
                SdkState.setConnectionEntryPending(false);
            } else if (Function != null && Function.contains("QoSData")) {
                String msg = "In Async inserting qos data";
                ErrorLimitLogger.logInfo(TAG, msg);
                int Conn_ID = records[0].getInt("CID");
                long date = records[0].getLong("Q0");
                double UploadThroughput = records[0].getDouble("Q1");
                double DownloadThroughput = records[0].getDouble("Q2");
                String LArray = records[0].getString("Q3");
                int LinkSpeed = records[0].getInt("Q4");
                int RSSI = records[0].getInt("Q5");
                String LocArray = records[0].getString("Q6");
                String JArray = records[0].getString("T1");
                String PDiscardArray = records[0].getString("T2");
                long TXBytes = records[0].getLong("T3");
                long TXPack = records[0].getLong("T4");
                long RXBytes = records[0].getLong("T5");
                long RXPack = records[0].getLong("T6");
                String PLostArray = records[0].getString("T10");
                // The QoS creation date comes from the current clock, rounded by
                // TUUtilityFunctions, not from the bundle.
                long CD = TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis());
                String Velocity = records[0].getString("TQ11");
                long DevFreeMem = records[0].getLong("TQ13");
                double DevAvgCPU = records[0].getDouble("TQ14");
                double DevBattLvl = records[0].getDouble("TQ15");
                int DevBattState = records[0].getInt("TQ16");
                long DevSdFree = records[0].getLong("TQ17");
                long DeltaTxBytes = records[0].getLong("TQ18");
                long DeltaRxBytes = records[0].getLong("TQ19");
                int Rsrp = records[0].getInt("TQ20");
                int Rsrq = records[0].getInt("TQ21");
                int Rssnr = records[0].getInt("TQ22");
                int Cqi = records[0].getInt("TQ23");
                int TA = records[0].getInt("TQ24");
                long DLTPSize = records[0].getLong("TQ25");
                long ULTPSize = records[0].getLong("TQ26");
                int QoSTrigger = records[0].getInt("TQ27");
                long SystemUptime = records[0].getLong("TQ28");
                String DLTPAddress = records[0].getString("TQ29");
                String ULTPAddress = records[0].getString("TQ30");
                String SrAddress = records[0].getString("TQ31");
                boolean inPassiveMode = records[0].getBoolean("IN_PASSIVE_MODE");
                results = InsertDataHelper.insertQoSRecord(
                    Conn_ID, date, UploadThroughput, DownloadThroughput, LArray, LinkSpeed, RSSI,
                    LocArray, JArray, PDiscardArray, TXBytes, TXPack, RXBytes, RXPack, PLostArray, CD,
                    Velocity, DevFreeMem, DevAvgCPU, DevBattLvl, DevBattState, DevSdFree, DeltaTxBytes, DeltaRxBytes, Rsrp,
                    Rsrq, Rssnr, Cqi, TA, DLTPSize, ULTPSize, QoSTrigger, SystemUptime, DLTPAddress,
                    ULTPAddress, SrAddress, inPassiveMode);

                // The test extras are read from the input bundle, and the broadcast is sent
                // without checking whether the insert succeeded.
                long startTime = records[0].getLong(TTQoSSDK.getQoSTestExtraStartTime());
                long endTime = records[0].getLong(TTQoSSDK.getQosTestExtraEndTime());
                boolean throughputTestOccurred = records[0].getBoolean(
                    TTQoSSDK.getQosTestExtraHasThroughput());
                boolean testPassed = records[0].getBoolean(TTQoSSDK.getQoSTestExtraPassed());

                broadcastQoSData(startTime, endTime, throughputTestOccurred, testPassed);

            } else if (Function != null && Function.contains("ApplicationDataUsage")) {
                String msg = "In Async inserting Application Data Usage";
                ErrorLimitLogger.logInfo(TAG, msg);
                long timeStamp = records[0].getLong("CD");
                int CID = records[0].getInt("CID");
                boolean inPassiveMode = records[0].getBoolean("IN_PASSIVE_MODE");
                results = InsertDataHelper.insertAppDataUsage(timeStamp, CID, inPassiveMode);
            } else {
                // Unknown names yield only Success false and Function, so handleInsertResult logs
                // and does nothing else.
                String msg = "In Async with unknown Function: " + Function;
                ErrorLimitLogger.logInfo(TAG, msg);
                results.putBoolean("Success", false);
            }
            // Function is added to the result of every branch so the main-thread handler knows
            // which insert ran.
            results.putString("Function", Function);
        } else {
            return results;
        }
        return results;
    }

    /**
     * Runs on the main thread through onPostExecute. The checks are ordered. A start-up connection
     * starts OnStart tests and stops. Otherwise, CONN_ID 1 from the connectivity receiver resets
     * with the OnExport trigger and stops. Otherwise, the config flag decides whether a
     * ConnectionChange restart happens.
     */
    protected void handleInsertResult(Bundle result) {
        if(result == null) {
            return;
        }
        String function = result.getString("Function");
        String msg = "In Async postExecute just finished " + function + " with message: " + result.getString("MESSAGE");
        ErrorLimitLogger.logInfo(TAG, msg);
        if (result.getBoolean("Success", false)) {
            // An exact match is required here, whereas insertRecord accepts any Function
            // containing ConnectionData.
            if (function.equals("ConnectionData")) {
                SdkState.setConnType(result.getInt("C0"));
                SdkState.setLastConnSsid(result.getString("C9"));
                SdkState.setLastConnProvider(result.getString("C3"));
            }
        }
        if (result.getBoolean("FROM_START_CONN", false)) {
            AutomatedCollection.startTestsForTrigger(TNAT_SDK_TEST_TRIGGER_ENUM.OnStart, 0L);
            return;
        }
        // CONN_ID defaults to -1 when the helper did not set it, so only a helper-reported id of 1
        // takes this path.
        if (result.getInt("CONN_ID", -1) == 1) {
            if (result.getBoolean("FROM_CONNECTIVITY_RECEIVER", false)) {
                AutomatedCollection.resetAndRestart(
                    TNAT_SDK_TEST_TRIGGER_ENUM.OnExport,
                    System.currentTimeMillis());
                return;
            }
        }

        // Other connectivity changes restart collection only while QoS testing on connectivity
        // change is enabled in the config.
        if (SdkState.getConfig().qosTestOnConnectivityChange
                && result.getBoolean("FROM_CONNECTIVITY_RECEIVER", false)) {
            // Reached only for connectivity-receiver results whose CONN_ID is not 1 and that did
            // not come from start-up.
            AutomatedCollection.resetAndRestart(
                TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange,
                System.currentTimeMillis());
        }
    }

    @Override
    protected void onPostExecute(Bundle result) {
        handleInsertResult(result);
    }

    /**
     * Runs on AsyncTask's worker thread; its return value is delivered to onPostExecute on the
     * main thread.
     */
    @Override
    protected Bundle doInBackground(Bundle... inputData) {
        return insertRecord(inputData);
    }
}
