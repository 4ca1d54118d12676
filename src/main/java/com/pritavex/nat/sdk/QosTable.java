package com.pritavex.nat.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.pritavex.utilities.TUException;

/**
 * Package class used for QoS table operations.
 * 
 * 
 */
class QosTable {
    
    /** column name for the connection ID */
    protected static final String CONNECTION_ID_COLUMN         = "CID";
    /** column name for the QoS timestamp */
    protected static final String QOS_TIMESTAMP_COLUMN         = "Q0";
    /** column name for the uplink throughput */
    protected static final String UL_THROUGHPUT_COLUMN         = "Q1";
    /** column name for the downlink throughput */
    protected static final String DL_THROUGHPUT_COLUMN         = "Q2";
    /** column name for the latitude */
    protected static final String LATENCY_COLUMN                = "Q3";
    /** column name for the connection type */
    protected static final String LINK_SPEED_COLUMN            = "Q4";
    /** column name for the signal strength */
    protected static final String RSSI_COLUMN                  = "Q5";
    /** column name for the location */
    protected static final String LOCATION_COLUMN               = "Q6";
    /** column name for the jitter result */
    protected static final String JITTER_COLUMN               = "T1";
    /** column name for the packet discard result */
    protected static final String PACKET_DISCARD_COLUMN               = "T2";
    /** column name for the transmitted bytes result */
    protected static final String TX_BYTES_COLUMN               = "T3";
    /** column name for the transmitted packets result */
    protected static final String TX_PACKETS_COLUMN               = "T4";
    /** column name for the received bytes result */
    protected static final String RX_BYTES_COLUMN               = "T5";
    /** column name for the received packets result */
    protected static final String RX_PACKETS_COLUMN               = "T6";
    /** column name for the packet loss result */
    protected static final String PACKET_LOSS_COLUMN               = "T10";
    /** column name for the test create timestamp */
    protected static final String CREATE_TIMESTAMP_COLUMN               = "CD";
    /** column name for the velocity */
    protected static final String VELOCITY_COLUMN               = "TQ11";
    /** column name for the device free memory */
    protected static final String FREE_MEMORY_COLUMN               = "TQ13";
    /** column name for the CPU */
    protected static final String CPU_COLUMN               = "TQ14";
    /** column name for the device battery level */
    protected static final String BATTERY_LEVEL_COLUMN               = "TQ15";
    /** column name for the device battery state */
    protected static final String BATTERY_STATE_COLUMN               = "TQ16";
    /** column name for the device free storage */
    protected static final String FREE_STORAGE_COLUMN               = "TQ17";
    /** column name for delta transmitted bytes */
    protected static final String DELTA_TX_BYTES_COLUMN               = "TQ18";
    /** column name for delta received bytes */
    protected static final String DELTA_RX_BYTES_COLUMN               = "TQ19";
    /** column name for the RSRP */
    protected static final String RSRP_COLUMN               = "TQ20";
    /** column name for the RSRQ */
    protected static final String RSRQ_COLUMN               = "TQ21";
    /** column name for the RSSNR */
    protected static final String RSSNR_COLUMN               = "TQ22";
    /** column name for the CQI */
    protected static final String CQI_COLUMN               = "TQ23";
    /** column name for the timing advance */
    protected static final String TIMING_ADVANCE_COLUMN        = "TQ24";
    /** column name for the downlink transfer size */
    protected static final String DL_TP_SIZE_COLUMN            = "TQ25";
    /** column name for the uplink transfer size */
    protected static final String UL_TP_SIZE_COLUMN            = "TQ26";
    /** column name for the QoS Trigger */
    protected static final String QOS_TRIGGER_COLUMN           = "TQ27";
    /** column name for the system uptime value */
    protected static final String SYS_UP_TIME_COLUMN           = "TQ28";
    /** column name for the downlink throughput server */
    protected static final String DL_TP_SERVER_COLUMN          = "TQ29";
    /** column name for the uplink throughput server */
    protected static final String UL_TP_SERVER_COLUMN          = "TQ30";
    /** column name for the SR server name */
    protected static final String SR_SERVER_COLUMN          = "TQ31";
    
    /** the table name */
    protected static final String TABLE_NAME      = DatabaseTables.qosTable;
    /** the tag displayed in the logs */
    protected static final String TAG             = "TNAT_DBTABLE_QoS";

    
    /**
     * Method for building a set of QoS Test Content Values
     * 
     * @param Conn_ID
     *            the connection ID assigned to the results
     * @param qos_ts
     *            the timestamp when the experiment started
     * @param avg_ul_tp
     *            the average uplink throughput from the experiment
     * @param avg_dl_tp
     *            the average downlink throughput from the experiment
     * @param latency
     *            the maximum, minimum and average latency of the experiment
     * @param linkSpeed
     *            the Wi-Fi link speed
     * @param rssi
     *            the RSSI evaluated during the connection
     * @param loc
     *            the location at the time of the test
     * @param jitter
     *            the jitter evaluated during the Qos connection
     * @param packetDiscard
     *            the packets discarded during a connection
     * @param txbyte
     *            the number of bytes transmitted by a connection
     * @param txpack
     *            the number of packets transmitted by a connection
     * @param rxbyte
     *            the number of bytes received by a connection
     * @param rxpack
     *            the number of packets received by a connection
     * @param packLoss
     *            packet error loss evaluated during a connection
     * @param cdts
     *            the create timestamp of the experiment
     * @param velocity
     *            the current device velocity
     * @param devFreeMem
     *            the available free memory on the device
     * @param devCPU
     *            the device CPU usage
     * @param battLvl
     *            the device battery level
     * @param battState
     *            the device battery state
     * @param devFreeStorage
     *            the available free storage space
     * @param deltaTxBytes
     *            the change in number of bytes transmitted by the device
     * @param deltaRxBytes
     *            the change in number of bytes received by the device
     * @param rsrp
     *            the Reference Signal Received Power
     * @param rsrq
     *            the Reference Signal Received Quality
     * @param rssnr
     *            the signal-to-noise ratio
     * @param cqi
     *            the Channel Quality Index
     * @param ta
     *            the Timing Advance cell info parameter
     * @param DLTPSize
     *            the size of the downlink transfer
     * @param ULTPSize
     *            the size of the uplink transfer
     * @param QoSTrigger
     *            the reason the QoS experiment was launched
     * @param sysUpTime
     *            the system uptime
     * @param dltpServer
     *            the downlink throughput server
     * @param ultpServer
     *            the uplink throughput server
     * @param srServer
     *            the SR server
     */
    protected static ContentValues buildQosValues(int Conn_ID, long qos_ts, double avg_ul_tp, double avg_dl_tp,
            String latency, int linkSpeed, int rssi, String loc, String jitter, String packetDiscard, long txbyte,
            long txpack, long rxbyte, long rxpack, String packLoss, long cdts, String velocity,
            long devFreeMem, double devCPU, double battLvl, int battState, long devFreeStorage,
            long deltaTxBytes, long deltaRxBytes, int rsrp, int rsrq, int rssnr, int cqi, int ta,
            long DLTPSize, long ULTPSize, int QoSTrigger, long sysUpTime,
            String dltpServer, String ultpServer, String srServer) {

        // Each argument goes into the column named by its constant, with no checking or
        // conversion. Throughputs, CPU and battery level are stored as doubles. Latitude,
        // location, jitter, discard, loss, velocity and server names are stored as strings, and
        // null ones become SQL NULL. Byte and packet counts, transfer sizes, uptime and timestamps
        // are longs, and the radio values and trigger are ints.
        ContentValues initialValues = new ContentValues();
        initialValues.put(CONNECTION_ID_COLUMN, Conn_ID);
        initialValues.put(QOS_TIMESTAMP_COLUMN, qos_ts);
        initialValues.put(UL_THROUGHPUT_COLUMN, avg_ul_tp);
        initialValues.put(DL_THROUGHPUT_COLUMN, avg_dl_tp);
        initialValues.put(LATENCY_COLUMN, latency);
        initialValues.put(LINK_SPEED_COLUMN, linkSpeed);
        initialValues.put(RSSI_COLUMN, rssi);
        initialValues.put(LOCATION_COLUMN, loc);
        initialValues.put(JITTER_COLUMN, jitter);
        initialValues.put(PACKET_DISCARD_COLUMN, packetDiscard);
        initialValues.put(TX_BYTES_COLUMN, txbyte);
        initialValues.put(TX_PACKETS_COLUMN, txpack);
        initialValues.put(RX_BYTES_COLUMN, rxbyte);
        initialValues.put(RX_PACKETS_COLUMN, rxpack);
        initialValues.put(PACKET_LOSS_COLUMN, packLoss);
        initialValues.put(CREATE_TIMESTAMP_COLUMN, cdts);
        initialValues.put(VELOCITY_COLUMN, velocity); // TQ11
        initialValues.put(FREE_MEMORY_COLUMN, devFreeMem); // TQ13
        initialValues.put(CPU_COLUMN, devCPU); // TQ14
        initialValues.put(BATTERY_LEVEL_COLUMN, battLvl); // TQ15
        initialValues.put(BATTERY_STATE_COLUMN, battState); // TQ16
        initialValues.put(FREE_STORAGE_COLUMN, devFreeStorage); // TQ17
        initialValues.put(DELTA_TX_BYTES_COLUMN, deltaTxBytes); // TQ18
        initialValues.put(DELTA_RX_BYTES_COLUMN, deltaRxBytes); // TQ19
        initialValues.put(RSRP_COLUMN, rsrp); // TQ20
        initialValues.put(RSRQ_COLUMN, rsrq); // TQ21
        initialValues.put(RSSNR_COLUMN, rssnr); // TQ22
        initialValues.put(CQI_COLUMN, cqi); // TQ23
        initialValues.put(TIMING_ADVANCE_COLUMN, ta); // TQ24
        initialValues.put(DL_TP_SIZE_COLUMN, DLTPSize); // TQ25
        initialValues.put(UL_TP_SIZE_COLUMN, ULTPSize); // TQ26
        initialValues.put(QOS_TRIGGER_COLUMN, QoSTrigger); //TQ27
        initialValues.put(SYS_UP_TIME_COLUMN, sysUpTime); // TQ28
        initialValues.put(DL_TP_SERVER_COLUMN, dltpServer);//TQ29
        initialValues.put(UL_TP_SERVER_COLUMN, ultpServer);//TQ30
        initialValues.put(SR_SERVER_COLUMN, srServer);//TQ31
        return initialValues;
    }
    
    /**
     * Returns the Q0 timestamp of the row with the highest _id, or the default error code. That
     * code comes back when the table is empty, the value is NULL or empty, or the parse throws.
     */
    protected static long getLastQosTimestamp(){
        long TS = TUException.getDefaultErrorCode();
        if (!DbUtilityFunctions.isTableEmpty(TABLE_NAME)) {
            try {
                SQLiteDatabase db = DbUtilityFunctions.getDatabase();
                Cursor result;
                result = db.rawQuery("Select " + QOS_TIMESTAMP_COLUMN + " FROM "
                        + TABLE_NAME + " ORDER BY " + "_id DESC LIMIT 1",
                        new String[] {});
                result.moveToFirst();
                String QOS_TS = result.getString(0);
                // The value is read as text, so both NULL and an empty string map to the error
                // code instead of reaching parseLong.
                if (QOS_TS != null && !QOS_TS.equals("")) {
                    TS = Long.parseLong(QOS_TS);
                } else {
                    TS = TUException.getDefaultErrorCode();
                }
                result.close();
            } catch (Exception e1) {
                String error = "Error retrieving start of last qos test";
                ErrorLimitLogger.logErrorWithThrowable(TAG, error, e1);
                TS = TUException.getDefaultErrorCode();
            }
        }
        return TS;
    }
    
    /**
     * Gets the last QoS trigger.
     * 
     * @return the QoS trigger in an int
     */
    protected static int getLastQosTrigger() {
        // Returns the trigger of the row with the highest _id, or -1 on an empty table or on any
        // exception. Callers must test for -1, not the TUException default code.
        int trig = -1;
        if (!DbUtilityFunctions.isTableEmpty(TABLE_NAME)) {
            try {
                SQLiteDatabase db = DbUtilityFunctions.getDatabase();
                Cursor result;
                result = db.rawQuery("Select " + QOS_TRIGGER_COLUMN + " FROM " + TABLE_NAME
                        + " ORDER BY " + "_id DESC LIMIT 1", new String[] {});
                result.moveToFirst();
                trig = result.getInt(0);
                result.close();
            } catch (Exception e1) {
                String error = "Error retrieving the last qos test trigger";
                ErrorLimitLogger.logErrorWithThrowable(TAG, error, e1);
                trig = -1;
            }
        }
        return trig;
    }
    
    /**
     * Gets the last Qos connection id and timestamp.
     * @return a bundle containing a long, CD, which relates to the create timestamp
     * and an int, CID, which relates to the connection id. Both hold the default error code
     * if there was an error.
     */
    protected static Bundle getLastQosConnectionInfo() {
        // The bundle keys are the column names "CID" and "CD". On success the method returns early
        // with the parsed values. An empty table or exception falls through to the code below,
        // which sets both keys to the default error code.
        Bundle bundle = new Bundle();
        if (!DbUtilityFunctions.isTableEmpty(TABLE_NAME)) {
            try {
                SQLiteDatabase db = DbUtilityFunctions.getDatabase();
                Cursor result;
                result = db.rawQuery("Select " + QosTable.CONNECTION_ID_COLUMN + ", "
                        + QosTable.CREATE_TIMESTAMP_COLUMN + " FROM " + TABLE_NAME 
                        + " ORDER BY " + "_id DESC LIMIT 1", new String[] {});
                result.moveToFirst();
                String qos_CONN = result.getString(0);
                String qos_TS = result.getString(1);
                long timestamp;
                // Null or empty values are handled per field, so a valid timestamp can sit beside
                // an error-code connection id, and the reverse.
                if (qos_TS != null && !qos_TS.equals("")) {
                    timestamp = Long.parseLong(qos_TS);
                } else {
                    timestamp = TUException.getDefaultErrorCode();
                }
                int connectionId;
                if(qos_CONN != null && !qos_CONN.equals("")){
                    // A connection id that is not a valid int makes parseInt throw. The catch then
                    // leaves both keys to be set to the error code below.
                    connectionId = Integer.parseInt(qos_CONN);
                } else {
                    connectionId = TUException.getDefaultErrorCode();
                }
                bundle.putInt(QosTable.CONNECTION_ID_COLUMN, connectionId);
                bundle.putLong(QosTable.CREATE_TIMESTAMP_COLUMN, timestamp);
                result.close();
                return bundle;
            } catch (Exception e1) {
                String error = "Error retrieving start and connID of last qos test";
                ErrorLimitLogger.logErrorWithThrowable(TAG, error, e1);
            }
        }
        // Reached only on an empty table or after an exception, so both keys always end up
        // present.
        bundle.putInt(QosTable.CONNECTION_ID_COLUMN, TUException.getDefaultErrorCode());
        bundle.putLong(QosTable.CREATE_TIMESTAMP_COLUMN, TUException.getDefaultErrorCode());
        return bundle;
    }

}
