package com.pritavex.nat.sdk;

/**
 * Setting and Getting preferences dealing with location updates
 * 
 */
class TNAT_SDK_LocationConfiguration {

	/**
	 * sets the minimum update distance
	 * 
	 * @param distanceInMeters
	 */
	protected static void setLocationUpdateDistance(int distanceInMeters) {
		TNAT_INTERNAL_Preference.setNATIntPreference(
				TNAT_INTERNAL_Globals.getContext(),
				TNAT_SDK_Configuration.locationUpdateDistance, distanceInMeters);
	}

	/**
	 * Return the location update distance based on the configuration
	 * 
	 * @return the location update distance value from the config object
	 */
	protected static int getLocationUpdateDistance() {
		// The default of 5 metres equals getMinimumLocationUpdateDistance(). The setter does not
		// enforce that minimum.
		return TNAT_INTERNAL_Preference
				.getNATIntPreference(
						TNAT_INTERNAL_Globals.getContext(),
						TNAT_SDK_Configuration.locationUpdateDistance,
						5);
	}

	/**
	 * sets the minimum update time
	 * 
	 * @param timeInSeconds
	 */
	protected static void setLocationUpdateTime(int timeInSeconds) {
		TNAT_INTERNAL_Preference.setNATIntPreference(
				TNAT_INTERNAL_Globals.getContext(),
				TNAT_SDK_Configuration.locationUpdateTime, timeInSeconds);
	}

	/**
	 * Return the location update time based on the configuration
	 * 
	 * @return the location update time value from the config object
	 */
	protected static int getLocationUpdateTime() {
		// The default of 10 seconds equals getMinimumLocationUpdateTime(). The setter does not
		// enforce that minimum.
		return TNAT_INTERNAL_Preference.getNATIntPreference(
				TNAT_INTERNAL_Globals.getContext(),
				TNAT_SDK_Configuration.locationUpdateTime,
				10);
	}

	/**
	 * Store the location request type in the configuration
	 * 
	 * @param newType the location request type to store
	 */
	protected static void setLocationType(TNAT_SDK.TTNATLocationRequestType newType) {
		// Stored as the ordinal, so reordering or inserting enum constants changes what existing
		// stored values mean.
		int locType = newType.ordinal();
		TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(), TNAT_SDK_Configuration.locationRequestType, locType);
	}

	/**
	 * Return the location request type based on the configuration
	 * 
	 * @return the location request type value from the config object
	 */
	protected static TNAT_SDK.TTNATLocationRequestType getLocationType() {
		// The stored value, or the default from getPriority(), is used directly as an index into
		// values(). Anything outside 0..values().length-1 throws ArrayIndexOutOfBoundsException.
		int pref = TNAT_INTERNAL_Preference.getNATIntPreference(TNAT_INTERNAL_Globals.getContext(), TNAT_SDK_Configuration.locationRequestType, TNAT_SDK_StaticDefaultValues.locationType.getPriority());
		return TNAT_SDK.TTNATLocationRequestType.values()[pref];
	}

	protected static void setLocationServerResponseTestDelta(int SRDelta){
        TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(), TNAT_SDK_Configuration.locationServerResponseTestDelta, SRDelta);
    }
    protected static int getLocationServerResponseTestDelta(){
        // Defaults to 1 when nothing has been stored.
        return TNAT_INTERNAL_Preference.getNATIntPreference(TNAT_INTERNAL_Globals.getContext(),TNAT_SDK_Configuration.locationServerResponseTestDelta,1);
    }



    protected static void setLocationThroughputeTestDelta(int ThroughputDelta){
        TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(), TNAT_SDK_Configuration.locationThroughputTestDelta,ThroughputDelta);
    }
    protected static int getLocationThroughputTestDelta(){
        // Defaults to 1 when nothing has been stored.
        return TNAT_INTERNAL_Preference.getNATIntPreference(TNAT_INTERNAL_Globals.getContext(),TNAT_SDK_Configuration.locationThroughputTestDelta,1);
    }

	/**
	 * Return hard coded minimum value to get/request a location update
	 * 
	 * @return
	 */
	protected static long getMinimumLocationUpdateDistance() {
		return 5;
	}

	/**
	 * Return the minimum value in seconds to get/request a location update
	 * 
	 * @return
	 */
	protected static long getMinimumLocationUpdateTime() {
		return 10;
	}

}
