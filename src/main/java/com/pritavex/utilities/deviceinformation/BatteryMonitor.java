package com.pritavex.utilities.deviceinformation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUBroadcastConstants;

/**
 * This class captures information about the devices battery levels and state.
 * 
 */

public class BatteryMonitor {

	/**
	 * The key to use to store the battery level in the returning bundle.
	 */
	public static final String BATTERY_LEVEL_KEY = "BATTERY_LEVEL";

	/**
	 * The key to use to store the battery state in the returning bundle. Allowed values
	 * are the ones defined inside {@link TUDeviceBatteryState}.
	 */
	public static final String BATTERY_STATE_KEY = "BATTERY_STATE";

	/**
	 * A single shared receiver is used, and getBatteryBundle reads whatever values it last
	 * received.
	 */
	static BatteryReceiver receiver = new BatteryReceiver();

	private static boolean registered = false;

	/**
	 * Register to receive a battery change broadcast intent.
	 * 
	 * @param context
	 *            the application context
	 */
	public static void register(Context context) {
		// The flag keeps the same receiver from being registered twice.
		if (!registered) {
			context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			registered = true;
		}
	}

	/**
	 * Unregister to receive a battery change broadcast intent.
	 * 
	 * @param context
	 *            the application context
	 */
	public static void unregister(Context context) {
		try {
			if (registered) {
				// unregisterReceiver throws if the receiver is not registered with this context.
				// The exception is printed and the flag stays true.
				context.unregisterReceiver(receiver);
				registered = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get battery state and level.
	 * 
	 * @return a bundle with double value for battery level and a long value for battery state
	 */
	public static Bundle getBatteryBundle() {
		Bundle mBundle = new Bundle();
		// The level is a fraction, such as 0.57. Before the first broadcast arrives, it still
		// holds the default error code.
		mBundle.putDouble(BATTERY_LEVEL_KEY, receiver.percentage);

		// The chain below maps BatteryManager codes to TUDeviceBatteryState values, so CHARGING
		// (2) becomes 4.
		int status = receiver.status;
		if (status == TUException.getDefaultErrorCode()) {
			// Default of unknown, will be overwritten below if proper status can be determined
			status = BatteryManager.BATTERY_STATUS_UNKNOWN;
		}

		// Translate battery state type to TU definition
		if (status == BatteryManager.BATTERY_STATUS_UNKNOWN)
			status = TUDeviceBatteryState.TUDeviceBatteryStateUnknown.getValue();
		else if (status == BatteryManager.BATTERY_STATUS_CHARGING)
			status = TUDeviceBatteryState.TUDeviceBatteryStateCharging.getValue();
		else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING)
			status = TUDeviceBatteryState.TUDeviceBatteryStateDischarging.getValue();
		else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING)
			status = TUDeviceBatteryState.TUDeviceBatteryStateNotCharging.getValue();
		else if (status == BatteryManager.BATTERY_STATUS_FULL)
			status = TUDeviceBatteryState.TUDeviceBatteryStateFull.getValue();

		// A status that matches none of the cases is passed through unchanged. The int is stored
		// as a long.
		mBundle.putLong(BATTERY_STATE_KEY, status);

		return mBundle;
	}

	/**
	 * Receives battery change broadcasts and keeps the latest battery values.
	 */
	private static class BatteryReceiver extends BroadcastReceiver {
		public static int scale = TUException.getDefaultErrorCode();;

		public static int level = TUException.getDefaultErrorCode();;

		public static int voltage = TUException.getDefaultErrorCode();;

		public static int temperature = TUException.getDefaultErrorCode();;

		public int status = TUException.getDefaultErrorCode();;

		public double percentage = TUException.getDefaultErrorCode();;

		@Override
		public void onReceive(Context context, Intent intent) {
			// These keys match the level, scale, temperature, voltage and status extras of the
			// battery broadcast.
			level = intent.getIntExtra("level", TUException.getDefaultErrorCode());
			scale = intent.getIntExtra("scale", TUException.getDefaultErrorCode());
			temperature = intent.getIntExtra("temperature", TUException.getDefaultErrorCode());
			voltage = intent.getIntExtra("voltage", TUException.getDefaultErrorCode());
			status = intent.getIntExtra("status", TUException.getDefaultErrorCode());

			// Only update percentage and send intent if value changed
			double newPercentage = (float) level / (float) scale;
			// The division is done in float: level 57 of scale 100 gives 0.57f, which widens to
			// about 0.5699999928. The first reading always differs from the initial default, so it
			// is always broadcast.
			if (percentage != newPercentage) {
				percentage = newPercentage;

				// Send an intent to update battery level
				Intent batteryChangedIntent = new Intent();
				batteryChangedIntent.setAction(TUBroadcastConstants.getBatteryChange());
				batteryChangedIntent.putExtra(TUBroadcastConstants.getBatteryLevel(), percentage);
				LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(context);
				// The update is delivered only within this app's process.
				broadcast.sendBroadcast(batteryChangedIntent);
			}
		}
	}
}
