/*
 * Static accessors that persist location settings in PreferenceStore under fixed string keys, each
 * getter supplying a default when nothing is stored. A setter and its getter must use the same key
 * literal; if either one changes, stored values stop being read back.
 */
package com.pritavex.nat.sdk;

/**
 * A class that contains the location ranges for throughput and server response,
 * along with distances or time based updates.
 */
class LocationConfig {

	protected static void setLocationUpdateDistance(int distanceInMeters) {
		PreferenceStore.putInt(SdkState.getContext(),
				"TNAT_SDK_LocationConfiguration.getLocationUpdateDistance()",
				distanceInMeters);
	}

	/**
	 * Defaults to 5 metres, the same value as getMinimumLocationUpdateDistance.
	 */
	protected static int getLocationUpdateDistance() {
		return PreferenceStore.getIntOrDefault(SdkState.getContext(),
				"TNAT_SDK_LocationConfiguration.getLocationUpdateDistance()",
				5);
	}

	protected static void setLocationUpdateTime(int timeInSeconds) {
		PreferenceStore.putInt(SdkState.getContext(),
				"TNAT_SDK_LocationConfiguration.getLocationUpdateTime()",
				timeInSeconds);
	}

	/**
	 * Defaults to 10 seconds, the same value as getMinimumLocationUpdateTime.
	 */
	protected static int getLocationUpdateTime() {
		return PreferenceStore.getIntOrDefault(SdkState.getContext(),
				"TNAT_SDK_LocationConfiguration.getLocationUpdateTime()",
				10);
	}

	/**
	 * Stores the enum ordinal, so reordering TTNATLocationRequestType changes what existing stored
	 * values mean.
	 */
	protected static void setLocationType(TNAT_SDK.TTNATLocationRequestType newType) {
		int locType = newType.ordinal();
		PreferenceStore.putInt(SdkState.getContext(),
				"TNAT_SDK_LocationConfiguration.getLocationType()", locType);
	}

	protected static TNAT_SDK.TTNATLocationRequestType getLocationType() {
		int pref = PreferenceStore.getIntOrDefault(SdkState.getContext(),
				"TNAT_SDK_LocationConfiguration.getLocationType()",
				SdkConfig.locationRequestType.ordinal());
		// A stored ordinal outside the enum's range throws ArrayIndexOutOfBoundsException; an
		// unset preference falls back to SdkConfig's request type.
		return TNAT_SDK.TTNATLocationRequestType.values()[pref];
	}

	protected static void setLocationServerResponseTestDelta(int SRDelta) {
		PreferenceStore.putInt(SdkState.getContext(),
				"TNAT_SDK_LocationConfiguration.getLocationServerResponseTestDelta()",
				SRDelta);
	}

	/**
	 * Defaults to 1 when unset; the throughput delta below uses the same default.
	 */
	protected static int getLocationServerResponseTestDelta() {
		return PreferenceStore
				.getIntOrDefault(
						SdkState.getContext(),
						"TNAT_SDK_LocationConfiguration.getLocationServerResponseTestDelta()",
						1);
	}

	protected static void setLocationThroughputTestDelta(int ThroughputDelta) {
		PreferenceStore.putInt(SdkState.getContext(),
				"TNAT_SDK_LocationConfiguration.getLocationThroughputTestDelta()",
				ThroughputDelta);
	}

	protected static int getLocationThroughputTestDelta() {
		return PreferenceStore
				.getIntOrDefault(
						SdkState.getContext(),
						"TNAT_SDK_LocationConfiguration.getLocationThroughputTestDelta()",
						1);
	}

	/**
	 * Fixed minimums that are not read from preferences, so the setters above never change them.
	 */
	protected static long getMinimumLocationUpdateDistance() {
		return 5;
	}

	protected static long getMinimumLocationUpdateTime() {
		return 10;
	}
}
