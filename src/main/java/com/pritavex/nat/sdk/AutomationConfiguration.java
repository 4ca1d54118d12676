/*
 * Reads and writes the SDK's automation settings: periodic throughput, server response and export
 * tests, export and test rules per network type, app data usage tracking, Wi-Fi scans, QoS
 * triggers, minimum test gaps and test filters. Each setter writes one key from
 * TNAT_SDK_Configuration into PreferenceStore using the context that SdkState returns at call
 * time. Its matching getter reads the same key and falls back to a TNAT_SDK_StaticDefaultValues
 * constant or a literal when the key is unset. Only enableDynamicConfiguration does more than a
 * single write, since it may refresh the configuration before storing the flag.
 */
package com.pritavex.nat.sdk;

import java.util.ArrayList;

/**
 * Holds no fields, so every setting lives in PreferenceStore, and any code reading the same key
 * sees the values written here.
 */
class AutomationConfiguration {

	/**
	 * The three minimum getters return fixed constants and never touch the store; the frequency
	 * setters below store their input without checking it against these floors.
	 */
	protected static int getMinPeriodicExportFrequency() {
		return TNAT_SDK_StaticDefaultValues.minimumPeriodicExportTimerFrequency;
	}
	
	protected static int getMinimumPeriodicTPFrequency() {
		return TNAT_SDK_StaticDefaultValues.minimumPeriodicThroughputFrequency;
	}

	protected static int getMinimumServerResponseFrequency() {
		return TNAT_SDK_StaticDefaultValues.minimumServerResponseTestFrequency;
	}

	/**
	 * The flag written here is what isPeriodicThroughputTestEnabled reads back; an unset key
	 * counts as enabled.
	 */
	protected static void enablePeriodicThroughputTest(boolean enable) {
		PreferenceStore.putBoolean(SdkState.getContext(), TNAT_SDK_Configuration.enablePeriodicThroughputTest, enable);
	}

	/**
	 * The default is the literal true rather than a static default constant.
	 */
	protected static boolean isPeriodicThroughputTestEnabled() {
		return PreferenceStore.getBooleanOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.enablePeriodicThroughputTest, true);
	}

	/**
	 * Stores the value as given, so zero or a negative number is kept unchanged; the unit is
	 * seconds, going by the parameter name.
	 */
	protected static void setPeriodicThroughputFrequency(int frequencyInSeconds) {
		PreferenceStore.putInt(SdkState.getContext(), TNAT_SDK_Configuration.periodicThroughputTestFrequency, frequencyInSeconds);
	}

	/**
	 * When no frequency has been set, this returns
	 * TNAT_SDK_StaticDefaultValues.periodicThroughputTestFrequency.
	 */
	protected static int getPeriodicThroughputFrequency() {
		return PreferenceStore.getIntOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.periodicThroughputTestFrequency, TNAT_SDK_StaticDefaultValues.periodicThroughputTestFrequency);
	}

	protected static void enablePeriodicServerResponseTest(boolean serverResponseEnabled) {
		PreferenceStore.putBoolean(SdkState.getContext(), TNAT_SDK_Configuration.enablePeriodicServerResponse, serverResponseEnabled);
	}

	protected static boolean isPeriodicServerResponseTestEnabled() {
		// Like the throughput flag, an unset key reads as enabled through a literal true.
		return PreferenceStore.getBooleanOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.enablePeriodicServerResponse, true);
	}

	/**
	 * No range check, so a value below getMinimumServerResponseFrequency is stored as given.
	 */
	protected static void setServerResponseTestFrequency(int frequencyInSeconds) {
		PreferenceStore.putInt(SdkState.getContext(), TNAT_SDK_Configuration.periodicServerResponseTestFrequency, frequencyInSeconds);
	}

	protected static int getServerResponseTestFrequency() {
		return PreferenceStore.getIntOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.periodicServerResponseTestFrequency, TNAT_SDK_StaticDefaultValues.periodicServerResponseTestFrequency);
	}

	protected static void enablePeriodicExport(boolean periodicExportEnabled) {
		PreferenceStore.putBoolean(SdkState.getContext(), TNAT_SDK_Configuration.exportTimerEnabled, periodicExportEnabled);
	}

	protected static boolean isPeriodicExportEnabled() {
		// Periodic export counts as enabled until something stores false.
		return PreferenceStore.getBooleanOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.exportTimerEnabled, true);
	}

	/**
	 * Stores the value unchecked; getMinPeriodicExportFrequency is not consulted here.
	 */
	protected static void setPeriodicExportTimerFrequency(int periodicExportTimerFrequency) {
		PreferenceStore.putInt(SdkState.getContext(), TNAT_SDK_Configuration.exportFrequency, periodicExportTimerFrequency);
	}

	protected static int getPeriodicExportTimerFrequency() {
		return PreferenceStore.getIntOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.exportFrequency, TNAT_SDK_StaticDefaultValues.exportFrequency);
	}

	protected static void enableExportingOnCellular(boolean exportOnCellularIn) {
		PreferenceStore.putBoolean(SdkState.getContext(), TNAT_SDK_Configuration.exportOnCellular, exportOnCellularIn);
	}

	/**
	 * The cellular and Wi-Fi export flags are separate keys, each with its own static default.
	 */
	protected static boolean isExportingOnCellular() {
		return PreferenceStore.getBooleanOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.exportOnCellular, TNAT_SDK_StaticDefaultValues.exportOnCellular);
	}
	
	/**
	 * Takes a boxed Boolean, unlike most setters here, and passes it straight to putBoolean.
	 */
	public static void enableExportingOnWifi(Boolean exportOnWifiIn) {
		PreferenceStore.putBoolean(SdkState.getContext(), TNAT_SDK_Configuration.exportOnWifi, exportOnWifiIn);
	}

	protected static boolean isExportingOnWifi() {
		return PreferenceStore.getBooleanOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.exportOnWifi, TNAT_SDK_StaticDefaultValues.exportOnWifi);
	}
	
	public static void enableExportingLogsWithData(Boolean exportLogs) {
		PreferenceStore.putBoolean(SdkState.getContext(), TNAT_SDK_Configuration.enableExportingLogsWithData, exportLogs);
	}
	
	/**
	 * The getter name differs from its setter, but both use the enableExportingLogsWithData key.
	 */
	public static boolean isExportingErrorLogsWithData() {
		return PreferenceStore.getBooleanOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.enableExportingLogsWithData, TNAT_SDK_StaticDefaultValues.exportLogsWithData);
	}

	public static void enableCollectingAppDataUsage(boolean collectAppDataUsage) {
		PreferenceStore.putBoolean(SdkState.getContext(), TNAT_SDK_Configuration.enableCollectingApplicationDataUsage, collectAppDataUsage);
	}

	public static boolean isCollectingAppDataUsage() {
		return PreferenceStore.getBooleanOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.enableCollectingApplicationDataUsage, TNAT_SDK_StaticDefaultValues.enableCollectingApplicationDataUsage);
	}

	/**
	 * Stores the count unchecked; zero or a negative number is kept as given.
	 */
	public static void setNumberOfApplicationsToTrack(int numAppsToTrack) {
		PreferenceStore.putInt(SdkState.getContext(), TNAT_SDK_Configuration.numberOfApplicationsToTrack, numAppsToTrack);
	}

	public static int getNumberOfApplicationsToTrack() {
		// Unset, this returns the default number of applications to track.
		return PreferenceStore.getIntOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.numberOfApplicationsToTrack, TNAT_SDK_StaticDefaultValues.defaultNumberOfApplicationsToTrack);
	}

	public static void enableSystemAppsInclusion(boolean includeSystemApps) {
		PreferenceStore.putBoolean(SdkState.getContext(), TNAT_SDK_Configuration.includeSystemApps, includeSystemApps);
	}

	public static boolean isIncludingSystemApps() {
		return PreferenceStore.getBooleanOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.includeSystemApps, TNAT_SDK_StaticDefaultValues.includeSystemApps);
	}

	/**
	 * Replaces the whole stored list; getSystemAppsToInclude returns
	 * TNAT_SDK_StaticDefaultValues.systemAppsToInclude until this has been called.
	 */
	public static void setSystemAppsToInclude(ArrayList<String> systemAppsToInclude) {
		PreferenceStore.putStringList(SdkState.getContext(), TNAT_SDK_Configuration.systemAppsToInclude, systemAppsToInclude);
	}

	public static ArrayList<String> getSystemAppsToInclude() {
		return PreferenceStore.getStringList(SdkState.getContext(), TNAT_SDK_Configuration.systemAppsToInclude, TNAT_SDK_StaticDefaultValues.systemAppsToInclude);
	}

	protected static void enableCollectingWifiScans(boolean collectWifiScans) {
		PreferenceStore.putBoolean(SdkState.getContext(), TNAT_SDK_Configuration.enableCollectingWifiScans, collectWifiScans);
	}

	/**
	 * Wi-Fi scan collection defaults to the literal false, so it stays off until enabled.
	 */
	protected static boolean isCollectingWifiScans() {
		return PreferenceStore.getBooleanOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.enableCollectingWifiScans, false);
	}

	/**
	 * Refreshes only on a change to true. For example, with false stored, passing true calls
	 * refreshConfiguration(context, true, false, false) and then stores true. With true stored,
	 * passing false skips the refresh and stores false.
	 */
	protected static void enableDynamicConfiguration(boolean dynamicConfiguration) {
		boolean oldValue = isDynamicConfigurationEnabled();
		// Returning early on an unchanged value means repeated calls with the same flag start no
		// further refresh.
		if (oldValue == dynamicConfiguration)
			return;
		// The refresh runs before the flag is written, so anything that reads
		// isDynamicConfigurationEnabled during the refresh still sees false.
		if (dynamicConfiguration)
			ConfigurationContainer.refreshConfiguration(SdkState.getContext(), true, false, false);
		// The write happens for both true and false once the value differs from the stored one.
		directSetDynamicConfiguration(dynamicConfiguration);
	}

	/**
	 * Private write that skips the change check and the download; only
	 * enableDynamicConfiguration calls it.
	 */
	private static void directSetDynamicConfiguration(boolean dynamicConfiguration) {
		PreferenceStore.putBoolean(SdkState.getContext(), TNAT_SDK_Configuration.dynamicConfigurationEnabled, dynamicConfiguration);
	}

	/**
	 * When nothing is stored, this returns
	 * TNAT_SDK_StaticDefaultValues.dynamicConfigurationEnabled, and enableDynamicConfiguration
	 * compares against that default.
	 */
	protected static boolean isDynamicConfigurationEnabled() {
		return PreferenceStore.getBooleanOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.dynamicConfigurationEnabled, TNAT_SDK_StaticDefaultValues.dynamicConfigurationEnabled);
	}

	protected static void enablePassiveMode(boolean passiveModeEnabled) {
		PreferenceStore.putBoolean(SdkState.getContext(), TNAT_SDK_Configuration.enablePassiveMode, passiveModeEnabled);
	}

	protected static boolean isPassiveModeEnabled() {
		return PreferenceStore.getBooleanOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.enablePassiveMode, TNAT_SDK_StaticDefaultValues.enablePassiveMode);
	}

	/**
	 * Location-change and connectivity-change QoS triggers are separate keys; only the location
	 * one takes its default from the static defaults class.
	 */
	protected static void enableQoSTestOnLocationChange(boolean qoSTestOnLocationChange) {
		PreferenceStore.putBoolean(SdkState.getContext(), TNAT_SDK_Configuration.enableQoSTestOnLocationChange, qoSTestOnLocationChange);
	}

	protected static boolean isQoSTestOnLocationChange() {
		return PreferenceStore.getBooleanOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.enableQoSTestOnLocationChange, TNAT_SDK_StaticDefaultValues.enableQoSTestOnLocationChange);
	}

	protected static void enableQoSTestOnConnectivityChange(boolean ConnQoS) {
		PreferenceStore.putBoolean(SdkState.getContext(), TNAT_SDK_Configuration.enableQoSTestOnConnectivityChange, ConnQoS);
	}

	protected static boolean isQoSTestOnConnectivityChangeEnabled() {
		// Connectivity-change testing defaults to the literal true.
		return PreferenceStore.getBooleanOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.enableQoSTestOnConnectivityChange, true);
	}

	protected static void enableServerResponseTestOverCellular(boolean enable) {
		PreferenceStore.putBoolean(SdkState.getContext(), TNAT_SDK_Configuration.enableServerResponseTestOverCellular, enable);
	}

	protected static boolean isServerResponseTestOverCellularEnabled() {
		// Server response tests over cellular default to true, while throughput tests over
		// cellular default to false.
		return PreferenceStore.getBooleanOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.enableServerResponseTestOverCellular, true);
	}

	protected static void enableThroughputTestOverCellular(boolean mobileTPEnabled) {
		PreferenceStore.putBoolean(SdkState.getContext(), TNAT_SDK_Configuration.enableThroughputTestOverCellular, mobileTPEnabled);
	}

	protected static boolean isThroughputTestOverCellularEnabled() {
		// The false default keeps throughput tests off cellular until they are enabled.
		return PreferenceStore.getBooleanOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.enableThroughputTestOverCellular, false);
	}

	/**
	 * Stored as a long; the default constant's name gives the unit as seconds.
	 */
	public static void setMinPassiveTestDelta(long passiveTestDelta) {

		PreferenceStore.putLong(SdkState.getContext(), TNAT_SDK_Configuration.minPassiveTestDelta, passiveTestDelta);
	}

	/**
	 * Falls back to minPassiveTestDeltaInSeconds when the key is unset.
	 */
	public static long getMinPassiveTestDelta() {
		return PreferenceStore.getLongOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.minPassiveTestDelta, TNAT_SDK_StaticDefaultValues.minPassiveTestDeltaInSeconds);
	}

	public static void setMinResponseTestDelta(long responseTestDelta) {
		PreferenceStore.putLong(SdkState.getContext(), TNAT_SDK_Configuration.minResponseTestDelta, responseTestDelta);
	}

	public static long getMinResponseTestDelta() {
		return PreferenceStore.getLongOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.minResponseTestDelta, TNAT_SDK_StaticDefaultValues.minResponseTestDeltaInSeconds);
	}

	/**
	 * Throughput, response and passive gaps use three separate keys and can be set independently.
	 */
	public static void setMinThroughputTestDelta(long throughputTestDelta) {
		PreferenceStore.putLong(SdkState.getContext(), TNAT_SDK_Configuration.minThroughputTestDelta, throughputTestDelta);
	}

	public static long getMinThroughputTestDelta() {
		return PreferenceStore.getLongOrDefault(SdkState.getContext(), TNAT_SDK_Configuration.minThroughputTestDelta, TNAT_SDK_StaticDefaultValues.minThroughputTestDeltaInSeconds);
	}

	/**
	 * Replaces the stored network provider filter list as a whole.
	 */
	public static void setNetworkTestFilter(ArrayList<String> networkFilter) {
		PreferenceStore.putStringList(SdkState.getContext(), TNAT_SDK_Configuration.networkProviderTestFilter, networkFilter);
	}

	/**
	 * Returns TNAT_SDK_StaticDefaultValues.networkTestFilter when no filter has been stored.
	 */
	public static ArrayList<String> getNetworkTestFilter() {
		return PreferenceStore.getStringList(SdkState.getContext(), TNAT_SDK_Configuration.networkProviderTestFilter, TNAT_SDK_StaticDefaultValues.networkTestFilter);
	}

	/**
	 * Each list entry is a Double array, written through the dedicated putDoubleArrayList call
	 * rather than the string-list one.
	 */
	protected static void setLocationFilter(ArrayList<Double[]> locationFilter) {
		PreferenceStore.putDoubleArrayList(SdkState.getContext(), TNAT_SDK_Configuration.locationRangeFilter, locationFilter);
	}

	/**
	 * Reads back what setLocationFilter wrote, or TNAT_SDK_StaticDefaultValues.locationFilter if
	 * nothing was stored.
	 */
	protected static ArrayList<Double[]> getLocationFilter() {
		return PreferenceStore.getDoubleArrayList(SdkState.getContext(), TNAT_SDK_Configuration.locationRangeFilter, TNAT_SDK_StaticDefaultValues.locationFilter);
	}
}
