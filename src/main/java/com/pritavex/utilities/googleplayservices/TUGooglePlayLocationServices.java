/*
 * Connects to the fused location provider through a GoogleApiClient, keeps the latest fix in
 * static fields, and announces connection and location changes through local broadcasts.
 * connectToLocationServicesAndStart stores the update settings, checks for a location permission,
 * builds the client and its LocationRequest, and calls connect. onConnected then broadcasts the
 * connection, passes the provider's last location to updateLocation, and starts updates if they
 * were requested. Each later fix arrives in onLocationChanged and goes through the same
 * updateLocation, which refreshes the cached values and throttles the change broadcast. The client
 * and cached values are static and shared by all instances, while settings and context belong to
 * the instance that built the client and receives its callbacks.
 */
package com.pritavex.utilities.googleplayservices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.pritavex.utilities.TUBroadcastConstants;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUUtilityFunctions;

public class TUGooglePlayLocationServices implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    
    /**
     * Maps each choice to the matching LocationRequest priority constant, which
     * createLocationRequest applies to the request.
     */
    public enum TULocationRequestType {
        PRIORITY_BALANCED_POWER_ACCURACY(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY),
        PRIORITY_HIGH_ACCURACY(LocationRequest.PRIORITY_HIGH_ACCURACY),
        PRIORITY_LOW_POWER(LocationRequest.PRIORITY_LOW_POWER);

        private final int requestPriority;

        TULocationRequestType(int requestType) {
            requestPriority = requestType;
        }

        public int getLocationRequestPriority() {
            return this.requestPriority;
        }
    }

    /**
     * The tag name for log statements
     */
    private static final String TAG = "TUGoogleLocationService";

    /**
     * Created by buildGoogleApiClient; set back to null by stopLocationUpdates.
     */
    private static GoogleApiClient googleApiClient = null;

    /**
     * The raw last fix; it stays null until updateLocation receives a non-null Location.
     */
    private static Location lastLocation = null;
    
    /**
     * These setters keep the tracked flags that isConnected and isConnecting fall back on when
     * querying the client throws.
     */
    public static void setIsConnecting(boolean isConnecting) {
        TUGooglePlayLocationServices.isConnecting = isConnecting;
    }

    private static boolean isConnecting = false;
    
    public static void setIsConnected(boolean isConnected) {
        TUGooglePlayLocationServices.isConnected = isConnected;
    }

    private static boolean isConnected = false;

    /**
     * Each cached value starts as the TUException default error code. After a fix it holds either
     * the real reading or the test-not-performed code.
     */
    private static double lastKnownLat = TUException.getDefaultErrorCode();

    private static double lastKnownLng = TUException.getDefaultErrorCode();

    private static double lastKnownAltitude = TUException.getDefaultErrorCode();

    private static double lastKnownSpeed = TUException.getDefaultErrorCode();

    private static double lastKnownBearing = TUException.getDefaultErrorCode();

    /**
     * Set on each connect call. It builds the client, sends every broadcast, and is used to start
     * a connection resolution when it is an Activity.
     */
    private Context context = null;

    private static double lastKnownHorizontalAccuracy = TUException.getDefaultErrorCode();

    private static double lastKnownVerticalAccuracy = TUException.getDefaultErrorCode();

    /**
     * The request used for location updates.
     */
    private LocationRequest locationRequest = new LocationRequest();
    
    /**
     * Tells onConnected whether to request updates. stopLocationUpdates clears it.
     */
    private boolean requestingLocationUpdates = false;
    
    /**
     * Time in milliseconds of the last change broadcast. Starting at 0 means the first fix is
     * always broadcast.
     */
    private long lastLocationChange = 0;
    
    /**
     * This is the minimum distance needed, in meters to update the the location.
     */
    private long updateDistance = 20;
    
    /**
     * This is the minimum time needed in milliseconds to do a update.
     */
    private long updateTime = 10000;
    
    /**
     * Used to determine how the location is received.
     */
    private TULocationRequestType requestType = TULocationRequestType.PRIORITY_BALANCED_POWER_ACCURACY;
    
    /**
     * Returns the locally tracked connection state.
     */
    private static boolean getConnected() {
        return isConnected;
    }

    /**
     * Prefers the client's own state. If that call throws an Exception or an
     * IncompatibleClassChangeError, it returns the locally tracked flag instead.
     */
    public static boolean isConnected() {
        
        if (null == googleApiClient) {
            return false;
        } else {
            try {
                return googleApiClient.isConnected();
            } catch (IncompatibleClassChangeError e) {
                return getConnected();
            } catch (Exception e) {
                return getConnected();
            }
        }
    }

    /**
     * Same fallback as isConnected, using the isConnecting flag.
     */
    public static boolean isConnecting() {
        
        if (null == googleApiClient) {
            return false;
        } else {
            try {
                return googleApiClient.isConnecting();
            } catch (IncompatibleClassChangeError e) {
                return isConnecting;
            } catch (Exception e) {
                return isConnecting;
            }
        }
    }

    public static Location getLastKnownLocation() {
        return lastLocation;
    }

    public static double getLastKnownLatitude() {
        return lastKnownLat;
    }

    public static double getLastKnownLongitude() {
        return lastKnownLng;
    }

    public static double getLastKnownAltitude() {
        return lastKnownAltitude;
    }

    public static double getLastKnownSpeed() {
        return lastKnownSpeed;
    }

    public static double getLastKnownBearing() {
        return lastKnownBearing;
    }

    public static double getLastKnownHorizontalAccuracy() {
        return lastKnownHorizontalAccuracy;
    }

    public static double getLastKnownVerticalAccuracy() {
        return lastKnownVerticalAccuracy;
    }

    /**
     * With speed 3.5 and bearing 90.0 this yields "[3.5,90.0]". Before any fix it shows the
     * default error codes.
     */
    public static String getFormatedLastKnownSpeedDirectionInfo() {
        return "[" + getLastKnownSpeed() + "," + getLastKnownBearing() + "]";
    }

    /**
     * Only checks the coordinate ranges. NaN fails every comparison, so it counts as invalid.
     */
    public static boolean validLocation(Location aLocation) {
        return validLatitudeAndLongitude(aLocation.getLatitude(), aLocation.getLongitude());
    }

    public static boolean validLatitudeAndLongitude(double lat, double lng) {
        // @formatter:off
        return ((-90 <= lat) && (lat <= 90) && 
                (-180 <= lng) && (lng <= 180));
        // @formatter:on
    }

    /**
     * All four bounds are inclusive, so a box from (10, 20) to (11, 21) contains a fix at exactly
     * (10, 20.5).
     */
    public static boolean locationInRange(Location aLocation, double sW_Lat, double sW_Lon,
            double nE_Lat, double nE_Lon) {
        // @formatter:off
        return ((sW_Lat <= aLocation.getLatitude()) && 
                (aLocation.getLatitude() <= nE_Lat) && 
                (sW_Lon <= aLocation.getLongitude()) && 
                (aLocation.getLongitude() <= nE_Lon));
        // @formatter:on
    }
    
    /**
     * Any existing client, possibly built by another instance because the field is static, is
     * stopped before the new settings are stored. Without fine or coarse location permission, only
     * a warning is logged and no client is built.
     */
    public void connectToLocationServicesAndStart(Context callingActivity,
            boolean requestLocationUpdates, int minUpdateDistanceInMeters, int minUpdateTimeInMillis, TULocationRequestType requestType) {

        setIsConnecting(true);

        try {
            context = callingActivity;

            if (null != googleApiClient) {
                stopLocationUpdates();
            }

            requestingLocationUpdates = requestLocationUpdates;
            updateTime = minUpdateTimeInMillis;
            updateDistance = minUpdateDistanceInMeters;
            this.requestType = requestType;

            // check if they have location permissions granted
            if ((!TUUtilityFunctions.advancedCheckforPermission(callingActivity, "android.permission.ACCESS_FINE_LOCATION")) &&
                    (!TUUtilityFunctions.advancedCheckforPermission(callingActivity,
                            "android.permission.ACCESS_COARSE_LOCATION"))) {

                Log.w(TAG, "No Location permissions enabled.");
            } else {
                // A freshly built client is not yet connected, so connect() normally runs and
                // updates then start from onConnected.
                buildGoogleApiClient();

                if (!isConnected()) {
                    googleApiClient.connect();
                } else if (requestingLocationUpdates) {
                    startLocationUpdates();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a GoogleApiClient. Uses the addApi() method to request the LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        try {
            setIsConnected(false);

            googleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            
            createLocationRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when a GoogleApiClient object successfully connects.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        try {
            setIsConnecting(false);
            setIsConnected(true);
            
            // BroadCast any interested receivers about the connection
            Intent responseIntent = new Intent();
            responseIntent.setAction(TUBroadcastConstants.getLocationServiceConnected());
            LocalBroadcastManager.getInstance(context).sendBroadcast(responseIntent);

            // The provider's cached location may be null, which updateLocation ignores. A non-null
            // one may also trigger a location broadcast.
            updateLocation(LocationServices.FusedLocationApi.getLastLocation(googleApiClient));
            if (requestingLocationUpdates) {
                startLocationUpdates();
            }
        } catch (SecurityException se) {
            se.printStackTrace();
        }
    }

    /**
     * Handles a failed connection, starting the resolution when the context is an Activity.
     * 
     * @param result The passed connection result.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {

        // Refer to the javadoc for ConnectionResult to see what error codes might be returned in
        // onConnectionFailed.
        Log.e(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
        // Only the connecting flag is cleared; isConnected keeps whatever it held before.
        setIsConnecting(false);

        if (result.hasResolution()) {
            try {
                // The resolution can only be started from an Activity.
                if (context instanceof Activity) {
                    Log.v(TAG, "failed but starting resolution");
                    // The resolution result is delivered to the Activity's onActivityResult with
                    // request code 9000.
                    result.startResolutionForResult((Activity) context, 9000);
                } else {
                    Log.v(TAG, "failed and not starting resolution");
                }
            } catch (IntentSender.SendIntentException e) {
                Log.v(TAG, "failed and error trying to find resolution");
            }
        } else {
            Log.v(TAG, "failed and no resolution");
        }
    }

    /**
     * Runs if the client gets disconnected.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects the same client, and onConnected runs again once the connection returns.
        googleApiClient.connect();
    }
    
    /**
     * Set up the location request from the update time, distance and priority.
     */
    private void createLocationRequest() {
        // Interval and fastest interval are both updateTime, so with 10000 ms and 20 m, updates
        // arrive at most every 10 s and only after moving 20 m.
        locationRequest = new LocationRequest();

        locationRequest.setInterval(updateTime);

        locationRequest.setFastestInterval(updateTime);

        locationRequest.setSmallestDisplacement(updateDistance);
        
        locationRequest.setPriority(requestType.getLocationRequestPriority());
    }
    
    private void startLocationUpdates() {
        try {
            if (!isConnected()) {
                if (!isConnecting()) {
                    // When neither connected nor connecting, it reruns the whole connect flow with
                    // the current settings. That flow stops and rebuilds the client.
                    connectToLocationServicesAndStart(context, requestingLocationUpdates, (int) updateDistance, (int) updateTime, requestType);
                }
            } else {
                if (requestingLocationUpdates) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
                }
            }
        } catch (SecurityException se) {
            se.printStackTrace();
        }
    }
    
    /**
     * The request flag is cleared even when not connected; updates are removed only when connected,
     * and any existing client, connected or still connecting, is disconnected and dropped.
     */
    public void stopLocationUpdates() {
        
        try {
            requestingLocationUpdates = false;
            // Removing updates needs a connected client. The disconnect below also covers a client
            // that is still connecting.
            if (isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            }
            if (null != googleApiClient) {
                googleApiClient.disconnect();
                // Nulling the client makes isConnected and isConnecting report false until a new
                // client is built.
                googleApiClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when a location change updates the location
     */
    @Override
    public void onLocationChanged(Location location) {
        updateLocation(location);
    }

    /**
     * Stores the values of the new location and broadcasts it when enough time has passed.
     */
    protected synchronized void updateLocation(Location lastLoaction) {
        try {
            // A null fix leaves all cached values and lastLocation unchanged.
            if (null != lastLoaction) {

                long thisTime = System.currentTimeMillis();

            	lastLocation = lastLoaction;
            	
                // Need to get latitude and longitude
                if ((lastLocation.getLatitude() >= -90) && (lastLocation.getLatitude() <= 90)) {
                    lastKnownLat = lastLocation.getLatitude();
                } else {
                    lastKnownLat = TUException.getDefaultTestNotPerformedCode();
                }
                if ((lastLocation.getLongitude() >= -180) && (lastLocation.getLongitude() <= 180)) {
                    lastKnownLng = lastLocation.getLongitude();
                } else {
                    lastKnownLng = TUException.getDefaultTestNotPerformedCode();
                }
                // Need to get altitude
                if (lastLocation.hasAltitude()) {
                    lastKnownAltitude = lastLocation.getAltitude();
                } else {
                    lastKnownAltitude = TUException.getDefaultTestNotPerformedCode();
                }
                // Need to get speed
                if (lastLocation.hasSpeed()) {
                    lastKnownSpeed = lastLocation.getSpeed();
                } else {
                    lastKnownSpeed = TUException.getDefaultTestNotPerformedCode();
                }
                // Need to get direction
                if (lastLocation.hasBearing()) {
                    lastKnownBearing = lastLocation.getBearing();
                } else {
                    lastKnownBearing = TUException.getDefaultTestNotPerformedCode();
                }
                // Need to get horz accuracy
                if (lastLocation.hasAccuracy()) {
                    lastKnownHorizontalAccuracy = lastLocation.getAccuracy();
                } else {
                    lastKnownHorizontalAccuracy = TUException.getDefaultTestNotPerformedCode();
                }

            	// a one second buffer is allowed before broadcasting again.
                if ((thisTime - lastLocationChange) >= (updateTime - 1000)) {
                    lastLocationChange = thisTime;
                    sendLocationChangeBroadcast();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Receivers read the array by position: latitude, longitude, altitude, horizontal accuracy,
     * vertical accuracy. Speed and bearing are not included.
     */
    private void sendLocationChangeBroadcast() {
        // BroadCast any interested receivers about the location change
        Intent responseIntent = new Intent();
        responseIntent.setAction(TUBroadcastConstants.getLocationChange());
        // @formatter:off
        responseIntent.putExtra(TUBroadcastConstants.getLocationChangeExtra1(), 
                new double[] { getLastKnownLatitude(),
                               getLastKnownLongitude(),
                               getLastKnownAltitude(),
                               getLastKnownHorizontalAccuracy(),
                               getLastKnownVerticalAccuracy() });
        // @formatter:on
        LocalBroadcastManager.getInstance(context).sendBroadcast(responseIntent);
    }
    
    /**
     * Returns the values stored by the last connect call, or 20 m and 10000 ms before any call.
     */
    public long getMinDistance() {
        return updateDistance;
    }
    
    public long getMinTime() {
        return updateTime;
    }
    
    public TULocationRequestType getLocationRequestType() {
        return requestType;
    }
    
}
