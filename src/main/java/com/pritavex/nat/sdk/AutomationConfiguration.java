package com.pritavex.nat.sdk;

import java.util.ArrayList;

/**
 * The stored NAT automation settings: test, export and collection switches and frequencies.
 * Ported from TNAT_SDK_AutomationConfiguration; every value is a preference under the keys of
 * TNAT_SDK_Configuration, so an unset value reads as its default.
 */
class AutomationConfiguration {

	protected static int getMinPeriodicExportFrequency() {
		return TNAT_SDK_StaticDefaultValues.minimumPeriodicExportTimerFrequency;
	}

	protected static int getMinimumPeriodicTPFrequency() {
		return TNAT_SDK_StaticDefaultValues.minimumPeriodicThroughputFrequency;
	}

	protected static int getMinimumServerResponseFrequency() {
		return TNAT_SDK_StaticDefaultValues.minimumServerResponseTestFrequency;
	}

	protected static void enablePeriodicThroughputTest(boolean enable) {
		PreferenceStore.putBoolean(SdkState.getContext(), TNAT_SDK_Configuration.enablePeriodicThroughputTest, enable);
	}

	protected static boolean isPeriodicThroughputTestEnabled() {
		return PreferenceStore.getBooleanOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.enablePeriodicThroughputTest,
				TNAT_SDK_StaticDefaultValues.enablePeriodicThroughputTest);
	}

	protected static void setPeriodicThroughputFrequency(int frequencyInSeconds) {
		PreferenceStore.putInt(SdkState.getContext(), TNAT_SDK_Configuration.periodicThroughputTestFrequency, frequencyInSeconds);
	}

	protected static int getPeriodicThroughputFrequency() {
		return PreferenceStore.getIntOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.periodicThroughputTestFrequency,
				TNAT_SDK_StaticDefaultValues.periodicThroughputTestFrequency);
	}

	protected static void enablePeriodicServerResponseTest(boolean enable) {
		PreferenceStore.putBoolean(SdkState.getContext(), TNAT_SDK_Configuration.enablePeriodicServerResponse, enable);
	}

	protected static boolean isPeriodicServerResponseTestEnabled() {
		return PreferenceStore.getBooleanOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.enablePeriodicServerResponse,
				TNAT_SDK_StaticDefaultValues.enablePeriodicServerResponseTest);
	}

	protected static void setServerResponseTestFrequency(int frequencyInSeconds) {
		PreferenceStore.putInt(SdkState.getContext(), TNAT_SDK_Configuration.periodicServerResponseTestFrequency, frequencyInSeconds);
	}

	protected static int getServerResponseTestFrequency() {
		return PreferenceStore.getIntOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.periodicServerResponseTestFrequency,
				TNAT_SDK_StaticDefaultValues.periodicServerResponseTestFrequency);
	}

	protected static void enablePeriodicExport(boolean enable) {
		PreferenceStore.putBoolean(SdkState.getContext(), TNAT_SDK_Configuration.exportTimerEnabled, enable);
	}

	protected static boolean isPeriodicExportEnabled() {
		return PreferenceStore.getBooleanOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.exportTimerEnabled,
				TNAT_SDK_StaticDefaultValues.exportTimerEnabled);
	}

	protected static void setPeriodicExportTimerFrequency(int frequencyInMinutes) {
		PreferenceStore.putInt(SdkState.getContext(), TNAT_SDK_Configuration.exportFrequency, frequencyInMinutes);
	}

	protected static int getPeriodicExportTimerFrequency() {
		return PreferenceStore.getIntOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.exportFrequency,
				TNAT_SDK_StaticDefaultValues.exportFrequency);
	}

	protected static void enableExportingOnCellular(boolean enable) {
		PreferenceStore.putBoolean(SdkState.getContext(), TNAT_SDK_Configuration.exportOnCellular, enable);
	}

	protected static boolean isExportingOnCellular() {
		return PreferenceStore.getBooleanOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.exportOnCellular,
				TNAT_SDK_StaticDefaultValues.exportOnCellular);
	}

	protected static void enableExportingOnWifi(boolean enable) {
		PreferenceStore.putBoolean(SdkState.getContext(), TNAT_SDK_Configuration.exportOnWifi, enable);
	}

	protected static boolean isExportingOnWifi() {
		return PreferenceStore.getBooleanOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.exportOnWifi,
				TNAT_SDK_StaticDefaultValues.exportOnWifi);
	}

	protected static void enableExportingLogsWithData(boolean enable) {
		PreferenceStore.putBoolean(SdkState.getContext(), TNAT_SDK_Configuration.enableExportingLogsWithData, enable);
	}

	protected static boolean isExportingErrorLogsWithData() {
		return PreferenceStore.getBooleanOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.enableExportingLogsWithData,
				TNAT_SDK_StaticDefaultValues.exportLogsWithData);
	}

	protected static void enableCollectingAppDataUsage(boolean enable) {
		PreferenceStore.putBoolean(SdkState.getContext(), TNAT_SDK_Configuration.enableCollectingApplicationDataUsage, enable);
	}

	protected static boolean isCollectingAppDataUsage() {
		return PreferenceStore.getBooleanOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.enableCollectingApplicationDataUsage,
				TNAT_SDK_StaticDefaultValues.enableCollectingApplicationDataUsage);
	}

	protected static void setNumberOfApplicationsToTrack(int numAppsToTrack) {
		PreferenceStore.putInt(SdkState.getContext(), TNAT_SDK_Configuration.numberOfApplicationsToTrack, numAppsToTrack);
	}

	protected static int getNumberOfApplicationsToTrack() {
		return PreferenceStore.getIntOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.numberOfApplicationsToTrack,
				TNAT_SDK_StaticDefaultValues.minNumberOfApplicationsToTrack);
	}

	protected static void enableSystemAppsInclusion(boolean includeSystemApps) {
		PreferenceStore.putBoolean(SdkState.getContext(), TNAT_SDK_Configuration.includeSystemApps, includeSystemApps);
	}

	protected static boolean isIncludingSystemApps() {
		return PreferenceStore.getBooleanOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.includeSystemApps,
				TNAT_SDK_StaticDefaultValues.includeSystemApps);
	}

	protected static void setSystemAppsToInclude(ArrayList<String> systemAppsToInclude) {
		PreferenceStore.putStringList(SdkState.getContext(), TNAT_SDK_Configuration.systemAppsToInclude, systemAppsToInclude);
	}

	protected static ArrayList<String> getSystemAppsToInclude() {
		return PreferenceStore.getStringList(SdkState.getContext(), TNAT_SDK_Configuration.systemAppsToInclude,
				TNAT_SDK_StaticDefaultValues.systemAppsToInclude);
	}

	protected static void enableCollectingWifiScans(boolean collectWifiScans) {
		PreferenceStore.putBoolean(SdkState.getContext(), TNAT_SDK_Configuration.enableCollectingWifiScans, collectWifiScans);
	}

	protected static boolean isCollectingWifiScans() {
		return PreferenceStore.getBooleanOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.enableCollectingWifiScans,
				TNAT_SDK_StaticDefaultValues.enableCollectingWifiScans);
	}

	/**
	 * Turning dynamic configuration on fetches the configuration at once; an unchanged value does
	 * nothing.
	 */
	protected static void enableDynamicConfiguration(boolean enable) {
		if (isDynamicConfigurationEnabled() == enable)
			return;
		if (enable)
			ConfigurationContainer.refreshConfiguration(SdkState.getContext(), true, false, false);
		PreferenceStore.putBoolean(SdkState.getContext(), TNAT_SDK_Configuration.dynamicConfigurationEnabled, enable);
	}

	protected static boolean isDynamicConfigurationEnabled() {
		return PreferenceStore.getBooleanOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.dynamicConfigurationEnabled,
				TNAT_SDK_StaticDefaultValues.dynamicConfigurationEnabled);
	}

	protected static void enablePassiveMode(boolean enable) {
		PreferenceStore.putBoolean(SdkState.getContext(), TNAT_SDK_Configuration.enablePassiveMode, enable);
	}

	protected static boolean isPassiveModeEnabled() {
		return PreferenceStore.getBooleanOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.enablePassiveMode,
				TNAT_SDK_StaticDefaultValues.enablePassiveMode);
	}

	protected static void enableQoSTestOnLocationChange(boolean enable) {
		PreferenceStore.putBoolean(SdkState.getContext(), TNAT_SDK_Configuration.enableQoSTestOnLocationChange, enable);
	}

	protected static boolean isQoSTestOnLocationChange() {
		return PreferenceStore.getBooleanOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.enableQoSTestOnLocationChange,
				TNAT_SDK_StaticDefaultValues.enableQoSTestOnLocationChange);
	}

	protected static void enableQoSTestOnConnectivityChange(boolean enable) {
		PreferenceStore.putBoolean(SdkState.getContext(), TNAT_SDK_Configuration.enableQoSTestOnConnectivityChange, enable);
	}

	protected static boolean isQoSTestOnConnectivityChangeEnabled() {
		return PreferenceStore.getBooleanOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.enableQoSTestOnConnectivityChange,
				TNAT_SDK_StaticDefaultValues.enableQoSTestOnConnectivityChange);
	}

	protected static void enableServerResponseTestOverCellular(boolean enable) {
		PreferenceStore.putBoolean(SdkState.getContext(), TNAT_SDK_Configuration.enableServerResponseTestOverCellular, enable);
	}

	protected static boolean isServerResponseTestOverCellularEnabled() {
		return PreferenceStore.getBooleanOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.enableServerResponseTestOverCellular,
				TNAT_SDK_StaticDefaultValues.enableServerResponseTestOverCellular);
	}

	protected static void enableThroughputTestOverCellular(boolean enable) {
		PreferenceStore.putBoolean(SdkState.getContext(), TNAT_SDK_Configuration.enableThroughputTestOverCellular, enable);
	}

	protected static boolean isThroughputTestOverCellularEnabled() {
		return PreferenceStore.getBooleanOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.enableThroughputTestOverCellular,
				TNAT_SDK_StaticDefaultValues.enableThroughputTestOverCellular);
	}

	protected static void setMinPassiveTestDelta(long passiveTestDelta) {
		PreferenceStore.putLong(SdkState.getContext(), TNAT_SDK_Configuration.minPassiveTestDelta, passiveTestDelta);
	}

	protected static long getMinPassiveTestDelta() {
		return PreferenceStore.getLongOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.minPassiveTestDelta,
				TNAT_SDK_StaticDefaultValues.minPassiveTestDeltaInSeconds);
	}

	protected static void setMinResponseTestDelta(long responseTestDelta) {
		PreferenceStore.putLong(SdkState.getContext(), TNAT_SDK_Configuration.minResponseTestDelta, responseTestDelta);
	}

	protected static long getMinResponseTestDelta() {
		return PreferenceStore.getLongOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.minResponseTestDelta,
				TNAT_SDK_StaticDefaultValues.minResponseTestDeltaInSeconds);
	}

	protected static void setMinThroughputTestDelta(long throughputTestDelta) {
		PreferenceStore.putLong(SdkState.getContext(), TNAT_SDK_Configuration.minThroughputTestDelta, throughputTestDelta);
	}

	protected static long getMinThroughputTestDelta() {
		return PreferenceStore.getLongOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.minThroughputTestDelta,
				TNAT_SDK_StaticDefaultValues.minThroughputTestDeltaInSeconds);
	}

	protected static void setNetworkTestFilter(ArrayList<String> networkFilter) {
		PreferenceStore.putStringList(SdkState.getContext(), TNAT_SDK_Configuration.networkProviderTestFilter, networkFilter);
	}

	protected static ArrayList<String> getNetworkTestFilter() {
		return PreferenceStore.getStringList(SdkState.getContext(), TNAT_SDK_Configuration.networkProviderTestFilter,
				TNAT_SDK_StaticDefaultValues.networkTestFilter);
	}

	protected static void setLocationFilter(ArrayList<Double[]> locationFilter) {
		PreferenceStore.putDoubleArrayList(SdkState.getContext(), TNAT_SDK_Configuration.locationRangeFilter, locationFilter);
	}

	protected static ArrayList<Double[]> getLocationFilter() {
		return PreferenceStore.getDoubleArrayList(SdkState.getContext(), TNAT_SDK_Configuration.locationRangeFilter,
				TNAT_SDK_StaticDefaultValues.locationFilter);
	}
}
