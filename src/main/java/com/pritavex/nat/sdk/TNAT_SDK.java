package com.pritavex.nat.sdk;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import com.pritavex.qos.sdk.TTQoSSDK;
import com.pritavex.qos.sdk.TTQoSTestSize;
import com.pritavex.utilities.DatabaseUtils;
import com.pritavex.utilities.TUBroadcastConstants;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.connection.TUConnectionInformation;

/**
 * This class contains core functionality to initialize and configure the SDK, as well as
 * start/stop data collection and retrieve collected data. This class should be interfaced with first
 * prior to accessing any SDK functions.
 */
public class TNAT_SDK {

	/**
	 * Initializes the SDK for data collection in a foreground process or service. This is the first method called to use the SDK.
	 * @param appKey - the deployment key for the app
	 * @param appObj - the application object for the app
	 * @throws TUException thrown if SDK is not correctly initialized
	 */
	public static void initializeRunningInForeground(String appKey, Application appObj) throws TUException {
		// One of the two initialize methods must run before any method in this class that calls
		// checkInitialized. Otherwise those methods throw TUException.
		AutomatedCollection.initialize(appKey, appObj);
	}

	/**
	 * Initializes the SDK for data collection in a background only service with no foreground activity running.
	 * @param appKey - the deployment key for the app
	 * @param appObj - the application object for the app
	 * @throws TUException thrown if SDK is not correctly initialized
	 */
	public static void initializeRunningInService(String appKey, Application appObj) throws TUException {
		// This is the service-only counterpart of initializeRunningInForeground; the same
		// precondition applies to later calls.
		AutomatedCollection.initializeRunningInService(appKey, appObj);
	}
	
	/**
	 * Returns true if SDK has been initialized, otherwise false
	 * @return true if initialized, false otherwise
	 */
	public static boolean isInitialized() {
		// This declares no exception and does not call checkInitialized, so it can be queried
		// before initialization.
		return SdkState.isInitialized();
	}

	/**
	 * Starts data collection.
	 * @throws TUException thrown if SDK is not correctly initialized
	 */
	public static void start() throws TUException {
		AutomatedCollection.checkInitialized();
		// The initialization check comes first, so startNat is only reached on an initialized SDK.
		AutomatedCollection.startNat(true);
	}

	/**
	 * Stops data collection.
	 * @throws TUException thrown if SDK is not correctly initialized
	 */
	public static void stop() throws TUException {
		// Unlike start, no separate checkInitialized call is made here; the whole stop path is
		// delegated to this single call.
		AutomatedCollection.checkBackgroundAndStop();
	}

	/**
	 * Gets the soft file size limit
	 * @return the soft limit in bytes
	 * @throws TUException thrown if SDK is not correctly initialized
	 */
	public static long getSoftFileSizeLimitation() throws TUException {
		AutomatedCollection.checkInitialized();
		return SystemConfiguration.getSoftFileSizeLimitation();
	}

	/**
	 * Sets the soft file size limit
	 * @param size the size limit in bytes
	 * @throws TUException thrown if SDK is not correctly initialized
	 */
	public static void setSoftFileSizeLimitation(long size) throws TUException {
		AutomatedCollection.checkInitialized();
		// DatabaseUtils checks the range and is what the size checks read; the stored value
		// carries the limit over to the next start.
		DatabaseUtils.setSoftFileSizeLimitation(size);
		SystemConfiguration.setSoftFileSizeLimitation(size);
	}

	/**
	 * Gets the hard file size limit
	 * @return the size limit in bytes
	 * @throws TUException thrown if SDK is not correctly initialized
	 */
	public static long getHardFileSizeLimitation() throws TUException {
		AutomatedCollection.checkInitialized();
		return SystemConfiguration.getHardFileSizeLimitation();
	}

	/**
	 * Sets the hard file size limit
	 * @param size the size limit in bytes
	 * @throws TUException thrown if SDK is not correctly initialized
	 */
	public static void setHardFileSizeLimitation(long size) throws TUException {
		AutomatedCollection.checkInitialized();
		// DatabaseUtils checks the range and is what the size checks read; the stored value
		// carries the limit over to the next start.
		DatabaseUtils.setHardFileSizeLimitation(size);
		SystemConfiguration.setHardFileSizeLimitation(size);
	}

	/**
	 * Resets the settings back to the default values.
	 * @throws TUException thrown if SDK is not correctly initialized
	 */
	public static void resetNATSettingsToDefaultValues() throws TUException {
		//SdkConfig
		enablePassiveMode(SdkConfig.defaultPassiveModeEnabled);
		// Every setter this method calls runs checkInitialized. On an uninitialized SDK the first
		// setter call therefore throws before anything is changed. There is no rollback: if a
		// later call throws, the settings applied before it stay applied.
		enablePeriodicServerResponseTest(true);
		// 60 seconds clears the 30-second floor enforced by
		// setPeriodicServerResponseTestFrequency. A default below 30 would make the reset throw at
		// this point and leave the remaining settings at their old values.
		setPeriodicServerResponseTestFrequency(TNAT_SDK_StaticDefaultValues.periodicServerResponseTestFrequency);
		enablePeriodicThroughputTest(true); 
		// 300 seconds, which is 5 minutes, clears the 120-second floor enforced by
		// setPeriodicThroughputTestFrequency. A default below 120 would make the reset throw here.
		setPeriodicThroughputTestFrequency(TNAT_SDK_StaticDefaultValues.periodicThroughputTestFrequency);
		enableQoSTestOnConnectivityChange(true);
		enableQoSTestOnLocationChange(SdkConfig.defaultQoSTestOnLocationChange);
		enableServerResponseTestOverCellular(true);
		enableThroughputTestOverCellular(false);
		enablePeriodicExporting(true); 
		// 1440 minutes is 24 hours. Because the value is non-zero, this call also enables periodic
		// exporting, so exporting ends up enabled whatever the line above set.
		setPeriodicExportFrequency(TNAT_SDK_StaticDefaultValues.exportFrequency);
		enableExportOverCellular(SdkConfig.defaultExportOverCellular);
		enableExportOverWiFi(SdkConfig.defaultExportOverWifi);
		// 5242880 is 5 × 1024 × 1024 bytes. It stays below the hard limit set next, 8388608, which
		// is 8 × 1024 × 1024 bytes.
		setSoftFileSizeLimitation(TNAT_SDK_StaticDefaultValues.softFileLimit); //5MB
		setHardFileSizeLimitation(TNAT_SDK_StaticDefaultValues.hardFileLimit); //8MB
		//Location Config
		setLocationUpdateDistance(TNAT_SDK_StaticDefaultValues.locationUpdateDistance);
		// Together with the line above, this sets updates to 30 meters and 20 seconds, in the
		// units documented on these setters.
		setLocationUpdateTime(TNAT_SDK_StaticDefaultValues.locationUpdateTime);
		setLocationRequestType(SdkConfig.locationRequestType);
		//system settings
		enableCollectingWifiScans(false);
		enableCollectingAppDataUsage(SdkConfig.defaultCollectAppDataUsage);
		//Time based settings
		applyMinPassiveTestDelta(SdkConfig.defaultMinPassiveTestDeltaSeconds);
		applyMinResponseTestDelta(SdkConfig.defaultMinResponseTestDeltaSeconds);
		applyMinThroughputTestDelta(SdkConfig.defaultMinThroughputTestDeltaSeconds);
		enableDynamicConfiguration(true);

		// The QoS module's own defaults are reset last, after all NAT-level settings. This call is
		// only reached once every setter above has passed its initialization check.
		TTQoSSDK.resetQosSettingsToDefaultValues();
	}

	/**
	 *
	 * @param minThroughputTestDeltaInSeconds - amount of time in seconds that will occur between two Active QoS tests
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	private static void applyMinThroughputTestDelta(long minThroughputTestDeltaInSeconds) throws TUException {
		// Private: in this class only resetNATSettingsToDefaultValues calls this. It still
		// performs its own initialization check.
		AutomatedCollection.checkInitialized();
		AutomationConfiguration.setMinThroughputTestDelta(minThroughputTestDeltaInSeconds);
	}

	/**
	 *
	 * @param minResponseTestDeltaInSeconds - amount of time in seconds that will occur between two server response tests
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	private static void applyMinResponseTestDelta(long minResponseTestDeltaInSeconds) throws TUException {
		// Private: only the reset method calls this, with its own initialization check.
		AutomatedCollection.checkInitialized();
		AutomationConfiguration.setMinResponseTestDelta(minResponseTestDeltaInSeconds);
	}

	/**
	 *
	 * @param minPassiveTestDeltaInSeconds - amount of time in seconds that will occur between two passive QoS tests
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	private static void applyMinPassiveTestDelta(long minPassiveTestDeltaInSeconds) throws TUException {
		// Private: only the reset method calls this, with its own initialization check.
		AutomatedCollection.checkInitialized();
		AutomationConfiguration.setMinPassiveTestDelta(minPassiveTestDeltaInSeconds);
	}

	/**
	 * Gets whether Quality of Service passive testing is currently enabled.
	 * @return true if enabled, false otherwise
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static boolean isPassiveModeEnabled() throws TUException {
		AutomatedCollection.checkInitialized();
		return AutomationConfiguration.isPassiveModeEnabled();
	}

	/**
	 * Sets whether Quality of Service passive testing is enabled.
	 * @param enablePassiveMode if passive mode should be enabled or not
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static void enablePassiveMode(boolean enablePassiveMode) throws TUException {
		AutomatedCollection.checkInitialized();
		AutomationConfiguration.enablePassiveMode(enablePassiveMode);
	}

	/**
	 * Gets whether Quality of Service testing on location change is currently enabled.
	 * @return true if enabled, false otherwise
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static boolean isQoSTestOnLocationChange() throws TUException {
		AutomatedCollection.checkInitialized();
		return AutomationConfiguration.isQoSTestOnLocationChange();
	}

	/**
	 * Sets whether Quality of Service testing on location change is enabled.
	 * @param method if QoS testing on location change should be enabled or not
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static void enableQoSTestOnLocationChange(boolean method) throws TUException {
		AutomatedCollection.checkInitialized();
		AutomationConfiguration.enableQoSTestOnLocationChange(method);	
	}

	/**
	 * Enables/disables periodic database exporting
	 * @param exportTimerEnabled true if periodic exporting should be enabled, false otherwise
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static void enablePeriodicExporting(boolean exportTimerEnabled) throws TUException {
		AutomatedCollection.checkInitialized();
		AutomationConfiguration.enablePeriodicExport(exportTimerEnabled);
	}

	/**
	 * Gets whether or not periodic exporting is enabled or not
	 * @return true if enabled, otherwise false
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static boolean isPeriodicExportEnabled() throws TUException {
		AutomatedCollection.checkInitialized();
		return AutomationConfiguration.isPeriodicExportEnabled();
	}

	/**
	 * Gets the frequency in minutes that data will be exported
	 * @return the frequency in minutes
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static int getPeriodicExportFrequency() throws TUException {
		AutomatedCollection.checkInitialized();
		return AutomationConfiguration.getPeriodicExportTimerFrequency();
	}

	/**
	 * Sets the frequency in minutes that data will be exported. A value of 0 disables periodic exporting.
	 * @param time the frequency in minutes.
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static void setPeriodicExportFrequency(int time) throws TUException {
		AutomatedCollection.checkInitialized();
		// Zero is the only value that turns periodic exporting off; any other value, negative ones
		// included, turns it on. The enable flag is written first, and the frequency is then
		// stored even when it is zero.
		if (time == 0) {
			AutomationConfiguration.enablePeriodicExport(false);
		}
		else {
			AutomationConfiguration.enablePeriodicExport(true);
		}
		AutomationConfiguration.setPeriodicExportTimerFrequency(time);
	}

	/**
	 * Enable/Disable whether or not the SDK will continuously run server response test to a server at a specific frequency
	 * @param enabled - enable/disable
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static void enablePeriodicServerResponseTest(boolean enabled) throws TUException {
		AutomatedCollection.checkInitialized();
		AutomationConfiguration.enablePeriodicServerResponseTest(enabled);
	}
	
	/**
	 * Enables/Disables server response test over cellular
	 * @param enable enable/disable
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static void enableServerResponseTestOverCellular(boolean enable) throws TUException {
		AutomatedCollection.checkInitialized();
		AutomationConfiguration.enableServerResponseTestOverCellular(enable);
	}
	
	/**
	 * Enables/Disables throughput test over cellular
	 * @param enable enable/disable
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static void enableThroughputTestOverCellular(boolean enable) throws TUException {
		AutomatedCollection.checkInitialized();
		AutomationConfiguration.enableThroughputTestOverCellular(enable);
	}
	
	/**
	 * Sets the frequency at which the SDK will run server response measurements.
	 * The value must not be below the minimum threshold of 30 seconds.
	 * @param time the frequency in seconds
	 * @throws TUException thrown if the SDK has not been initialized or the value is below the threshold
	 */
	public static void setPeriodicServerResponseTestFrequency(int time) throws TUException {

		AutomatedCollection.checkInitialized();
		// Only the lower bound of 30 seconds is enforced, and 30 itself is accepted. The
		// initialization check above runs first, so an uninitialized SDK reports that condition
		// rather than a range error.
		if (time < TNAT_SDK_StaticDefaultValues.minimumServerResponseTestFrequency) {
			throw new TUException ("Specified value is below minimum or above maximum threshold. See the Documentation for help.");
		}
		AutomationConfiguration.setServerResponseTestFrequency(time);
	}

	/**
	 * Enables/Disables exporting over cellular
	 * @param enable enable/disable
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static void enableExportOverCellular(boolean enable) throws TUException {
		AutomatedCollection.checkInitialized();
		AutomationConfiguration.enableExportingOnCellular(enable);
	}

	/**
	 * Gets whether or not exporting is enabled over cellular or not.
	 * @return true if enabled, false otherwise
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static boolean isExportingOnCellular() throws TUException {
		AutomatedCollection.checkInitialized();
		return AutomationConfiguration.isExportingOnCellular();
	}

	/**
	 * Enables/Disables exporting over WiFi
	 * @param enable enable/disable
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static void enableExportOverWiFi(boolean enable) throws TUException {
		AutomatedCollection.checkInitialized();
		AutomationConfiguration.enableExportingOnWifi(enable);
	}

	/**
	 * Gets whether or not exporting is enabled over WiFi or not.
	 * @return true if enabled, false otherwise
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static boolean isExportingOnWiFi() throws TUException {
		AutomatedCollection.checkInitialized();
		return AutomationConfiguration.isExportingOnWifi();
	}
	
	/**
	 * Enables/Disables dynamic configuration
	 * @param enable to turn enable dynamic configuration or disable it
	 * @throws TUException
	 */
	public static void enableDynamicConfiguration(boolean enable) throws TUException {
		AutomatedCollection.checkInitialized();
		AutomationConfiguration.enableDynamicConfiguration(enable);
	}
	
	/**
	 * Checks if dynamic configuration is enabled or not
	 * @return true if enabled, false otherwise
	 * @throws TUException
	 */
	public static boolean isDynamicConfigurationEnabled() throws TUException {
		AutomatedCollection.checkInitialized();
		return AutomationConfiguration.isDynamicConfigurationEnabled();
	}

	/**
	 * Enables/ disables periodic throughput testing. Default is enabled
	 * @param enable to enable periodic throughput testing or disable it
	 * @throws TUException
	 */
	public static void enablePeriodicThroughputTest(boolean enable) throws TUException {
		AutomatedCollection.checkInitialized();
		AutomationConfiguration.enablePeriodicThroughputTest(enable);
	}

	/**
	 * Gets the value for whether periodic server response testing is enabled or not
	 * @return true if periodic server response testing is enabled, false otherwise
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static boolean isPeriodicServerResponseTestEnabled() throws TUException {
		AutomatedCollection.checkInitialized();
		return AutomationConfiguration.isPeriodicServerResponseTestEnabled();
	}
	
	/**
	 * Checks if server response test over cellular is enabled or not
	 * @return true if enabled, false otherwise
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static boolean isServerResponseTestOverCellularEnabled() throws TUException {
		AutomatedCollection.checkInitialized();
		return AutomationConfiguration.isServerResponseTestOverCellularEnabled();
	}
	
	/**
	 * Checks if throughput test over cellular is enabled or not
	 * @return true if enabled, false otherwise
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static boolean isThroughputTestOverCellularEnabled() throws TUException {
		AutomatedCollection.checkInitialized();
		return AutomationConfiguration.isThroughputTestOverCellularEnabled();
	}

	/**
	 * Gets the frequency in seconds at which the SDK will run Server Response Tests
	 * @return the frequency
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static int getServerResponseTestFrequency() throws TUException {
		AutomatedCollection.checkInitialized();
		return AutomationConfiguration.getServerResponseTestFrequency();
	}

	/**
	 * Checks whether periodic throughput test is enabled or not
	 * @return true if enabled false if disabled
	 * @throws TUException
	 */
	public static boolean isPeriodicThroughputTestEnabled() throws TUException {
		AutomatedCollection.checkInitialized();
		return AutomationConfiguration.isPeriodicThroughputTestEnabled();
	}

	/**
	 * Gets the frequency in seconds at which the SDK will run Periodic Throughput Tests
	 * @return the frequency
	 * @throws TUException
	 */
	public static int getPeriodicThroughputTestFrequency() throws TUException {
		AutomatedCollection.checkInitialized();
		return AutomationConfiguration.getPeriodicThroughputFrequency();
	}

	/**
	 * Sets the frequency in seconds at which the SDK will run Periodic Throughput Tests.
	 * The value must not be below the minimum threshold of 120 seconds.
	 * @param time the frequency in seconds
	 * @throws TUException thrown if the SDK has not been initialized or the value is below the threshold
	 */
	public static void setPeriodicThroughputTestFrequency(int time) throws TUException {
		AutomatedCollection.checkInitialized();
		// Only the lower bound of 120 seconds is enforced, and 120 itself is accepted. The
		// initialization check runs first, as in the other frequency setter.
		if (time < TNAT_SDK_StaticDefaultValues.minimumPeriodicThroughputFrequency) {
			throw new TUException ("Specified value is below minimum or above maximum threshold. See the Documentation for help.");
		}
		AutomationConfiguration.setPeriodicThroughputFrequency(time);
	}

	/**
	 * Gets the minimum frequency the SDK will run Periodic Throughput Tests
	 * @return the frequency
	 * @throws TUException
	 */
	public static int getMinPeriodicThroughputTestFrequency() throws TUException {
		AutomatedCollection.checkInitialized();
		return AutomationConfiguration.getMinimumPeriodicTPFrequency();
	}

	/**
	 * Gets the minimum frequency the SDK will periodic export data
	 * @return the frequency in minutes
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static int getMinPeriodicExportFrequency() throws TUException {
		AutomatedCollection.checkInitialized();
		return AutomationConfiguration.getMinPeriodicExportFrequency();
	}

	/**
	 * Gets the minimum frequency the SDK will run Periodic Server Response Tests
	 * @return the frequency
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static int getMinServerResponseTestFrequency() throws TUException {
		AutomatedCollection.checkInitialized();
		return AutomationConfiguration.getMinimumServerResponseFrequency();
	}

	/**
	 * Sets the preference for collecting Quality of Service test data on connectivity change or not
	 * @param ConnQoS the preference for collecting connectivity data or not
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static void enableQoSTestOnConnectivityChange(boolean ConnQoS) throws TUException {
		AutomatedCollection.checkInitialized();
		AutomationConfiguration.enableQoSTestOnConnectivityChange(ConnQoS);
	}

	/**
	 * Gets the preference for collecting data on connectivity change or not
	 * @return true if collecting connectivity data is enabled, false otherwise
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static boolean isQoSTestOnConnectivityChangeEnabled() throws TUException {
		AutomatedCollection.checkInitialized();
		return AutomationConfiguration.isQoSTestOnConnectivityChangeEnabled();
	}

	/**
	 * Enables/Disable the collection of WiFi network scans
	 * @param collect whether or not collection should be enabled
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static void enableCollectingWifiScans(boolean collect) throws TUException {
		AutomatedCollection.checkInitialized();
		AutomationConfiguration.enableCollectingWifiScans(collect);
	}

	/**
	 * Checks if the collection of WiFi network scans is enabled
	 * @return true if WiFi scans should be collected, false otherwise
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static boolean isCollectingWifiScans() throws TUException {
		AutomatedCollection.checkInitialized();
		return AutomationConfiguration.isCollectingWifiScans();
	}

	/**
	 * Enables/Disable the collection of application data usage
	 * @param collect whether or not collection should be enabled
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static void enableCollectingAppDataUsage(boolean collect) throws TUException {
		AutomatedCollection.checkInitialized();
		AutomationConfiguration.enableCollectingAppDataUsage(collect);
	}

	/**
	 * Checks if the collection of application data usage is enabled or not
	 * @return true if collection is enabled, false otherwise
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static boolean isCollectingAppDataUsage() throws TUException {
		AutomatedCollection.checkInitialized();
		return AutomationConfiguration.isCollectingAppDataUsage();
	}

	/**
	 * Gets the location update type request
	 * @return the location update type
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static TTNATLocationRequestType getLocationRequestType() throws TUException {
		AutomatedCollection.checkInitialized();
		return LocationConfig.getLocationType();
	}

	/**
	 * Sets the location update type request
	 * @param locType the location update type to use
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static void setLocationRequestType(TTNATLocationRequestType locType) throws TUException {
		AutomatedCollection.checkInitialized();
		LocationConfig.setLocationType(locType);
	}

	/**
	 * Gets the distance in meters used to request location updates
	 * @return the distance in meters used to request/receive location updates
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static long getLocationUpdateDistance() throws TUException {
		AutomatedCollection.checkInitialized();
		return LocationConfig.getLocationUpdateDistance();
	}

	/**
	 * Sets the distance in meters used to request location updates
	 * @param distance the distance used to request/receive location updates
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static void setLocationUpdateDistance(int distance) throws TUException {
		AutomatedCollection.checkInitialized();
		LocationConfig.setLocationUpdateDistance(distance);
	}

	/**
	 * Gets the time in seconds used to request/receive location updates
	 * @return the time in seconds used to request/receive location updates
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static long getLocationUpdateTime() throws TUException {
		AutomatedCollection.checkInitialized();
		return LocationConfig.getLocationUpdateTime();
	}

	/**
	 * Sets the time in seconds used to request/receive location updates
	 * @param time the time in seconds used to request/receive location updates
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static void setLocationUpdateTime(int time) throws TUException {
		AutomatedCollection.checkInitialized();
		LocationConfig.setLocationUpdateTime(time);
	}

	/**
	 * Gets the minimium location update distance in meters
	 * @return the distance in meters
	 */
	public static long getMinimumLocationUpdateDistance() {
		// No initialization check is made here. The minimum can be read before the SDK is
		// initialized, for example to pick values for the location setters.
		return LocationConfig.getMinimumLocationUpdateDistance();
	}

	/**
	 * Gets the minimum location update time in seconds
	 * @return the time in seconds
	 */
	public static long getMinimumLocationUpdateTime() {
		// No initialization check is made, as with the minimum distance.
		return LocationConfig.getMinimumLocationUpdateTime();
	}

	/**
	 * Gets the data collection state.
	 * @return true if data collection is running, false otherwise
	 */
	public static boolean isRunning() {
		// Like isInitialized, this reads SdkState directly without an initialization check.
		return SdkState.isRunning();
	}

	/**
	 * Returns the identifier selected for use with the application.
	 * @return the identifier being used
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static String getIdentifier() throws TUException {
		AutomatedCollection.checkInitialized();
		// This goes through updateDeviceId rather than a plain read. It receives the current
		// wall-clock time in milliseconds on every call, so two calls pass different times.
		return SystemConfiguration.updateDeviceId(SdkState.getContext(), System.currentTimeMillis());
	}

	/**
	 * Prepares the Tutela object with the requested fields
	 * @param context the application context
	 * @param listener a callback for the process
	 * @param cinfoField the fields to collect
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static void prepareTutelaObject(final Context context, final TelemetryInfo.TelemetryCallback listener, final TTObjectFieldFlags ... cinfoField) throws TUException {
		AutomatedCollection.checkInitialized();
		// The varargs array is forwarded as is. It is empty when no field flags are given.
		AutomatedCollection.fetchLocationData(listener, cinfoField);
	}

	/**
	 * Returns the current connected service provider
	 * @return String the current connected service provider name
	 * @throws TUException
	 */
	public static String getConnectedServiceProvider() throws TUException {
		AutomatedCollection.checkInitialized();
		return TUConnectionInformation.getCurrentServiceProvider(SdkState.getContext());
	}

	/**
	 * Returns the current connected mobile network lac
	 * @return int the current connected mobile network lac
	 * @throws TUException
	 */
	public static int getConnectedLAC() throws TUException {
		AutomatedCollection.checkInitialized();
		return TUConnectionInformation.getDeviceLac(SdkState.getContext());
	}

	/**
	 * Returns the current connected mobile network cid
	 * @return int the current connected mobile network cid
	 * @throws TUException
	 */
	public static int getConnectedCID() throws TUException {
		AutomatedCollection.checkInitialized();
		return TUConnectionInformation.getDeviceCellId(SdkState.getContext());
	}

	/**
	 * Returns the current connected wifi access point bssid
	 * @return String the current connected wifi access point bssid
	 * @throws TUException
	 */
	public static String getConnectedBSSID() throws TUException {
		AutomatedCollection.checkInitialized();
		return TUConnectionInformation.getDeviceBssid(SdkState.getContext());
	}
	
	/**
	 * Returns the current connected wifi access point ssid
	 * @return String the current connected wifi access point ssid
	 * @throws TUException
	 */
	public static String getConnectedSSID() throws TUException {
		AutomatedCollection.checkInitialized();
		return TUConnectionInformation.getDeviceSsid(SdkState.getContext());
	}

	/**
	 * Gets the currently measured signal strength for any connected network.
	 * @return the current rssi
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static int getCurrentRSSI() throws TUException {
		AutomatedCollection.checkInitialized();
		return TUConnectionInformation.getDeviceRssi(SdkState.getContext());
	}

	/**
	 * Gets the currently measured wifi frequency band
	 * @return the frequency band that the wifi is transmitting on
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static int getCurrentConnectedWifiFrequency() throws TUException {
		AutomatedCollection.checkInitialized();
		// Both the context and the WifiManager held by SdkState are passed; both come from the
		// state set up by initialization.
		return TUConnectionInformation.getCurrentConnectedWifiFrequency(SdkState.getContext(), SdkState.getWifiManager());
	}

	/**
	 * Returns the current connection type
	 * @return TNAT_ConnectionState the current connection
	 * @throws TUException
	 */
	public static TNAT_ConnectionState getCurrentConnectionType() throws TUException {	
		AutomatedCollection.checkInitialized();
		// The connectivity state is translated to TNAT_ConnectionState through its rep number, so
		// the two enums must keep matching numbers for the conversion to hold.
		return TNAT_ConnectionState.fromRepNumber(TUConnectionInformation.getConnectivityState(SdkState.getContext()).getRepNumber());
	}

	/**
	 * Returns the cellular type
	 * @return the cellular type
	 * @throws TUException
	 */
	public static int getCellularConnectionType() throws TUException {	
		AutomatedCollection.checkInitialized();
		return TUConnectionInformation.getCellularConnectionType(SdkState.getContext());
	}

	/**
	 * Returns whether or not a wifi connection is established.
	 * @return true if connection is established, false otherwise
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static boolean isWifiConnected() throws TUException {
		AutomatedCollection.checkInitialized();
		return TUConnectionInformation.isOnWifi(SdkState.getContext());
	}

	/**
	 * Returns whether or not a cellular connection is established.
	 * @return true if connection is established, false otherwise
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static boolean isCellularConnected() throws TUException {
		AutomatedCollection.checkInitialized();
		return TUConnectionInformation.isOnMobile(SdkState.getContext());
	}

	/**
	 * Broadcast Action: This is broadcast once the SDK initialization has occurred
	 * @return the action string for registering
	 */

	public static String getInitializationCompleteAction() {
		// The broadcast name getters do not check initialization. A receiver for this action can
		// therefore be registered before initialization finishes.
		return SdkConfig.getInitializationCompleteAction();
	}

	/**
	 * Broadcast Extra: This is a boolean value to indicate whether the
	 * initialization of the SDK was successful. True if successful, false
	 * otherwise.
	 * @return the key string for extracting this extra from a broadcast.
	 */
	public static String getInitializationComplete_SuccessExtra() {
		return SdkConfig.getInitializationSuccessExtra();
	}

	/**
	 * Broadcast Extra: Device Check-in information.
	 * @return the key string for extracting this extra from a broadcast.
	 */
	public static String getIncomingDSC_Extra() {
		return SdkConfig.getInitializationIncomingDscExtra();
	}

	/**
	 * Broadcast Action: This is broadcast once the Quality of Service test has
	 * been completed.
	 * @return the action string for registering
	 */
	public static String getQoSTestAction() {
		return SdkConfig.getQoSTpAction();
	}

	/**
	 * Broadcast Action: This is broadcast when new device check in data was received
	 * @return the action string for registering
	 */
	public static String getNewDSCAction() {
		return SdkConfig.getDscProcessedAction();
	}

	/**
	 * Broadcast Extra: This is a boolean value that indicates whether or not
	 * the throughput test completed successfully.
	 * @return the key string for extracting this extra from a broadcast.
	 */
	public static String getQoSTestExtraPassed() {
		// This forwards the QoS module's extra key unchanged, so receivers must read the extra
		// under the QoS module's key.
		return TTQoSSDK.getQoSTestExtraPassed();
	}

	/**
	 * @return This is a boolean value that indicates whether or not
	 * the test will produce any throughput results.
	 */
	public static String getQosTestExtraHasThroughput() {
		return TTQoSSDK.getQosTestExtraHasThroughput();
	}

	/**
	 * Broadcast Extra: This is a long value that represents the start time of
	 * the Quality of Service test
	 * @return the key string for extracting this extra from a broadcast.
	 */
	public static String getQoSTestExtraStartTime() {
		return TTQoSSDK.getQoSTestExtraStartTime();
	}

	/**
	 * Broadcast Extra: This is a long value that represents the end time of the
	 * Quality of Service test
	 * @return the key string for extracting this extra from a broadcast.
	 */
	public static String getQosTestExtraEndTime() {
		return TTQoSSDK.getQosTestExtraEndTime();
	}

	/**
	 * Broadcast Action: This is broadcast when any Quality of Service test
	 * starts
	 * @return the action string for registering
	 */
	public static String getQosTestStartedAction() {
		return TTQoSSDK.getQosTestStartedAction();
	}

	/**
	 * Broadcast Extra: This is a boolean value that indicates whether or not
	 * the quality of service test performs Throughput test. True if Throughput
	 * test is performed, false otherwise.
	 * @return the key string for extracting this extra from a broadcast.
	 */
	public static String getQoSTestStartedExtraHasTp() {
		return TTQoSSDK.getQoSTestStartedExtraHasTp();
	}

	/**
	 * Gets the default error code used for tests
	 * @return error code
	 */
	public static int getDefaultErrorCode() {
		return TTQoSSDK.getDefaultErrorCode();
	}

	/**
	 * Gets the default error code used for a test that was not performed
	 * @return test not performed code
	 */
	public static int getDefaultTestNotPerformedCode() {
		return TTQoSSDK.getDefaultTestNotPerformedCode();
	}

	/**
	 * Broadcast Action: This is broadcast when the maximum file size
	 * has been reached.
	 * @return the action string for registering
	 */
	public static String getMaximumDBFileSizeLimitExceeded_Action() {
		// This is taken from TUBroadcastConstants rather than SdkConfig, like the export and
		// connectivity names below.
		return TUBroadcastConstants.getMaximumDBFileSizeLimitExceeded_Action();
	}

	/**
	 * Broadcast Extra: This is a value that indicates the problem
	 * @return the key string for extracting this extra from a broadcast.
	 */
	public static String getMaximumDBFileSizeLimitExceeded_Extra() {
		return TUBroadcastConstants.getMaximumDBFileSizeLimitExceeded_Extra();
	}

	/**
	 * Maps by constant, not by getNumberValue(), so the numeric codes of the two enums play no
	 * part in the conversion.
	 */
	private static TTQoSTestSize.TestSize toQoSTestSize(TNAT_TestSize tts) {
		// A null tts makes this switch throw NullPointerException. MEDIUM_LARGE_TEST and any
		// constant without its own case both map to MEDIUM_LARGE_TEST. A size added to
		// TNAT_TestSize without a case here therefore becomes MEDIUM_LARGE_TEST without any error.
		switch (tts) {
			case MICRO_TEST:
				return TTQoSTestSize.TestSize.MICRO_TEST;
			case SMALL_TEST:
				return TTQoSTestSize.TestSize.SMALL_TEST;
			case MEDIUM_TEST:
				return TTQoSTestSize.TestSize.MEDIUM_TEST;
			case LARGE_TEST:
				return TTQoSTestSize.TestSize.LARGE_TEST;
			case HUGE_TEST:
				return TTQoSTestSize.TestSize.HUGE_TEST;
			case CONTINUOUS_TEST:
				return TTQoSTestSize.TestSize.CONTINUOUS_TEST;
			case MEDIUM_LARGE_TEST:
			default:
				return TTQoSTestSize.TestSize.MEDIUM_LARGE_TEST;
		}
	}

	/**
	 * Reverse of toQoSTestSize, again by constant rather than by number. Both converters and the
	 * switch in startActiveThroughputTest must list the same cases.
	 */
	private static TNAT_TestSize toNATTestSize(TTQoSTestSize.TestSize tts) {
		TNAT_TestSize tsize;
		// A null tts throws NullPointerException. An unlisted QoS size falls through to
		// MEDIUM_LARGE_TEST, the same fallback used in the other direction.
		switch (tts) {
			case MICRO_TEST:
				tsize = TNAT_TestSize.MICRO_TEST;
				break;
			case SMALL_TEST:
				tsize = TNAT_TestSize.SMALL_TEST;
				break;
			case MEDIUM_TEST:
				tsize = TNAT_TestSize.MEDIUM_TEST;
				break;
			case LARGE_TEST:
				tsize = TNAT_TestSize.LARGE_TEST;
				break;
			case HUGE_TEST:
				tsize = TNAT_TestSize.HUGE_TEST;
				break;
			case CONTINUOUS_TEST:
				tsize = TNAT_TestSize.CONTINUOUS_TEST;
				break;
			case MEDIUM_LARGE_TEST:
			default:
				tsize = TNAT_TestSize.MEDIUM_LARGE_TEST;
				break;
		}
		return tsize;
	}
	
	/**
	 * Gets the value of the current select test size for throughput tests that can be used with the SDKs testing throughput methods.
	 * 
	 * @return the test size selected for active throughput tests 
	 * @throws TUException
	 */
	public static TNAT_TestSize getThroughputTestSize() throws TUException {
		AutomatedCollection.checkInitialized();
		return toNATTestSize(TNAT_SDK_QOS_Configuration.getThroughputTestSize());
	}
	
	/**
	 * Sets the value of the test size for throughput tests that can be used with the SDKs testing throughput methods.
	 * @param testSize - the test size to set for testing. i.e. MICRO_TEST, SMALL_TEST, LARGE_TEST, HUGE_TEST .
	 * @throws TUException - thrown if the SDK has not been initialized
	 */
	public static void setThroughputTestSize(TNAT_TestSize testSize) throws TUException {
		AutomatedCollection.checkInitialized();
		// Here the flag is raised before the size is converted. A null testSize makes the switch
		// in toQoSTestSize throw NullPointerException after the flag has already been set.
		ConfigurationContainer.configurationApplied = true;
		TNAT_SDK_QOS_Configuration.setThroughputTestSize(toQoSTestSize(testSize));
	}
	
	/**
	 * Gets the value of the current number of roundtrip packets set to use for server response
	 * 
	 * @return the number of roundtrip packets to be sent for server response 
	 * @throws TUException
	 */
	public static int getNumberOfServerResponseTestPackets() throws TUException {
		AutomatedCollection.checkInitialized();
		return TNAT_SDK_QOS_Configuration.getNumberOfServerResponseTestPackets();
	}
	
	/**
	 * Sets the value of the number roundtrip packets to use for server response tests that can be used with the SDKs testing throughput methods.
	 * @param numPackets the number of packets to configure
	 * @throws TUException - thrown if you specify a number of packets that is below the minimum threshold or above the maximum threshold
	 */
	public static void setNumberOfServerResponseTestPackets(int numPackets) throws TUException {			
		// The bounds are checked before the initialization check. An out-of-range value therefore
		// throws even when the SDK has not been initialized, and the caller sees the range message
		// instead of the initialization one. Both bounds are inclusive, so a value equal to the
		// minimum or the maximum is accepted. The limits are read through getters in this class
		// that do not themselves call checkInitialized.
		if (numPackets < getMinimumNumberOfPackets() || numPackets > getMaximumNumberOfPackets()) {
			throw new TUException ("Specified value is below minimum or above maximum threshold. See the Documentation for help.");
		}
		AutomatedCollection.checkInitialized();
		// The flag is raised only after both the range check and the initialization check have
		// passed, so a rejected call leaves it as it was. It is set before the new value is
		// stored.
		ConfigurationContainer.configurationApplied = true;
		TNAT_SDK_QOS_Configuration.setNumberOfServerResponseTestPackets(numPackets);
	}
	
	/**
	 * Gets the size of each packet set to use for server response tests
	 * 
	 * @return the packet size for server response tests
	 * @throws TUException
	 */
	public static int getServerResponseTestPacketSize() throws TUException {
		AutomatedCollection.checkInitialized();
		return TNAT_SDK_QOS_Configuration.getServerResponseTestPacketSize();
	}
	
	/**
	 * Sets the size of each packet to use for server response tests that can be used with the SDKs testing throughput methods.
	 * @param packetSize the size of the packets 
	 * @throws TUException - thrown if you specify a packet size that is below the minimum threshold or above the maximum threshold
	 */
	public static void setServerResponseTestPacketSize(int packetSize) throws TUException {		
		// As with the packet count, the range test runs before the initialization check, so a bad
		// size is reported even on an uninitialized SDK. A size equal to either bound passes.
		if (packetSize < getMinimumServerResponseTestPacketSize() || packetSize > getMaximumServerResponseTestPacketSize()) {
			throw new TUException ("Specified value is below minimum or above maximum threshold. See the Documentation for help.");
		}
		AutomatedCollection.checkInitialized();
		ConfigurationContainer.configurationApplied = true;
		TNAT_SDK_QOS_Configuration.setServerResponseTestPacketSize(packetSize);
	}
	
	/**
	 * Gets the value of the current selected value for server response tests timeout that can be used with the SDKs testing throughput methods.
	 * @return the value in seconds of the current selected value 
	 * @throws TUException - thrown if you specified SDK has not been initialized
	 */
	public static int getServerResponseTestTimeOut() throws TUException {
		AutomatedCollection.checkInitialized();
		return TNAT_SDK_QOS_Configuration.getServerResponseTestTimeOut();
	}
	
	/**
	 * Sets the value for server response tests timeout that can be used with the SDKs testing throughput methods.
	 * @param timeOut - the timeout value set in seconds
	 * @throws TUException thrown if SDK is not properly initialized or the value is below the minimum
	 */
	public static void setServerResponseTestTimeOut(int timeOut) throws TUException {
		// Only a lower bound is tested here, and a value equal to the minimum passes. The range
		// test comes before the initialization check, so an out-of-range timeout is reported first
		// even on an uninitialized SDK.
		if (timeOut < getMinimumServerResponseTimeOut()) {
			throw new TUException ("Specified value is below minimum or above maximum threshold. See the Documentation for help.");
		}				
		AutomatedCollection.checkInitialized();
		ConfigurationContainer.configurationApplied = true;
		TNAT_SDK_QOS_Configuration.setServerResponseTestTimeOut(timeOut);
	}

	/**
	 * Gets the value that indicates how long the SDK will wait
	 * to receive a download of test data before the connection times out and fails the throughput test. 
	 * @return the value in seconds
	 * @throws TUException
	 */
	public static int getThroughputTestDownloadTimeOut() throws TUException {
		AutomatedCollection.checkInitialized();
		return TNAT_SDK_QOS_Configuration.getThroughputTestDownloadTimeOut();
	}

	/**
	 *	Sets the value that indicates how long the SDK will wait
	 * to receive a download of test data before the connection times out and fails the throughput test. 
	 * @param secondsToTimeout the amount of time in seconds
	 * @throws TUException
	 */
	public static void setThroughputTestDownloadTimeOut(int secondsToTimeout) throws TUException {
		// Only the minimum is enforced, inclusively. The range test precedes the initialization
		// check, in the same order as the other QoS setters.
		if (secondsToTimeout < getMinimumThroughputTestDownloadTimeout()) {
			throw new TUException ("Specified value is below minimum or above maximum threshold. See the Documentation for help.");
		}				
		AutomatedCollection.checkInitialized();
		ConfigurationContainer.configurationApplied = true;
		TNAT_SDK_QOS_Configuration.setThroughputTestDownloadTimeOut(secondsToTimeout);
	}
	
	/**
	 * Gets the value that indicates how long the SDK will wait
	 * to receive an upload of test data before the connection times out and fails the throughput test. 
	 * @return the value in seconds
	 * @throws TUException
	 */
	public static int getThroughputTestUploadTimeOut() throws TUException {
		AutomatedCollection.checkInitialized();
		return TNAT_SDK_QOS_Configuration.getThroughputTestUploadTimeOut();
	}
	
	/**
	 * Sets the value that indicates how long the SDK will wait
	 * to receive an upload of test data before the connection times out and fails the throughput test. 
	 * @param secondsToTimeout the amount of time in seconds
	 * @throws TUException
	 */
	public static void setThroughputTestUploadTimeOut(int secondsToTimeout) throws TUException {
		// Same rule as the download timeout: only an inclusive minimum is enforced, checked before
		// initialization.
		if (secondsToTimeout < getMinimumThroughputTestUploadTimeout()) {
			throw new TUException ("Specified value is below minimum or above maximum threshold. See the Documentation for help.");
		}				
		AutomatedCollection.checkInitialized();
		ConfigurationContainer.configurationApplied = true;
		TNAT_SDK_QOS_Configuration.setThroughputTestUploadTimeOut(secondsToTimeout);
	}
	
	/**
	 * Gets the minimum value that can be set that indicates how many round trip packets should be used for server response tests that can be used with the SDKs testing throughput
	 * methods
	 * @return min number of packets to use for test
	 */
	public static int getMinimumNumberOfPackets() {
		// No initialization check is made here. The setter above relies on that when it tests the
		// range before checking initialization.
		return TTQoSSDK.getMinimumNumberOfPackets();
	}
	
	/**
	 * Gets the maximum value that can be set that indicates how many round trip packets should be used for server response tests that can be used with the SDKs testing throughput
	 * methods
	 * @return max number of packets to use for test
	 */
	public static int getMaximumNumberOfPackets() {
		return TTQoSSDK.getMaximumNumberOfPackets();
	}
	
	/**
	 * Gets the minimum value that can be set that indicates what size should be used for server response packets that can be used with the SDKs testing throughput
	 * methods
	 * @return min packet size value
	 */
	public static int getMinimumServerResponseTestPacketSize() {
		return TTQoSSDK.getMinimumServerResponseTestPacketSize();
	}
	
	/**
	 * Gets the maximum value that can be set that indicates what size should be used for server response packets that can be used with the SDKs testing throughput
	 * methods
	 * @return max packet size value
	 */
	public static int getMaximumServerResponseTestPacketSize() {
		return TTQoSSDK.getMaximumServerResponseTestPacketSize();
	}
	
	/**
	 * Gets the minimum value that can be set for the server response timeout that can be used with the SDKs testing throughput
	 * methods
	 * @return min timeout value
	 */
	public static int getMinimumServerResponseTimeOut() {
		return TTQoSSDK.getMinimumServerResponseTimeOut();
	}
	
	/**
	 * Gets the minimum value that can be set for the download throughput timeout that can be used with the SDKs testing throughput
	 * methods
	 * @return min timeout value
	 */
	public static int getMinimumThroughputTestDownloadTimeout() {
		return TTQoSSDK.getMinimumThroughputTestDownloadTimeout();
	}
	
	/**
	 * Gets the minimum value that can be set for the upload throughput timeout that can be used with the SDKs testing throughput
	 * methods
	 * @return min timeout value
	 */
	public static int getMinimumThroughputTestUploadTimeout() {
		return TTQoSSDK.getMinimumThroughputTestUploadTimeout();
	}
	
	/**
	 * Gets the last download throughput measurement that is made by the SDK.
	 * @return the download throughput measurement from the last test
	 */
	public static double getDownloadThroughputMeasurement() {
		// This reads the last measurement held by the QoS module and does not check
		// initialization.
		return TTQoSSDK.getDownloadThroughputMeasurement();
	}
	
	/**
	 * Gets the last upload throughput measurement that is made by the SDK.
	 * @return the upload throughput measurement from the last test
	 */
	public static double getUploadThroughputMeasurement() {
		return TTQoSSDK.getUploadThroughputMeasurement();
	}
	
	/**
	 * Gets the average jitter that is calculated by the SDK when conducting server response tests.
	 * @return the jitter value
	 */
	public static double getAverageJitterResults() {
		return TTQoSSDK.getAverageJitterResults();
	}
	
	/**
	 * Gets the maximum jitter that is calculated by the SDK when conducting server response tests.
	 * @return the jitter value
	 */
	public static double getMaximumJitterResults() {
		return TTQoSSDK.getMaximumJitterResults();
	}
	
	/**
	 * Gets the minimum jitter that is calculated by the SDK when conducting server response tests.
	 * @return the jitter value
	 */
	public static double getMinimumJitterResults() {
		return TTQoSSDK.getMinimumJitterResults();
	}
	
	/**
	 * Gets the average latency that is calculated by the SDK when conducting server response tests.
	 * @return the latency value
	 */
	public static double getAverageLatency() {
		return TTQoSSDK.getAverageLatency();
	}
	
	/**
	 * Gets the minimum latency that is calculated by the SDK when conducting server response tests.
	 * @return the latency value
	 */
	public static double getMinimumLatency() {
		return TTQoSSDK.getMinimumLatency();
	}
	
	/**
	 * Gets the maximum latency that is calculated by the SDK when conducting server response tests.
	 * @return the latency value
	 */
	public static double getMaximumLatency() {
		return TTQoSSDK.getMaximumLatency();
	}
	
	/**
	 * Gets the total number of packets that have been sent during a server response test by the SDK.
	 * @return the number of packets sent during the last server response test
	 */
	public static int getNumPacketsSent() {
		return TTQoSSDK.getNumPacketsSent();
	}
	
	/**
	 * Gets the number of packets lost during the last server response test.
	 * @return the number of packets lost
	 */
	public static int getNumberofPacketsLost() {
		return TTQoSSDK.getNumberofPacketsLost();
	}
	
	/**
	 * Gets the percent number of packets lost during a Server Response Test
	 * @return the percentage as a double type
	 */
	public static double getPacketLossPercentage() {
		return TTQoSSDK.getPacketLossPercentage();
	}
	
	/**
	 * Gets the packet discard percentage during a Server Response Test
	 * @return the percentage as a double type
	 */
	public static double getPacketDiscardPercentage() {
		return TTQoSSDK.getPacketDiscardPercentage();
	}
	
	/**
	 * Gets the number of packets discarded during a server response test.
	 * @return the number of packets discarded
	 */
	public static int getPacketsDiscarded() {
		return TTQoSSDK.getPacketsDiscarded();
	}
	
	/**
	 * Gets the total number of packets out of sequence from a server response test.
	 * @return the number of packets out of sequence
	 */
	public static int getPacketsOutOfSequence() {
		return TTQoSSDK.getPacketsOutOfSequence();
	}
	
	/**
	 * Creates a new QoSResults object holding the measurement results
	 * @return the measurement results
	 */
	public static QoSResults getMeasurementResults() {
		// Each call creates a new QoSResults; callers do not share one instance.
		return new QoSResults();
	}
	
	/**
	 * Makes a standard throughput test request to a server for a test size file. This will return a boolean if throughput was measured.
	 * @param testSize - the test size to set for testing.
	 * @return boolean - if throughput was measured
	 * @throws TUException - thrown if the test could not be started
	 */
	public static boolean startActiveThroughputTest(TNAT_TestSize testSize) throws TUException, InterruptedException {

		TTQoSTestSize.TestSize tsize;
		// This is the same mapping as toQoSTestSize, written out inline. A null testSize throws
		// NullPointerException, and any size without a case becomes MEDIUM_LARGE_TEST.
		switch (testSize) {
			case MICRO_TEST:
				tsize = TTQoSTestSize.TestSize.MICRO_TEST;
				break;
			case SMALL_TEST:
				tsize = TTQoSTestSize.TestSize.SMALL_TEST;
				break;
			case MEDIUM_TEST:
				tsize = TTQoSTestSize.TestSize.MEDIUM_TEST;
				break;
			case LARGE_TEST:
				tsize = TTQoSTestSize.TestSize.LARGE_TEST;
				break;
			case HUGE_TEST:
				tsize = TTQoSTestSize.TestSize.HUGE_TEST;
				break;
			case CONTINUOUS_TEST:
				tsize = TTQoSTestSize.TestSize.CONTINUOUS_TEST;
				break;
			case MEDIUM_LARGE_TEST:
			default:
				tsize = TTQoSTestSize.TestSize.MEDIUM_LARGE_TEST;
				break;
		}
		// Server preferences are refreshed before the test is started. Every manual test starter
		// in this class does the same, in this order. None of these starters calls
		// checkInitialized.
		TNAT_SDK_NetworkFilter.updateServerPreferences();
		// The trigger value records the test as started on manual request, with the same arguments
		// as the other start methods.
		return TTQoSSDK.startActiveThroughputTest(tsize, -1, TNAT_SDK_TEST_TRIGGER_ENUM.OnManualRequest.getValue());
	}

	/**
	 * Makes a standard throughput and server response test request to a server for a test size file. This will return a boolean if both tests succeeded.
	 * @param testSize - the test size to set for testing.
	 * @return boolean - if test was success
	 * @throws TUException - thrown if the test could not be started
	 */
	public static boolean startActiveThroughputandServerResponseTest(TNAT_TestSize testSize) throws TUException, InterruptedException {

		// Refresh first, then start, matching startActiveThroughputTest; the size goes through the
		// shared converter.
		TNAT_SDK_NetworkFilter.updateServerPreferences();
		return TTQoSSDK.startActiveThroughputandServerResponseTest(toQoSTestSize(testSize), -1, TNAT_SDK_TEST_TRIGGER_ENUM.OnManualRequest.getValue());
	}
	
	/**
	 * start a throughput and server response test 
	 * @param testSize - the test size to set for testing.
	 * @return boolean if test was successful
	 * @throws TUException
	 * @throws InterruptedException
	 */
	 public static boolean startThroughputAndServerResponseTest(TNAT_TestSize testSize) throws TUException, InterruptedException {
		 // Same order as the other starters: preferences are refreshed before the combined test is
		 // requested.
		 TNAT_SDK_NetworkFilter.updateServerPreferences();
		 return TTQoSSDK.startThroughputAndServerResponseTest(toQoSTestSize(testSize), -1, TNAT_SDK_TEST_TRIGGER_ENUM.OnManualRequest.getValue()); 
	 }
	 
	/**
	 * Starts a server response test
	 * @return true if the test was performed, false otherwise
	 * @throws TUException
	 * @throws InterruptedException
	 */
	public static boolean startServerResponseTest() throws TUException, InterruptedException {
		// No size is passed for a server response test; the preferences refresh still comes first.
		TNAT_SDK_NetworkFilter.updateServerPreferences();
		return TTQoSSDK.startServerResponseTest(-1, TNAT_SDK_TEST_TRIGGER_ENUM.OnManualRequest.getValue());
	}

	/**
	 * Start a server response test in a blocking fashion.
	 * @return true if the test completed and results were receieved, false otherwise
	 * @throws TUException
	 * @throws InterruptedException
	 */
	public static boolean startServerResponseTestBlocking() throws TUException, InterruptedException {
		// The blocking variant keeps the same refresh-then-start order. Because it may wait, it
		// can end with InterruptedException.
		TNAT_SDK_NetworkFilter.updateServerPreferences();
		return TTQoSSDK.startServerResponseTestBlocking(-1, TNAT_SDK_TEST_TRIGGER_ENUM.OnManualRequest.getValue());
	}

	/**
	 * Exports the current database.
	 * @param force - whether the export is forced
	 * @return boolean return if the export was successful.
	 * @throws TUException thrown if library not initialized before method is called.
	 */
	public static boolean exportDB(boolean force) throws TUException {
		AutomatedCollection.checkInitialized();
		// Only the first flag is exposed to callers; the second argument is always false from this
		// method.
		return AutomatedCollection.exportDatabase(force, false);
	}

	/**
	 * Broadcast Extra: This is boolean value that indicates whether or not the {@code exportDB} operation was successful.
	 * @return the key string for extracting this extra from a broadcast.
	 */
	public static String getExportCompleteSuccess_Extra() {
		return TUBroadcastConstants.getExportCompleteSuccess_Extra();
	}

	/**
	 * Broadcast Action: This is broadcasted once an attempt
	 * to export the database is complete
	 * @return the action string for registering
	 */
	public static String getExportComplete_Action() {
		return TUBroadcastConstants.getExportComplete_Action();
	}

	/**
	 * Broadcast Action: This is broadcasted once the connection has changed
	 * @return the action string for registering
	 */
	public static String getConnectivityChanged_Action() {
		return TUBroadcastConstants.getConnectivityChanged_Action();
	}
	
	/**
	 * Broadcast Extra: This indicates what the current connection type is
	 * @return the key string for extracting this extra from a broadcast.
	 */
	public static String getConnectivityChangedType_Extra() {
		return TUBroadcastConstants.getConnectivityChangedType_Extra();
	}
	
	/**
	 * Broadcast Long Extra: This indicates the time when a connectivity change has occurred
	 * @return the key string for extracting this extra from a broadcast.
	 */
	public static String getConnectivityChangedTime_Extra() {
		return TUBroadcastConstants.getConnectivityChangedTime_Extra();
	}
	
	/**
	 * Gets a cursor to Connection data collected by the SDK
	 * @return the cursor, should be closed after use by calling {@code close()} to prevent leaks.
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static Cursor getConnectionDataAsCursor() throws TUException {
		AutomatedCollection.checkInitialized();
		// The returned cursor belongs to the caller, who must close it.
		return DatabaseRetrieval.getConnectionDataAsCursor();
	}

	/**
	 * Gets a cursor to Connection data collected by the SDK within a specified range
	 * @param from start of the range
	 * @param to end of the range
	 * @return the cursor, should be closed after use by calling {@code close()} to prevent leaks.
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static Cursor getConnectionDataAsCursor(int from, int to) throws TUException {
		AutomatedCollection.checkInitialized();
		// from and to are passed through unchecked. This method does not reject a negative value
		// or from greater than to.
		return DatabaseRetrieval.getConnectionDataAsCursor(from, to);
	}

	/**
	 * Gets the count of the number of connection data grabbed 
	 * @return the number of records
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static int getConnectionDataCount() throws TUException {
		AutomatedCollection.checkInitialized();
		return DatabaseRetrieval.getConnectionDataCount();
	}

	/**
	 * Gets a 2 dimensional array for connection data
	 * @return the data array, first dimension is rows, second dimension is the columns
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static String[][] getConnectionDataAsStringArray() throws TUException {
		AutomatedCollection.checkInitialized();
		return DatabaseRetrieval.getConnectionDataAsStringArray();
	}

	/**
	 * Gets a list of the connection data column headers in order matching the cursor format/array
	 * @return the headers for the column, in order matching cursor and array
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static String[] getConnectionColumnHeaders() throws TUException {
		AutomatedCollection.checkInitialized();
		return DatabaseRetrieval.getConnectionColumnHeaders();
	}

	/**
	 * Gets a cursor to Device Check-in data collected by the SDK
	 * @return the cursor, should be closed after use by calling {@code close()} to prevent leaks.
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static Cursor getDeviceDataAsCursor() throws TUException {
		AutomatedCollection.checkInitialized();
		return DatabaseRetrieval.getDeviceDataAsCursor();
	}

	/**
	 * Gets a 2 dimensional array for device data logged.
	 * @return the data array, first dimension is rows, second dimension is the columns
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static String[][] getDeviceDataAsStringArray() throws TUException {
		AutomatedCollection.checkInitialized();
		return DatabaseRetrieval.getDeviceDataAsStringArray();
	}

	/**
	 * Gets a list of the device check-in  data column headers in order matching the cursor format/array
	 * @return the headers for the column, in order matching cursor and array
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static String[] getDeviceColumnHeaders() throws TUException {
		AutomatedCollection.checkInitialized();
		return DatabaseRetrieval.getDeviceColumnHeaders();
	}

	/**
	 * Gets a cursor to Quality of Service data collected by the SDK
	 * @return the cursor, should be closed after use by calling {@code close()} to prevent leaks.
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static Cursor getQoSDataAsCursor() throws TUException {
		AutomatedCollection.checkInitialized();
		return DatabaseRetrieval.getQoSDataAsCursor();
	}

	/**
	 * Gets a cursor to Quality of Service data collected by the SDK within a specified range
	 * @param from start of the range
	 * @param to end of the range
	 * @return the cursor, should be closed after use by calling {@code close()} to prevent leaks.
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static Cursor getQoSDataAsCursor(int from, int to) throws TUException {
		AutomatedCollection.checkInitialized();
		// The range is passed through unchecked, as with the connection data.
		return DatabaseRetrieval.getQoSDataAsCursor(from, to);
	}

	/**
	 *	Gets the count of the number of quality of service data grabbed 
	 * @return the number of records
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static int getQoSDataCount() throws TUException {
		AutomatedCollection.checkInitialized();
		return DatabaseRetrieval.getQoSDataCount();
	}

	/**
	 * Gets a 2 dimensional array for QoS data logged.
	 * @return the data array, first dimension is rows, second dimension is the columns
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static String[][] getQoSDataAsStringArray() throws TUException {
		AutomatedCollection.checkInitialized();
		return DatabaseRetrieval.getQoSDataAsStringArray();
	}

	/**
	 * Gets a list of the QoS data column headers in order matching the cursor format/array
	 * @return the headers for the column, in order matching cursor and array
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static String[] getQoSColumnHeaders() throws TUException {
		AutomatedCollection.checkInitialized();
		return DatabaseRetrieval.getQoSColumnHeaders();
	}

	/**
	 * Gets a cursor to WiFi data collected by the SDK
	 * @return the cursor, should be closed after use by calling {@code close()} to prevent leaks.
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static Cursor getWifiDataAsCursor() throws TUException {
		AutomatedCollection.checkInitialized();
		return DatabaseRetrieval.getWifiDataAsCursor();
	}

	/**
	 * Gets a cursor to WiFi data collected by the SDK within a specified range
	 * @param from start of the range
	 * @param to end of the range
	 * @return the cursor, should be closed after use by calling {@code close()} to prevent leaks.
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static Cursor getWifiDataAsCursor(int from, int to) throws TUException {
		AutomatedCollection.checkInitialized();
		// The range is passed through unchecked.
		return DatabaseRetrieval.getWifiDataAsCursor(from, to); 
	}

	/**
	 * Gets the count of the number of wifi data grabbed 
	 * @return the number of records
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static int getWifiDataCount() throws TUException {
		AutomatedCollection.checkInitialized(); 
		return DatabaseRetrieval.getWifiDataCount();
	}

	/**
	 * Gets a cursor to Cell visibility information collected by the SDK within a specified range
	 * @param from start of the range
	 * @param to end of the range
	 * @return the cursor, should be closed after use by calling {@code close()} to prevent leaks.
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static Cursor getCellVisibilityDataAsCursor(int from, int to) throws TUException {
		AutomatedCollection.checkInitialized();
		// The range is passed through unchecked.
		return DatabaseRetrieval.getCellVisibilityDataAsCursor(from, to); 
	}

	/**
	 * Gets the count of the number of Cell data grabbed 
	 * @return the number of records
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static int getCellDataCount() throws TUException {
		AutomatedCollection.checkInitialized();
		return DatabaseRetrieval.getCellVisibilityDataCount();
	}

	/**
	 * Gets a 2 dimensional array for WiFi visibility data.
	 * @return the data array, first dimension is rows, second dimension is the columns
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static String[][] getWifiVisibilityDataAsStringArray() throws TUException {
		AutomatedCollection.checkInitialized(); 
		return DatabaseRetrieval.getWifiVisibilityDataAsStringArray();
	}

	/**
	 * Gets a list of the WiFi Visibility data column headers in order matching the cursor format/array
	 * @return the headers for the column, in order matching cursor and array
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static String[] getWifiVisibilityColumnHeaders() throws TUException {
		AutomatedCollection.checkInitialized(); 
		return DatabaseRetrieval.getWifiVisibilityColumnHeaders();
	}

	/**
	 * Gets a cursor to collected Application data usage information
	 * @return the cursor, should be closed after use by calling {@code close()} to prevent leaks.
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static Cursor getApplicationDataUsageAsCursor() throws TUException {
		AutomatedCollection.checkInitialized(); 
		return DatabaseRetrieval.getApplicationDataUsageAsCursor();
	}

	/**
	 * Gets a cursor to collected Application data usage information within a specified range
	 * @param from start of the range
	 * @param to end of the range
	 * @return the cursor, should be closed after use by calling {@code close()} to prevent leaks.
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static Cursor getApplicationDataUsageAsCursor(int from, int to) throws TUException {
		AutomatedCollection.checkInitialized(); 
		// The range is passed through unchecked.
		return DatabaseRetrieval.getApplicationDataUsageAsCursor(from, to);
	}

	/**
	 * Gets the count of the number of data usage data grabbed
	 * @return the number of records
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static int getApplicationDataUsageCount() throws TUException {
		AutomatedCollection.checkInitialized(); 
		return DatabaseRetrieval.getApplicationDataUsageCount();
	}

	/**
	 * Gets a 2 dimensional array for Application data usage data.
	 * @return the data array, first dimension is rows, second dimension is the columns
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static String[][] getApplicationDataUsageAsStringArray() throws TUException {
		AutomatedCollection.checkInitialized(); 
		return DatabaseRetrieval.getApplicationDataUsageAsStringArray();
	}

	/**
	 * Gets a list of the Application data usage column headers in order matching the cursor format/array
	 * @return the headers for the column, in order matching cursor and array
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static String[] getApplicationDataUsageColumnHeaders() throws TUException {
		AutomatedCollection.checkInitialized(); 
		return DatabaseRetrieval.getApplicationDataUsageColumnHeaders();
	}

	/**
	 *	Clears stored logs from the device
	 * @throws TUException thrown if the SDK has not been initialized
	 */
	public static void clearLogs() throws TUException {
		AutomatedCollection.checkInitialized();
		AutomatedCollection.clearLogs();
	}

	public static enum TTNATLocationRequestType {
		/**
		 * Priorities run from 1 to 3 in declaration order. getPriority() returns these numbers,
		 * not ordinal(), which starts at 0.
		 */
		PRIORITY_BALANCED_POWER_ACCURACY(1), PRIORITY_HIGH_ACCURACY(2), PRIORITY_LOW_POWER(3);

		/**
		 * The initial 0 is always overwritten by the constructor, so no constant reports 0.
		 */
		int priority= 0;
		TTNATLocationRequestType(int prior) {
			priority= prior;
		}

		public int getPriority() {
			return priority;
		}
	}


	public static enum TNAT_TestSize {
		/**
		 * numberValue does not follow declaration order. MEDIUM_LARGE_TEST is declared fourth but
		 * has value 6, so ordinal() and getNumberValue() differ for every constant from
		 * MEDIUM_LARGE_TEST onward; for example, LARGE_TEST has ordinal 4 and value 3. Store or
		 * exchange getNumberValue(), not ordinal(). Values must stay unique for getTestSizeFromInt
		 * to be unambiguous.
		 */
		MICRO_TEST(0),SMALL_TEST(1),MEDIUM_TEST(2), MEDIUM_LARGE_TEST(6), LARGE_TEST(3), HUGE_TEST(4), CONTINUOUS_TEST(5);
		private int numberValue;

		TNAT_TestSize(int numberValue) {
			this.numberValue = numberValue;
		}

		public int getNumberValue() {
			return numberValue;
		}

		/**
		 * This is a linear scan in which the first matching constant wins. Any unknown code, such
		 * as 7 or -1, returns MEDIUM_LARGE_TEST, the same result as 6, so the caller cannot tell
		 * an unknown code from a real one.
		 */
		public static TNAT_TestSize getTestSizeFromInt(int tsize) {
			for (TNAT_TestSize tstSize : TNAT_TestSize.values()) {
				if (tstSize.getNumberValue() == tsize) {
					return tstSize;
				}
			}

			// This fallback matches the default branches of the two converters above, so all three
			// paths settle on MEDIUM_LARGE_TEST.
			return MEDIUM_LARGE_TEST;
		}
	}
}
