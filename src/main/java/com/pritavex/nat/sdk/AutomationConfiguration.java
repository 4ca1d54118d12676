package com.pritavex.nat.sdk;

import java.util.ArrayList;

/**
 * Static accessors over NAT preferences. Each setting is stored under a key string named after its
 * getter. A setter and its getter must use the identical string. Renaming a key makes stored
 * values unreachable, and the getter falls back to its default.
 */
class TNAT_SDK_AutomationConfiguration {

	/**
	 * These minima are constants and are never read from preferences. Nothing in this class checks
	 * the stored frequencies against them.
	 */
	protected static int getMinPeriodicExportFrequency() {
		return 0;
	}
	
	protected static int getMinimumPeriodicTPFrequency() {
		return 120;
	}

	protected static int getMinimumServerResponseFrequency() {
		return 30;
	}

	protected static void enablePeriodicThroughputTest(boolean enable) {
		TNAT_INTERNAL_Preference.setNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isPeriodicThroughputTestEnabled()", enable);
	}

	protected static boolean isPeriodicThroughputTestEnabled() {
		// Unset, periodic throughput tests are on.
		return TNAT_INTERNAL_Preference.getNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isPeriodicThroughputTestEnabled()", true);
	}

	protected static void setPeriodicThroughputFrequency(int frequencyInSeconds) {
		TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getPeriodicThroughputFrequency()", frequencyInSeconds);
	}

	protected static int getPeriodicThroughputFrequency() {
		// Stored in seconds, as the setter's parameter name says. Unset, it is 300 s (5 min).
		return TNAT_INTERNAL_Preference.getNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getPeriodicThroughputFrequency()", 300);
	}

	protected static void enablePeriodicServerResponseTest(boolean serverResponseEnabled) {
		TNAT_INTERNAL_Preference.setNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isPeriodicServerResponseTestEnabled()", serverResponseEnabled);
	}

	protected static boolean isPeriodicServerResponseTestEnabled() {
		return TNAT_INTERNAL_Preference.getNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isPeriodicServerResponseTestEnabled()", true);
	}

	protected static void setServerResponseTestFrequency(int frequencyInSeconds) {
		TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getServerResponseTestFrequency()", frequencyInSeconds);
	}

	protected static int getServerResponseTestFrequency() {
		// Unset, the server response test frequency is 60 s.
		return TNAT_INTERNAL_Preference.getNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getServerResponseTestFrequency()", 60);
	}

	protected static void enablePeriodicExport(boolean periodicExportEnabled) {
		TNAT_INTERNAL_Preference.setNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isPeriodicExportEnabled()", periodicExportEnabled);
	}

	protected static boolean isPeriodicExportEnabled() {
		return TNAT_INTERNAL_Preference.getNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isPeriodicExportEnabled()", true);
	}

	protected static void setPeriodicExportTimerFrequency(int periodicExportTimerFrequency) {
		TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getPeriodicExportTimerFrequency()", periodicExportTimerFrequency);
	}

	protected static int getPeriodicExportTimerFrequency() {
		// Unset, the export timer frequency is 1440. The unit is whatever the export scheduler
		// reads.
		return TNAT_INTERNAL_Preference.getNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getPeriodicExportTimerFrequency()", 1440);
	}

	protected static void exportOnCellular(boolean exportOnCellularIn) {
		TNAT_INTERNAL_Preference.setNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isExportingOnCellular()", exportOnCellularIn);
	}

	protected static boolean isExportingOnCellular() {
		return TNAT_INTERNAL_Preference.getNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isExportingOnCellular()", TNAT_SDK_StaticDefaultValues.exportOnCellular);
	}
	
	/**
	 * Takes a boxed Boolean, unlike most boolean setters here.
	 */
	public static void exportOnWifi(Boolean exportOnWifiIn) {
		TNAT_INTERNAL_Preference.setNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isExportingOnWifi()", exportOnWifiIn);
	}

	protected static boolean isExportingOnWifi() {
		return TNAT_INTERNAL_Preference.getNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isExportingOnWifi()", TNAT_SDK_StaticDefaultValues.exportOnWifi);
	}
	
	/**
	 * Also takes a boxed Boolean. Defaults for this and the other public settings come from
	 * TNAT_SDK_StaticDefaultValues.
	 */
	public static void enableExportingLogsWithData(Boolean exportLogs) {
		TNAT_INTERNAL_Preference.setNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isExportingLogsWithData()", exportLogs);
	}
	
	public static boolean isExportingLogsWithData() {
		return TNAT_INTERNAL_Preference.getNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isExportingLogsWithData()", TNAT_SDK_StaticDefaultValues.exportLogsWithData);
	}

	public static void enableCollectingAppDataUsage(boolean collectAppDataUsage) {
		TNAT_INTERNAL_Preference.setNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isCollectingAppDataUsage()", collectAppDataUsage);
	}

	public static boolean isCollectingAppDataUsage() {
		return TNAT_INTERNAL_Preference.getNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isCollectingAppDataUsage()", TNAT_SDK_StaticDefaultValues.enableCollectingApplicationDataUsage);
	}

	public static void setNumberOfApplicationsToTrack(int numAppsToTrack) {
		TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getNumberOfApplicationsToTrack()", numAppsToTrack);
	}

	public static int getNumberOfApplicationsToTrack() {
		// Unset, this returns the configured minimum number of applications to track.
		return TNAT_INTERNAL_Preference.getNATIntPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getNumberOfApplicationsToTrack()", TNAT_SDK_StaticDefaultValues.minNumberOfApplicationsToTrack);
	}

	public static void setIncludeSystemApps(boolean includeSystemApps) {
		TNAT_INTERNAL_Preference.setNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.includeSystemApps()", includeSystemApps);
	}

	public static boolean getIncludeSystemApps() {
		return TNAT_INTERNAL_Preference.getNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.includeSystemApps()", TNAT_SDK_StaticDefaultValues.includeSystemApps);
	}

	public static void setSystemAppsToInclude(ArrayList<String> systemAppsToInclude) {
		TNAT_INTERNAL_Preference.setNATArrayListStringPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getListofSystemAppsToInclude()", systemAppsToInclude);
	}

	public static ArrayList<String> getSystemAppsToInclude() {
		// A list value. Unset, the getter returns the default list from
		// TNAT_SDK_StaticDefaultValues.
		return TNAT_INTERNAL_Preference.getNATArrayListStringPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getListofSystemAppsToInclude()", TNAT_SDK_StaticDefaultValues.systemAppsToInclude);
	}

	protected static void enableCollectingWifiScans(boolean collectWifiScans) {
		TNAT_INTERNAL_Preference.setNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isCollectingWifiScans()", collectWifiScans);
	}

	protected static boolean isCollectingWifiScans() {
		// Wifi scan collection stays off until enabled here.
		return TNAT_INTERNAL_Preference.getNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isCollectingWifiScans()", false);
	}

	/**
	 * Does nothing if the value is unchanged. When enabling, the configuration download is called
	 * before the flag is stored, so the download sees the flag still disabled. Disabling only
	 * stores the flag.
	 */
	protected static void setDynamicConfigurationEnabled(boolean dynamicConfiguration) {
		boolean oldValue = isDynamicConfigurationEnabled();
		if (oldValue == dynamicConfiguration)
			return;
		if (dynamicConfiguration)
			TNAT_SDK_ConfigurationContainer.downloadAndProcessDSC(TNAT_INTERNAL_Globals.getContext(), true, false, false);
		directSetDynamicConfiguration(dynamicConfiguration);
	}

	/**
	 * Private write that skips the change check and the download; only
	 * setDynamicConfigurationEnabled calls it.
	 */
	private static void directSetDynamicConfiguration(boolean dynamicConfiguration) {
		TNAT_INTERNAL_Preference.setNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isDynamicConfigurationEnabled()", dynamicConfiguration);
	}

	protected static boolean isDynamicConfigurationEnabled() {
		return TNAT_INTERNAL_Preference.getNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isDynamicConfigurationEnabled()", TNAT_SDK_StaticDefaultValues.dynamicConfigurationEnabled);
	}

	protected static void setPassiveModeEnabled(boolean passiveModeEnabled) {
		TNAT_INTERNAL_Preference.setNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isPassiveModeEnabled()", passiveModeEnabled);
	}

	protected static boolean isPassiveModeEnabled() {
		return TNAT_INTERNAL_Preference.getNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isPassiveModeEnabled()", TNAT_SDK_StaticDefaultValues.enablePassiveMode);
	}

	protected static void setQoSTestOnLocationChange(boolean qoSTestOnLocationChange) {
		TNAT_INTERNAL_Preference.setNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isQoSTestOnLocationChange()", qoSTestOnLocationChange);
	}

	protected static boolean isQoSTestOnLocationChange() {
		return TNAT_INTERNAL_Preference.getNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isQoSTestOnLocationChange()", TNAT_SDK_StaticDefaultValues.enableQoSTestOnLocationChange);
	}

	protected static void enableQoSTestOnConnectivityChange(boolean ConnQoS) {
		TNAT_INTERNAL_Preference.setNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isQoSTestOnConnectivityChangeEnabled()", ConnQoS);
	}

	protected static boolean isQoSTestOnConnectivityChangeEnabled() {
		// QoS tests on connectivity change are on when unset.
		return TNAT_INTERNAL_Preference.getNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isQoSTestOnConnectivityChangeEnabled()", true);
	}

	protected static void enableServerResponseTestOverCellular(boolean enable) {
		TNAT_INTERNAL_Preference.setNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isServerResponseTestOverCellularEnabled()", enable);
	}

	protected static boolean isServerResponseTestOverCellularEnabled() {
		// Server response tests over cellular are on when unset.
		return TNAT_INTERNAL_Preference.getNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isServerResponseTestOverCellularEnabled()", true);
	}

	protected static void enableThroughputTestOverCellular(boolean mobileTPEnabled) {
		TNAT_INTERNAL_Preference.setNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isThroughputOverCellularEnabled()", mobileTPEnabled);
	}

	protected static boolean isThroughputOverCellularEnabled() {
		// Unlike the server response test, the throughput test over cellular is off when unset.
		return TNAT_INTERNAL_Preference.getNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.isThroughputOverCellularEnabled()", false);
	}

	/**
	 * Stored as a long preference under the key its getter reads. Callers should pass seconds to
	 * match the default.
	 */
	public static void setMinPassiveTestDelta(long passiveTestDelta) {

		TNAT_INTERNAL_Preference.setNATLongPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getMinPassiveTestDelta()", passiveTestDelta);
	}

	public static long getMinPassiveTestDelta() {
		// Unset, the stored long defaults to the delta in seconds from
		// TNAT_SDK_StaticDefaultValues. The response and throughput deltas below work the same
		// way.
		return TNAT_INTERNAL_Preference.getNATLongPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getMinPassiveTestDelta()", TNAT_SDK_StaticDefaultValues.minPassiveTestDeltaInSeconds);
	}

	public static void setMinResponseTestDelta(long responseTestDelta) {
		TNAT_INTERNAL_Preference.setNATLongPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getMinResponseTestDelta()", responseTestDelta);
	}

	public static long getMinResponseTestDelta() {
		return TNAT_INTERNAL_Preference.getNATLongPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getMinResponseTestDelta()", TNAT_SDK_StaticDefaultValues.minResponseTestDeltaInSeconds);
	}

	public static void setMinThroughputTestDelta(long throughputTestDelta) {
		TNAT_INTERNAL_Preference.setNATLongPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getMinThroughputTestDelta()", throughputTestDelta);
	}

	public static long getMinThroughputTestDelta() {
		return TNAT_INTERNAL_Preference.getNATLongPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getMinThroughputTestDelta()", TNAT_SDK_StaticDefaultValues.minThroughputTestDeltaInSeconds);
	}

	public static void setNetworkTestFilter(ArrayList<String> networkFilter) {
		TNAT_INTERNAL_Preference.setNATArrayListStringPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getNetworkTestFilter()", networkFilter);
	}

	public static ArrayList<String> getNetworkTestFilter() {
		// Unset, this returns the network test filter list from TNAT_SDK_StaticDefaultValues.
		return TNAT_INTERNAL_Preference.getNATArrayListStringPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getNetworkTestFilter()", TNAT_SDK_StaticDefaultValues.networkTestFilter);
	}

	protected static void setLocationFilter(ArrayList<Double[]> locationFilter) {
		// Each entry is a Double array, stored through the array-list-of-double-arrays preference
		// type.
		TNAT_INTERNAL_Preference.setNATArrayListDoubleArrayPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getLocationFilter()", locationFilter);
	}

	protected static ArrayList<Double[]> getLocationFilter() {
		return TNAT_INTERNAL_Preference.getNATArrayListDoubleArrayPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_AutomationConfiguration.getLocationFilter()", TNAT_SDK_StaticDefaultValues.locationFilter);
	}
}
