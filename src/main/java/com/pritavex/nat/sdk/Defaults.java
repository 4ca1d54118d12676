package com.pritavex.nat.sdk;

import com.pritavex.qos.sdk.TTQoSTestSize;

import java.util.ArrayList;

/**
 * Default values of the NAT settings, taken from TNAT_SDK_StaticDefaultValues under the names
 * that ConfigurationContainer reads.
 */
class Defaults {

	public static final boolean PASSIVE_MODE_ENABLED = TNAT_SDK_StaticDefaultValues.enablePassiveMode;
	public static final boolean QOS_TEST_ON_LOCATION_CHANGE = TNAT_SDK_StaticDefaultValues.enableQoSTestOnLocationChange;
	public static final boolean EXPORT_ON_CELLULAR = TNAT_SDK_StaticDefaultValues.exportOnCellular;
	public static final boolean EXPORT_ON_WIFI = TNAT_SDK_StaticDefaultValues.exportOnWifi;
	public static final boolean EXPORT_ERROR_LOGS_WITH_DATA = TNAT_SDK_StaticDefaultValues.exportLogsWithData;
	public static final boolean COLLECT_APP_DATA_USAGE = TNAT_SDK_StaticDefaultValues.enableCollectingApplicationDataUsage;
	public static final int NUMBER_OF_APPLICATIONS_TO_TRACK = TNAT_SDK_StaticDefaultValues.minNumberOfApplicationsToTrack;
	public static final boolean INCLUDE_SYSTEM_APPS = TNAT_SDK_StaticDefaultValues.includeSystemApps;
	public static final ArrayList<String> SYSTEM_APPS_TO_INCLUDE = TNAT_SDK_StaticDefaultValues.systemAppsToInclude;
	public static final ArrayList<String> NETWORK_TEST_FILTER = TNAT_SDK_StaticDefaultValues.networkTestFilter;
	public static final ArrayList<Double[]> LOCATION_FILTER = TNAT_SDK_StaticDefaultValues.locationFilter;
	public static final long MIN_PASSIVE_TEST_DELTA = TNAT_SDK_StaticDefaultValues.minPassiveTestDeltaInSeconds;
	public static final long MIN_RESPONSE_TEST_DELTA = TNAT_SDK_StaticDefaultValues.minResponseTestDeltaInSeconds;
	public static final long MIN_THROUGHPUT_TEST_DELTA = TNAT_SDK_StaticDefaultValues.minThroughputTestDeltaInSeconds;
	public static final TNAT_SDK.TTNATLocationRequestType LOCATION_REQUEST_TYPE = TNAT_SDK_StaticDefaultValues.locationType;
	public static final boolean DYNAMIC_CONFIGURATION_ENABLED = TNAT_SDK_StaticDefaultValues.dynamicConfigurationEnabled;
	public static final boolean AUTOMATIC_REFRESH_ENABLED = TNAT_SDK_StaticDefaultValues.shouldAutoUpdate;
	public static final long AUTOMATIC_REFRESH_TIME = TNAT_SDK_StaticDefaultValues.shouldAutoUpdateFreq;

	public static final TTQoSTestSize.TestSize THROUGHPUT_TEST_SIZE = TNAT_SDK_StaticDefaultValues.qosTestSize;
	public static final int SERVER_RESPONSE_TEST_PACKETS = TNAT_SDK_StaticDefaultValues.qosNumberOfServerResponseTestPackets;
	public static final int SERVER_RESPONSE_TEST_PACKET_SIZE = TNAT_SDK_StaticDefaultValues.qosServerResponseTestPacketSize;
	public static final int SERVER_RESPONSE_TEST_TIMEOUT = TNAT_SDK_StaticDefaultValues.qosServerResponseTestTimeout;
	public static final int THROUGHPUT_TEST_DOWNLOAD_TIMEOUT = TNAT_SDK_StaticDefaultValues.qosThroughputTestDownloadTimeout;
	public static final int THROUGHPUT_TEST_UPLOAD_TIMEOUT = TNAT_SDK_StaticDefaultValues.qosThroughputTestUploadTimeout;

	/** The action broadcast once a configuration has been processed. */
	public static String getConfigurationChangeAction() {
		return TNAT_SDK_StaticDefaultValues.getNewDscProcessedAction();
	}

	/** The extra of that broadcast that tells whether the configuration was new. */
	public static String getIsNewConfigurationExtra() {
		return TNAT_SDK_StaticDefaultValues.getNewDSCProcessedExtra();
	}
}
