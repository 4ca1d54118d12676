package com.pritavex.nat.sdk;

import com.pritavex.qos.sdk.TTQoSSDK;
import com.pritavex.qos.sdk.TTQoSTestSize;

import java.util.ArrayList;

/**
 * SDK Configuration enums, flags, and static/constant variable values.
 * <p/>
 */
class SdkConfig {
    /**
     * The Location Request Type values are defined from the {@link TNAT_SDK.TTNATLocationRequestType}
     */
    public static final TNAT_SDK.TTNATLocationRequestType locationRequestType = TNAT_SDK.TTNATLocationRequestType.PRIORITY_BALANCED_POWER_ACCURACY;

    // Throughput Test Configuration Data
    /**
     * This value sets the default number of tests that are run on a connection.
     */
    public static final int defaultSampleCount = 1;
    /**
     * This value sets the maximum number of times that a throughput test should be retried.
     */
    public static final int defaultRetryCount = 1;
    /**
     * This value sets the default servers test period.  This value should be in seconds.
     */
    public static final int defaultIntervalSeconds = 60;
    /**
     * This value determines if a test should be forced.
     */
    public static final boolean forceTestFlag = false;
    // Internal Configuration
    /**
     * This value determines if QoS testing is enabled.
     */
    public static final boolean qosEnabled = true;
    /**
     * This value determines if uploading is enabled.
     */
    public static final boolean uploadEnabled = true;
    /**
     * This value sets the default report interval of the test.  This value should be in seconds.
     */
    public static final int reportIntervalSeconds = 300;
    /**
     * Number of minutes in one day.
     */
    public static final int minutesPerDay = 1440;
    /**
     * This value enables/disables location data collection.
     */
    public static final boolean locationEnabled = true;
    /**
     * This value sets the servers connect/receive timeout time.  This value should be in seconds.
     */
    public static final int defaultTimeoutSeconds = 30;
    /**
     * This value defines the default number of packets that will be sent and received for QoS network testing.
     */
    public static final int defaultPacketCount = 20;
    /**
     * This value is used to trigger if local logging should be done or not.
     */
    public static final boolean logEnabled = true;
    /**
     * This value is used to indicate whether to run in debug mode.
     */
    public static final boolean debugEnabled = false;
    /**
     * This value is used to indicate whether to archive oldest logs.
     */
    public static final boolean archiveEnabled = true;
    // Server Sync Configuration
    /**
     * This value sets the servers connect/receive timeout time.  This value should be in seconds.
     */
    public static final int serverTimeoutSeconds = 120;
    /**
     * This value sets the default soft file size limitation on the sdk results database and log files. This value should
     * be in bytes.  This value can be changed using the SetSoftFileSizeLimitation method.
     */
    public static final long defaultSoftFileSizeLimit = 5 * 1024 * 1024;
    /**
     * This value sets the default hard file size limitation on the sdk results database and log files.  This value should
     * be in bytes.  This value can be changed using the SetHardFileSizeLimitation method.
     */
    public static final long defaultHardFileSizeLimit = 8 * 1024 * 1024;
    // Minimum Testing Interval
    /**
     * This value sets the minimum testing period.
     */
    public static final int minTestDurationSeconds = 30;
    /**
     * This value sets the starting initial test time counter offset.
     */
    public static final int initialDelaySeconds = 0;
    /**
     * The default minimum number of upload packets
     */
    public static final int minTestPackets = 5;
    /**
     * The default maximum number of upload packets
     */
    public static final int maxTestPackets = 10;
    /**
     * The share of the export interval that must pass before an export is due.
     */
    private static final double exportDueFraction = 0.90;
    // action string constants
    private static final String qosTpAction = "TNAT: QoSTP_Action";
    /**
     * These names are reachable only through the getters below. Changing the text changes the
     * value every caller of the getter sends or matches.
     */
    private static final String dscProcessedAction = "TNAT: DSC_PROCESSED_Action";
    private static final String dscIsNewExtra = "TNAT: DSC_IS_NEW_EXTRA";
    private static final String initializationCompleteAction = "TNAT: INITIALIZATION_COMPLETE";
    private static final String initializationSuccessExtra = "TNAT: INITIALIZATION_SUCCESS";
    private static final String initializationIncomingDscExtra = "TNAT: INITIALIZATION_INCOMING_DSC";
    /**
     * Mutable flags shared across the whole process. They are plain static fields, with no locking
     * or volatile in this class. The default* ones are what resetNATSettingsToDefaultValues sets.
     */
    public static boolean defaultPassiveModeEnabled = true;
    public static boolean defaultQoSTestOnLocationChange = true;
    public static boolean defaultExportOverCellular = true;
    public static boolean defaultExportOverWifi = true;
    public static boolean ignoreNetworkFlag = true;
    public static boolean defaultCollectAppDataUsage = false;
    // indicates if SDK has been initialized
    public static boolean initialized = false;
    // time at which database was last updated
    public static long lastUpdateTime = 0;
    // indicates if connectivity is available
    public static Boolean connectivityAvailable = false;
    // list of dscId's for dscs which are currently pending
    public static ArrayList<String> pendingDscIds = new ArrayList<>();
    // stored throughput samples
    public static ArrayList<Double[]> throughputSamples = new ArrayList<>();
    // default minimum seconds between two passive, server response and throughput tests
    public static long defaultMinPassiveTestDeltaSeconds = 0;
    public static long defaultMinResponseTestDeltaSeconds = 0;
    public static long defaultMinThroughputTestDeltaSeconds = 0;
    /**
     * Read from TTQoSSDK once, when SdkConfig is first loaded. Later changes inside TTQoSSDK do
     * not show up in these fields.
     */
    public static TTQoSTestSize.TestSize throughputTestSize = TTQoSSDK.getThroughputTestSize();
    public static Integer minNumberOfPackets = TTQoSSDK.getMinimumNumberOfPackets();
    public static Integer minServerResponsePacketSize = TTQoSSDK.getMinimumServerResponseTestPacketSize();
    public static Integer minServerResponseTimeout = TTQoSSDK.getMinimumServerResponseTimeOut();
    public static Integer minDownloadTimeout = TTQoSSDK.getMinimumThroughputTestDownloadTimeout();
    public static Integer minUploadTimeout = TTQoSSDK.getMinimumThroughputTestUploadTimeout();
    /**
     * Mutable default of 10, unlike the constant defaultRetryCount above.
     */
    public static int maxRetries = 10;
    // indicates if a token check is running
    public static boolean tokenCheckRunning = false;
    // list of files that need to be synced
    public static ArrayList<String> pendingLogFiles = new ArrayList<>();

    //region Get functions

    public static double getExportDueFraction() {
        // A fraction, not a percentage: 0.90 of a 24-hour interval is 21.6 hours.
        return exportDueFraction;
    }

    public static String getInitializationSuccessExtra() {
        return initializationSuccessExtra;
    }

    public static String getInitializationIncomingDscExtra() {
        return initializationIncomingDscExtra;
    }

    public static String getInitializationCompleteAction() {
        return initializationCompleteAction;
    }

    public static String getQoSTpAction() {
        return qosTpAction;
    }

    public static String getDscProcessedAction() {
        return dscProcessedAction;
    }

    public static String getDscIsNewExtra() {
        return dscIsNewExtra;
    }

    //endregion
}
