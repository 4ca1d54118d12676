/*
 * Holds string constants that other SDK classes use as keys into the NAT preference store. For
 * example, TNAT_SDK_LocationConfiguration passes locationUpdateDistance to both
 * setNATIntPreference and getNATIntPreference, reading it with a default of 5. Each value is only
 * key text and nothing is ever invoked from it. A setter and getter find the same stored setting
 * only because they share one constant. Changing a value therefore strands whatever was saved
 * under the old text, and the getter falls back to its default.
 */
package com.pritavex.nat.sdk;

/**
 * Contains the strings for providing Getters and Setters for configurable NAT SDK features
 */
public class TNAT_SDK_Configuration {

	/**
	 * The text of each value matters only as a unique identifier. If two constants ever held the
	 * same string, their settings would overwrite each other in the store.
	 */
	protected final static String enableCollectingApplicationDataUsage = "TNAT_SDK_AutomationConfiguration.isCollectingAppDataUsage()";
	protected final static String numberOfApplicationsToTrack = "TNAT_SDK_AutomationConfiguration.getNumberOfApplicationsToTrack()";
	protected final static String includeSystemApps = "TNAT_SDK_AutomationConfiguration.includeSystemApps()";
	protected final static String systemAppsToInclude = "TNAT_SDK_AutomationConfiguration.getListofSystemAppsToInclude()";
	protected final static String periodicThroughputTestFrequency = "TNAT_SDK_AutomationConfiguration.getPeriodicThroughputFrequency()";
	protected final static String enablePeriodicThroughputTest = "TNAT_SDK_AutomationConfiguration.isPeriodicThroughputTestEnabled()";

	protected final static String periodicServerResponseTestFrequency = "TNAT_SDK_AutomationConfiguration.getServerResponseTestFrequency()";
	protected final static String enablePeriodicServerResponse = "TNAT_SDK_AutomationConfiguration.isPeriodicServerResponseTestEnabled()";
	protected final static String dynamicConfigurationEnabled = "TNAT_SDK_AutomationConfiguration.isDynamicConfigurationEnabled()";

	protected final static String exportFrequency = "TNAT_SDK_AutomationConfiguration.getPeriodicExportTimerFrequency()";
	protected final static String exportTimerEnabled = "TNAT_SDK_AutomationConfiguration.isPeriodicExportEnabled()";
	protected final static String exportOnCellular = "TNAT_SDK_AutomationConfiguration.isExportingOnCellular()";
	protected final static String exportOnWifi = "TNAT_SDK_AutomationConfiguration.isExportingOnWifi()";

	protected final static String enableServerResponseTestOverCellular = "TNAT_SDK_AutomationConfiguration.isServerResponseTestOverCellularEnabled()";
	protected final static String enableThroughputTestOverCellular = "TNAT_SDK_AutomationConfiguration.isThroughputOverCellularEnabled()";
	protected final static String enableExportingLogsWithData = "TNAT_SDK_AutomationConfiguration.isExportingLogsWithData()";

	protected final static String networkProviderTestFilter = "TNAT_SDK_AutomationConfiguration.getNetworkTestFilter()";

	protected final static String locationRangeFilter = "TNAT_SDK_AutomationConfiguration.getLocationFilter()";
	protected final static String enableQoSTestOnConnectivityChange = "TNAT_SDK_AutomationConfiguration.isQoSTestOnConnectivityChangeEnabled()";
	protected final static String enableQoSTestOnLocationChange = "TNAT_SDK_AutomationConfiguration.isQoSTestOnLocationChange()";
	protected final static String enablePassiveMode = "TNAT_SDK_AutomationConfiguration.isPassiveModeEnabled()";

	protected final static String enableCollectingWifiScans = "TNAT_SDK_AutomationConfiguration.isCollectingWifiScans()";

	protected final static String minPassiveTestDelta = "TNAT_SDK_AutomationConfiguration.getMinPassiveTestDelta()";
	protected final static String minResponseTestDelta = "TNAT_SDK_AutomationConfiguration.getMinResponseTestDelta()";
	protected final static String minThroughputTestDelta = "TNAT_SDK_AutomationConfiguration.getMinThroughputTestDelta()";

	/**
	 * TNAT_SDK_LocationConfiguration reads these three keys. Distance and time default to 5 and
	 * 10. The request type is stored as the enum ordinal and read back through values()[pref].
	 * Reordering that enum changes which constant a stored int maps to, and a stored int past the
	 * enum's length throws.
	 */
	protected final static String locationUpdateDistance = "TNAT_SDK_LocationConfiguration.getLocationUpdateDistance()";
	protected final static String locationUpdateTime = "TNAT_SDK_LocationConfiguration.getLocationUpdateTime()";
	protected final static String locationRequestType = "TNAT_SDK_LocationConfiguration.getLocationType()";

	/**
	 * Both location test deltas are read with a default of 1 when nothing has been stored under
	 * these keys.
	 */
	protected final static String locationServerResponseTestDelta = "TNAT_SDK_LocationConfiguration.getLocationServerResponseTestDelta()";
	protected final static String locationThroughputTestDelta = "TNAT_SDK_LocationConfiguration.getLocationThroughputTestDelta()";

	protected final static String softFileLimit = "TNAT_SDK_SystemConfiguration.getSoftFileSizeLimitation()";
	protected final static String hardFileLimit = "TNAT_SDK_SystemConfiguration.getHardFileSizeLimitation()";

	protected final static String testSize = "TTQoSSDK.getThroughputTestSize()";

	protected final static String numberOfServerResponseTestPackets = "TTQoSSDK.getNumberOfServerResponseTestPackets()";
	protected final static String serverResponseTestPacketSize = "TTQoSSDK.getServerResponseTestPacketSize()";
	protected final static String serverResponseTestTimeout = "TTQoSSDK.getServerResponseTestTimeOut()";
	protected final static String throughputTestDownloadTimeout = "TTQoSSDK.getThroughputTestDownloadTimeOut()";
	protected final static String throughputTestUploadTimeout = "TTQoSSDK.getThroughputTestUploadTimeOut()";

	protected final static String sharedPreferenceSRKey = "ServerResponseURL";
	protected final static String sharedPreferenceULKey = "UploadURL";
	protected final static String sharedPreferenceDLKey = "DownloadURL";
	protected final static String sharedPreferenceQtServersKey = "QTServers";
	protected final static String serverResponseTestHost = "TTQoSSDK.getServerResponseTestHost";

}
