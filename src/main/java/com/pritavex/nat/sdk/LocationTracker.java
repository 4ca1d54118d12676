package com.pritavex.nat.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.pritavex.utilities.TUBroadcastConstants;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.googleplayservices.TUGooglePlayLocationServices;

/**
 * Keeps the last known location from the location service's broadcasts and restarts the tests on
 * a location change when QoS testing on location change is on. Ported from
 * TNAT_LISTENER_Location.
 */
class LocationTracker
{
	private final static String TAG = "LocationTracker";

	static TUGooglePlayLocationServices locationListener = new TUGooglePlayLocationServices();

	/**
	 * Every field starts at TUException.getDefaultErrorCode(), so readers can tell that no
	 * location has arrived yet.
	 */
	private static double lastKnownLatitude = TUException.getDefaultErrorCode();
	private static double lastKnownLongitude = TUException.getDefaultErrorCode();
	private static double lastKnownAltitude = TUException.getDefaultErrorCode();
	private static double lastKnownHorizontalAccuracy = TUException.getDefaultErrorCode();
	private static double lastKnownVerticalAccuracy = TUException.getDefaultErrorCode();

	/**
	 * Hands the location listener to SdkState.
	 */
	protected static void registerLocationService()
	{
		SdkState.setLocationServices(locationListener);
	}

	/**
	 * Registers the receiver, then connects with the configured distance, interval (seconds
	 * converted to milliseconds) and priority, and seeds the fields from the service's last
	 * known values.
	 */
	protected static void connectToLocationServices()
	{
		ErrorLimitLogger.logInfo(TAG, "connect To Location Services ");
		IntentFilter locationUpdates = new IntentFilter(TUBroadcastConstants.getLocationChange());
		LocalBroadcastManager.getInstance(SdkState.getContext()).registerReceiver(newLocationReceived, locationUpdates);

		SdkState.getLocationServices().connectToLocationServicesAndStart(
				SdkState.getContext(),
				true,
				SdkState.getConfig().locationUpdateDistance,
				SdkState.getConfig().locationUpdateTime * 1000,
				getLocationRequestType(SdkState.getConfig().locationRequestType));
		setLastKnownLatitude(TUGooglePlayLocationServices.getLastKnownLatitude());
		setLastKnownLongitude(TUGooglePlayLocationServices.getLastKnownLongitude());
		setLastKnownAltitude(TUGooglePlayLocationServices.getLastKnownAltitude());
		setLastKnownHorizontalAccuracy(TUGooglePlayLocationServices.getLastKnownHorizontalAccuracy());
		setLastKnownVerticalAccuracy(TUGooglePlayLocationServices.getLastKnownVerticalAccuracy());
	}

	private static TUGooglePlayLocationServices.TULocationRequestType getLocationRequestType(TNAT_SDK.TTNATLocationRequestType natRequestType) {
		// HIGH_ACCURACY and LOW_POWER map directly; every other value is balanced power accuracy.
		switch (natRequestType) {
		case PRIORITY_HIGH_ACCURACY:
			return TUGooglePlayLocationServices.TULocationRequestType.PRIORITY_HIGH_ACCURACY;
		case PRIORITY_LOW_POWER:
			return TUGooglePlayLocationServices.TULocationRequestType.PRIORITY_LOW_POWER;
		default:
			return TUGooglePlayLocationServices.TULocationRequestType.PRIORITY_BALANCED_POWER_ACCURACY;
		}
	}

	/**
	 * The extra holds latitude, longitude, altitude, horizontal and vertical accuracy at indexes 0
	 * to 4. A null array changes nothing and triggers no test.
	 */
	private static BroadcastReceiver newLocationReceived = new BroadcastReceiver()
	{
		public void onReceive(Context thisContext, Intent locationInformation)
		{
			ErrorLimitLogger.logInfo(TAG, "new Location Received");
			Bundle locationExtras = locationInformation.getExtras();
			double[] locations = locationExtras.getDoubleArray(TUBroadcastConstants.getLocationChangeExtra1());

			if (locations != null)
			{
				setLastKnownLatitude(locations[0]);
				setLastKnownLongitude(locations[1]);
				setLastKnownAltitude(locations[2]);
				setLastKnownHorizontalAccuracy(locations[3]);
				setLastKnownVerticalAccuracy(locations[4]);

				if (SdkState.getConfig().qosTestOnLocationChange)
				{
					AutomatedCollection.resetAndRestart(TNAT_SDK_TEST_TRIGGER_ENUM.LocationChange, 0L);
				}
			}
		}
	};

	/**
	 * Removes the receiver and stops the location updates.
	 */
	protected static void stopLocationServices()
	{
		ErrorLimitLogger.logInfo(TAG, "Removing location services");
		LocalBroadcastManager.getInstance(SdkState.getContext()).unregisterReceiver(newLocationReceived);
		// The listener is null until registerLocationService has run.
		if (SdkState.getLocationServices() != null)
		{
			SdkState.getLocationServices().stopLocationUpdates();
		}
	}

	/**
	 * @return the location service's last location, or null before the first fix
	 */
	protected static Location getLastKnownLocation() {
		return TUGooglePlayLocationServices.getLastKnownLocation();
	}

	public static double getLastKnownLatitude() {
		return lastKnownLatitude;
	}

	public static void setLastKnownLatitude(double latitude) {
		lastKnownLatitude = latitude;
	}

	public static double getLastKnownLongitude() {
		return lastKnownLongitude;
	}

	protected static void setLastKnownLongitude(double longitude) {
		lastKnownLongitude = longitude;
	}

	public static double getLastKnownAltitude() {
		return lastKnownAltitude;
	}

	public static void setLastKnownAltitude(double altitude) {
		lastKnownAltitude = altitude;
	}

	public static double getLastKnownHorizontalAccuracy() {
		return lastKnownHorizontalAccuracy;
	}

	public static void setLastKnownHorizontalAccuracy(double horizontalAccuracy) {
		lastKnownHorizontalAccuracy = horizontalAccuracy;
	}

	public static double getLastKnownVerticalAccuracy() {
		return lastKnownVerticalAccuracy;
	}

	public static void setLastKnownVerticalAccuracy(double verticalAccuracy) {
		lastKnownVerticalAccuracy = verticalAccuracy;
	}

	/**
	 * e.g. [49.2,-123.1,70.0,5.0,3.0], in Java's default double formatting.
	 */
	public static String toLocationString() {
		return "[" + getLastKnownLatitude() + "," + getLastKnownLongitude() + "," +
				getLastKnownAltitude() + "," + getLastKnownHorizontalAccuracy() +
				"," + getLastKnownVerticalAccuracy() + "]";
	}
}
