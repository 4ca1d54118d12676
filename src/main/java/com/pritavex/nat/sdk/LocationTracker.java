/*
 * Keeps a static cache of the device's last latitude, longitude, altitude and horizontal and
 * vertical accuracy, fed by the Google Play location service wrapper. registerLocationService must
 * run before connectToLocationServices, which registers an in-process broadcast receiver, starts
 * updates with the SDK config and seeds the cache from the wrapper's stored values. Each
 * location-change broadcast then overwrites the cache and, when the config asks for it, restarts
 * automated collection. stopLocationServices unregisters the receiver and stops updates; the
 * getters, getLocations and toLocationString read the cache.
 */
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
 * Handles all location broadcast receiver interaction
 */
class LocationTracker
{
	private final static String TAG = "LocationTracker";

	/**
	 * location Listener
	 */
	static TUGooglePlayLocationServices locationListener = new TUGooglePlayLocationServices();

	/**
	 * Every cached value starts at the default error code and keeps it until a seed or a broadcast
	 * replaces it.
	 */
	private static double lastKnownLatitude = TUException.getDefaultErrorCode();
	private static double lastKnownLongitude = TUException.getDefaultErrorCode();
	private static double lastKnownAltitude = TUException.getDefaultErrorCode();
	private static double lastKnownHorizontalAccuracy = TUException.getDefaultErrorCode();
	private static double lastKnownVerticalAccuracy = TUException.getDefaultErrorCode();
	

	/**
	 * Hands the location listener to SdkState
	 */
	protected static void registerLocationService()
	{
		SdkState.setLocationServices(locationListener);
	}

	/**
	 * The service is dereferenced without a null check, so registerLocationService must have run
	 * first. The receiver is registered before updates start so that no broadcast is missed; an
	 * update time of 30 seconds becomes 30000 ms.
	 */
	protected static void connectToLocationServices()
	{
		ErrorLimitLogger.logInfo(TAG, "connect To Location Services ");
		// Set Up Receivers
		setUpNewLocationReceiver();

		// Connect to providers
		SdkState.getLocationServices()
				.connectToLocationServicesAndStart(
						SdkState.getContext(),
						true,
						SdkState.getConfig().locationUpdateDistance,
						SdkState.getConfig().locationUpdateTime * 1000,/* Converted to milli */
						getLocationRequestType(SdkState.getConfig().locationRequestType));
		// Seeding from the wrapper's stored values means readers get the last known fix at once
		// instead of the defaults until the first broadcast.
		setLastKnownLatitude(TUGooglePlayLocationServices.getLastKnownLatitude());
		setLastKnownLongitude(TUGooglePlayLocationServices.getLastKnownLongitude());
		setLastKnownAltitude(TUGooglePlayLocationServices.getLastKnownAltitude());
		setLastKnownHorizontalAccuracy(TUGooglePlayLocationServices.getLastKnownHorizontalAccuracy());
		setLastKnownVerticalAccuracy(TUGooglePlayLocationServices.getLastKnownVerticalAccuracy());
	}
	
	/**
	 * Only the high-accuracy and low-power values are mapped explicitly; every other value becomes
	 * balanced power accuracy, and a null argument throws NullPointerException at the switch.
	 */
	private static TUGooglePlayLocationServices.TULocationRequestType getLocationRequestType(TNAT_SDK.TTNATLocationRequestType natRequestType){
		switch(natRequestType){
		case PRIORITY_HIGH_ACCURACY:
			return TUGooglePlayLocationServices.TULocationRequestType.PRIORITY_HIGH_ACCURACY;
		case PRIORITY_LOW_POWER:
			return TUGooglePlayLocationServices.TULocationRequestType.PRIORITY_LOW_POWER;
		default:
			return TUGooglePlayLocationServices.TULocationRequestType.PRIORITY_BALANCED_POWER_ACCURACY;
			
		}
	}

	/**
	 * Sets up new location receivers
	 */
	private static void setUpNewLocationReceiver()
	{
		// Listen for location changes
		IntentFilter locationUpdates = new IntentFilter(
				TUBroadcastConstants.getLocationChange());
		// LocalBroadcastManager delivers only broadcasts sent inside this app process.
		LocalBroadcastManager.getInstance(SdkState.getContext()).registerReceiver(newLocationReceived,
				locationUpdates);
	}

	/**
	 * The actions to be performed upon new location service received
	 */
	private static BroadcastReceiver newLocationReceived = new BroadcastReceiver()
	{
		public void onReceive(Context thisContext, Intent locationInformation)
		{
			ErrorLimitLogger.logInfo(TAG,"new Location Received");
			Bundle locationExtras = locationInformation.getExtras();
			// The extra is read as latitude, longitude, altitude, horizontal accuracy and vertical
			// accuracy at indexes 0 to 4. An array shorter than five throws
			// ArrayIndexOutOfBoundsException, and a missing extra leaves the cache unchanged.
			double[] locations = locationExtras
					.getDoubleArray(TUBroadcastConstants.getLocationChangeExtra1());

			if (locations != null)
			{
				setLastKnownLatitude(locations[0]);
				setLastKnownLongitude(locations[1]);
				setLastKnownAltitude(locations[2]);
				setLastKnownHorizontalAccuracy(locations[3]);
				setLastKnownVerticalAccuracy(locations[4]);

				// The cache is updated before tests restart, so tests triggered by the location
				// change read the new position.
				if (SdkState.getConfig().qosTestOnLocationChange)
				{
					// Run Network Tests Immediately
					AutomatedCollection.resetAndRestart(
							TNAT_SDK_TEST_TRIGGER_ENUM.LocationChange, 0L);
				}
			}
		}
	};

	/**
	 * Removes location listeners and receivers
	 */
	protected static void 
	stopLocationServices()
	{
		// The receiver is removed first so that no late broadcast refreshes the cache after
		// updates stop.
		ErrorLimitLogger.logInfo(TAG,"Removing location services");
		// Remove receivers
		removeNewLocationReceiver();

		// The listener is null until registerLocationService has run.
		if (SdkState.getLocationServices() != null)
		{
			SdkState.getLocationServices().stopLocationUpdates();
		}
	}

	/**
	 * Removes new location receiver
	 */
	private static void removeNewLocationReceiver()
	{
		if (newLocationReceived != null)
		{
			LocalBroadcastManager.getInstance(SdkState.getContext()).unregisterReceiver(newLocationReceived);
		}
	}
	
	/**
	 * Returns a new array on each call, in the same index order as the broadcast extra, so callers
	 * can change it without touching the cache.
	 */
	public static double[] getLocations(){
		double[] location = new double[5];
		location[0] = 0;
		location[1] = 0;
		location[2] = 0;
		location[3] = 0;
		location[4] = 0;
		
		location[0] = getLastKnownLatitude();
		location[1] = getLastKnownLongitude();
		location[2] = getLastKnownAltitude();
		location[3] = getLastKnownHorizontalAccuracy();
		location[4] = getLastKnownVerticalAccuracy();
		
		return location;
	}
	
	/**
	 * @return the location service's last location, or null before the first fix
	 */
	protected static Location getLastKnownLocation() {
		// This comes straight from the wrapper and is not synchronized with the five cached
		// fields, which only broadcasts and the connect-time seed update.
		return TUGooglePlayLocationServices.getLastKnownLocation();
	}

	public static double getLastKnownLatitude() {
		return lastKnownLatitude;
	}

	public static void setLastKnownLatitude(double latitude) {
		LocationTracker.lastKnownLatitude = latitude;
	}

	public static double getLastKnownLongitude() {
		return lastKnownLongitude;
	}

	protected static void setLastKnownLongitude(double longitude) {
		LocationTracker.lastKnownLongitude = longitude;
	}

	public static double getLastKnownAltitude() {
		return lastKnownAltitude;
	}

	public static void setLastKnownAltitude(double lastKnownAltitude) {
		LocationTracker.lastKnownAltitude = lastKnownAltitude;
	}

	public static double getLastKnownHorizontalAccuracy() {
		return lastKnownHorizontalAccuracy;
	}

	public static void setLastKnownHorizontalAccuracy(
			double lastKnownHorizAccuracy) {
		LocationTracker.lastKnownHorizontalAccuracy = lastKnownHorizAccuracy;
	}

	public static double getLastKnownVerticalAccuracy() {
		return lastKnownVerticalAccuracy;
	}

	public static void setLastKnownVerticalAccuracy(
			double lastKnownVertAccuracy) {
		LocationTracker.lastKnownVerticalAccuracy = lastKnownVertAccuracy;
	}

	/**
	 * Produces the five cached values in array order, for example "[45.0,-75.5,120.0,8.0,12.0]".
	 */
	public static String toLocationString() {
		return "[" + getLastKnownLatitude() + "," + getLastKnownLongitude() + "," + 
				getLastKnownAltitude() + "," + getLastKnownHorizontalAccuracy() + 
				"," + getLastKnownVerticalAccuracy() + "]";
	}

}
