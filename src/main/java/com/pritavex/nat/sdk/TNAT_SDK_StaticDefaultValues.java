package com.pritavex.nat.sdk;

import com.pritavex.qos.sdk.TTQoSSDK;
import com.pritavex.qos.sdk.TTQoSTestSize;

import java.util.ArrayList;

/**
 * This class sets up the default variables that are used by NATSDK if no overrides are set by the developer
 * If the overrides are set, their values are set during in the NAT Configuration
 *
 */
class TNAT_SDK_StaticDefaultValues
{
	/** to enable TNAT in passive mode (only data collection) */
	public static boolean enablePassiveMode = true;
        /** to enable periodic server response tests */
        public static final boolean enablePeriodicServerResponseTest = true;
        /** The number of seconds between server response tests*/
        public static final int periodicServerResponseTestFrequency = 60;
	/** to enable periodic throughput tests */
	public static final boolean enablePeriodicThroughputTest = true;
	/** The number of seconds between throughput tests*/
	public static final int periodicThroughputTestFrequency = 300;
	/** Run a QoS test on a connectivity change*/
	public static final boolean enableQoSTestOnConnectivityChange = true;
	/** Enable server response testing over cellular*/
	public static final boolean enableServerResponseTestOverCellular = true;
        /** Enable throughput testing over cellular*/
        public static final boolean enableThroughputTestOverCellular = false;
        /** Run a QoS test on a location change*/
        public static boolean enableQoSTestOnLocationChange = true;
	/** to enable export timer*/
	public static final boolean exportTimerEnabled = true;
	/** Time (in minutes) between data export*/
	public static final int exportFrequency = 24 * 60;
	/**
	 * Default soft cutoff for the device file size (5 mb) where old records are purged as new records are added.
	 */
	public static final long softFileLimit = 5242880;
	/** Hard limit (default) for the device file size (8 mb). Recording is turned off at this point*/
	public static final long hardFileLimit = 8388608;
	/**  The minimum distance (in meters) that has to change from the last location update before the timer is started.*/
	public static final int locationUpdateDistance = 30;

        /** Location deltas used to trigger server response and throughput tests*/
        public static final int locationServerResponseTestDelta = 1;
        /**
         * Static final int fields with constant values are inlined into the classes that read
         * them. Changing these values takes effect only where those classes are recompiled.
         */
        public static final int locationThroughputTestDelta = 1;
	/**  The minimum time (in seconds) between location updates.*/
	public static final int locationUpdateTime = 20;
	/**  The accuracy setting used to collect location data*/
	public static final TNAT_SDK.TTNATLocationRequestType locationType = TNAT_SDK.TTNATLocationRequestType.PRIORITY_BALANCED_POWER_ACCURACY;
	/** Min delta for a passive result in time (DISABLED BY DEFAULT)*/
	public static long minPassiveTestDeltaInSeconds = 0;
	/** Min delta for a responsiveness result in time (DISABLED BY DEFAULT)*/
	public static long minResponseTestDeltaInSeconds = 0;
	/** minimum time between any two throughput tests (DISABLED BY DEFAULT)*/
	public static long minThroughputTestDeltaInSeconds = 0;
	/** Location filtering value (DISABLED BY DEFAULT)*/
	public static ArrayList<Double[]> locationFilter = new ArrayList<Double[]>();
	/** SSID filtering values (DISABLED BY DEFAULT)*/
	public static ArrayList<String> networkTestFilter = new ArrayList<String>();
        /** Application usage tracking */
        public static boolean enableCollectingApplicationDataUsage = false;
        /** WiFi scan collection */
        public static final boolean enableCollectingWifiScans = false;
        /** allow to export data over cellular*/
	public static boolean exportOnCellular = true;
        /** Number of applications to track usage for*/
        public static int defaultNumberOfApplicationsToTrack = 10;
        /** Include System's Apps in the application usage data collection*/
        public static boolean includeSystemApps = false;
        /**
         * This list is public, mutable and shared by the whole process. It starts empty, and
         * entries added anywhere stay until removed.
         */
        public static ArrayList<String> systemAppsToInclude = new ArrayList<String>();
        /** allow to export data over wifi*/
	public static boolean exportOnWifi = true;
	/**
	 * This field is not final, so any code in the process can change it at runtime. The new value
	 * is seen by every later reader.
	 */
	public static boolean dynamicConfigurationEnabled = true;
	/** to determine should auto update or not */
	public static boolean shouldAutoUpdate = false;
	/** Based on this frequency the service will stop after particular time interval and again start after x minutes */
	public static long shouldAutoUpdateFreq = 0;
	
    /**
     * This is a boxed Boolean, so it can be set to null. Using null in a condition unboxes it and
     * throws NullPointerException.
     */
    public static Boolean exportLogsWithData = false;

        
        /** Minimum frequency for periodic throughput tests (in seconds) */
        public static final int minimumPeriodicThroughputFrequency = 120;
        /** Minimum frequency for periodic response tests (in seconds) */
        public static final int minimumServerResponseTestFrequency = 30;
    
        /** Minimum frequency for the periodic export timer */
        public static final int minimumPeriodicExportTimerFrequency = 0;
        
        /** Minimum distance for periodic location timing (in meters) */
        public static final int minimumLocationDistance = 5;
        
        /** Minimum time for periodic location timing (in seconds) */
        public static final int minimumLocationTime = 10;
        
        /** Default QoS size */
        public static TTQoSTestSize.TestSize qosTestSize = TTQoSSDK.getThroughputTestSize();
        
        /** Default server response test packet size */
        public static Integer qosServerResponseTestPacketSize = TTQoSSDK.getMinimumServerResponseTestPacketSize();
        
        /** Default server response test timeout */
        public static Integer qosServerResponseTestTimeout = TTQoSSDK.getMinimumServerResponseTimeOut();
        
        /** Default number of packets for a response test  */
        public static Integer qosNumberOfServerResponseTestPackets = TTQoSSDK.getMinimumNumberOfPackets();
        
        /** Default download throughput test duration  */
        public static Integer qosThroughputTestDownloadTimeout = TTQoSSDK.getMinimumThroughputTestDownloadTimeout();
        
        /** Default upload throughput test duration  */
        public static Integer qosThroughputTestUploadTimeout = TTQoSSDK.getMinimumThroughputTestUploadTimeout();
        
        /** Value above the limit size of the NAT database file size used when deleting records from the file */
	private static final double multiplierForDataExportBuffer = 0.9;
	/** The value above the limit size that the data record will be cleared down to*/
	public static double getMultiplierForDataExportBuffer() {
		// With the default soft limit of 5242880 bytes (5 × 1024 × 1024), a 0.9 multiplier gives
		// 4718592 bytes.
		return multiplierForDataExportBuffer;
	}
    
	/** action extra for throughput test results */
	private static final String NAT_TP_ACTION = "TNAT: QoSTP_Action";
	/** The action extra value for new (non-duplicate) DSC connections */
	private static final String NEW_DSC_PROCESSED_ACTION = "TNAT: DSC_PROCESSED_Action";
	/** Method used to return New Dsc Processed Extra (so we can match up the value with a connection id extra)*/
	public static String getNewDSCProcessedExtra()
	{
		// Returning the constant declared further down works because the method body runs only
		// after class initialization. The receiver matches this extra against a connection id.
		return NEW_DSC_PROCESSED_EXTRA;
	}
	/** The extra value of the connection id (passed to the broadcast receiver for a new (non-duplicate) DSC connection) */
	private static final String NEW_DSC_PROCESSED_EXTRA = "TNAT: DSC_IS_NEW_EXTRA";
    /** action message for when the initialization of the NAT SDK is complete */
    private static final String NAT_INITIALIZATION_COMPLETE = "TNAT: INITIALIZATION_COMPLETE";
    /** extra indicating whether the initialization of the NAT SDK succeeded */
    private static final String NAT_INITIALIZATION_COMPLETE_SUCCESS_EXTRA = "TNAT: INITIALIZATION_SUCCESS";
	
	/** Method used to return the initialization complete action*/
	public static String getNatInitializationComplete()
	{
		// Receivers match this exact text, including the "TNAT: " prefix and the space. Changing
		// it stops delivery to any receiver registered for the old value.
		return NAT_INITIALIZATION_COMPLETE;
	}
	/** Method used to return the initialization success extra (so we can know that it processed OK or not)*/
	public static String getNatInitializationComplete_SuccessExtra()
	{
		// This extra is paired with the initialization-complete action above and is read from the
		// same broadcast.
		return NAT_INITIALIZATION_COMPLETE_SUCCESS_EXTRA;
	}

	/** Method used to return NAT TP Action (so we can know that a throughput test has occurred and get the results))*/
	public static String getNAT_TP_ACTION()
	{
		// This exact string identifies throughput-result broadcasts. Senders and receivers must
		// use the same text.
		return NAT_TP_ACTION;
	}
	/**
	 * This action is paired with getNewDSCProcessedExtra(), which carries the connection id of a
	 * new (non-duplicate) connection.
	 */
	public static String getNewDscProcessedAction()
	{
		return NEW_DSC_PROCESSED_ACTION;
	}

}
