package com.pritavex.utilities.deviceinformation;

/**
 * Defines the possible battery states.
 * <p>
 * This is an internal enumeration and its values should not be changed.
 */
public enum TUDeviceBatteryState {
	/**
	 * Represents an unknown battery state.
	 */
	TUDeviceBatteryStateUnknown (1),

	/**
	 * Represents a charging battery.
	 */
	TUDeviceBatteryStateCharging (4),

	/**
	 * Represents a discharging battery.
	 */
	TUDeviceBatteryStateDischarging (2),

	/**
	 * Represents a battery that is not charging.
	 */
	TUDeviceBatteryStateNotCharging (3),

	/**
	 * Represents a fully charged battery.
	 */
	TUDeviceBatteryStateFull (5);

	/**
	 * These numbers are what callers receive, and they differ from the BatteryManager status
	 * codes. Charging is 4 here but 2 in BatteryManager.
	 */
	private int value;

	TUDeviceBatteryState(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
