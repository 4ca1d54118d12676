/*
 * Decides whether a network test of a given type may run now, and picks the test servers.
 * shouldRunTest first applies two gates from the SDK configuration: the current Wi-Fi SSID or
 * mobile provider must be in an allow list, and the last known location must fall in one of a set
 * of bounding boxes. It then checks whether enough seconds have passed since the last test of that
 * type. Separate helpers keep per-type counters in PreferenceStore for location-triggered tests.
 * updateServerPreferences chooses the nearest server from JSON stored in preferences and writes
 * its URLs under the TTQoSSDK preference keys, falling back to the default URLs.
 */
package com.pritavex.nat.sdk;

import android.content.Context;
import android.location.Location;

import com.pritavex.qos.sdk.TTQoSSDK;
import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUUtilityFunctions;
import com.pritavex.utilities.googleplayservices.TUGooglePlayLocationServices;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * Helper functions for NAT algorithm
 *
 */
public class TNAT_SDK_NetworkFilter
{
    private static String TAG = "TNAT_SDK_NetworkFilter";

    // Checks to see if the current SP is in a list of SPs
    protected static boolean isCurrentSpInList(ArrayList<String> spList)
    {
        // A null list blocks the test, while an empty list means no filter and allows it. Any
        // exception also blocks it.
        try
        {
            if (spList == null)
            {
                return false;
            }

            if (spList.isEmpty())
            {
                return true;
            }

            String currentSP = "";
            int lastConnType = SdkState.getConnType();
            // The SSID is used for Wi-Fi and Wi-Fi roaming, and the provider name for mobile and
            // mobile roaming. Other connection types keep the initial value.
            if (lastConnType == TNAT_ConnectionState.Wifi.getRepNumber() || lastConnType == TNAT_ConnectionState.WifiRoaming.getRepNumber())
            {
                currentSP = SdkState.getLastConnSsid();
            }
            else if (lastConnType == TNAT_ConnectionState.Mobile.getRepNumber() || lastConnType == TNAT_ConnectionState.MobileRoaming.getRepNumber())
            {
                currentSP = SdkState.getLastConnProvider();
            }

            if (currentSP == null)
            {
                return false;
            }

            // Only the current name is lowercased, not the list, so list entries must already be
            // lowercase to match. For example, an SSID of "HomeNet" becomes "homenet" and matches
            // only an entry spelled "homenet".
            currentSP = currentSP.toLowerCase();

            return spList.contains(currentSP);
        }
        catch (Exception e)
        {
            ErrorLimitLogger.logErrorWithThrowable(TAG, " Check if current SP is in list error.", e);
            return false;
        }
    }

    // Checks to see if the current location is in a range
    protected static boolean isCurrentLocationInRange(ArrayList<Double[]> locationFilter)
    {
        try
        {
            // As with the SP list, null blocks the test and an empty list allows it. A missing
            // location-service connection or an invalid last-known location also blocks it.
            if (locationFilter == null)
            {
                return false;

            }

            if (locationFilter.isEmpty())
            {
                return true;
            }

            if (!TUGooglePlayLocationServices.isConnected())
            {
                return false;
            }

            Location location = LocationTracker.getLastKnownLocation();

            if (!TUGooglePlayLocationServices.validLocation(location))
            {
                return false;
            }

            // Each entry is a box given as south-west latitude, south-west longitude, north-east
            // latitude, north-east longitude. The first box that contains the location returns
            // true. A malformed entry returns false at once, even if a later box would match: with
            // boxes [bad, containing], the result is false.
            for (Double[] range : locationFilter)
            {
                if (range.length != 4)
                {
                    return false;
                }

                double swLat = range[0];
                double swLon = range[1];
                double neLat = range[2];
                double neLon = range[3];

                if (!(TUGooglePlayLocationServices.validLatitudeAndLongitude(swLat, swLon) && TUGooglePlayLocationServices.validLatitudeAndLongitude(neLat, neLon)))
                {
                    return false;
                }

                if (TUGooglePlayLocationServices.locationInRange(location, swLat, swLon, neLat, neLon))
                {
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            ErrorLimitLogger.logErrorWithThrowable(TAG, "isCurrentLocationInRange error", e);
            return false;
        }
        return false;
    }

    /**
     * Determine if the environment suggests that the stack should
     * run a network test at this time.
     *
     * @return boolean True if the stack should run a network test. False otherwise.
     */
    public static boolean shouldRunTest(Context thisContext, NetworkTestTypeTag filter)
    {
        // Both gates must pass before any timing check runs. The time is taken in rounded seconds,
        // so it matches the second-based last-test times compared against it.
        boolean shouldRun = false;
        if (!isCurrentSpInList(SdkState.getConfig().networkTestFilter))
        {
            return false;
        }

        if (!isCurrentLocationInRange(SdkState.getConfig().locationFilter))
        {
            return false;
        }

        long currentTime = TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis());

        switch (filter)
        {
            case ThroughputTAG:
                shouldRun = isThroughputTestDue(thisContext, currentTime);
                break;
            case PassiveTAG:
                shouldRun = isPassiveTestDue(thisContext, currentTime);
                break;
            case ResponseTAG:
                shouldRun = isResponseTestDue(thisContext, currentTime);
                break;
        }
        return shouldRun;
    }

    /**
     * Counts calls against a configured delta, using the throughput counter when performTp is set
     * and the response counter otherwise. The counter is incremented and persisted. When it
     * reaches the delta, it is reset to 0 and true is returned. With a delta of 3 and a stored
     * count of 0, successive calls give false (1), false (2), then true (count reset to 0). A
     * delta of 1 or less makes every call return true.
     */
    protected static boolean isCountThresholdReached(Context thisContext, boolean performTp)
    {
        int currentCount;
        int delta;
        if (performTp)
        {
            currentCount = PreferenceStore.getLocationThroughputTestCounter(thisContext);
            delta = SdkState.getConfig().locationThroughputTestDelta;
        }
        else
        {
            currentCount = PreferenceStore.getLocationResponseTestCounter(thisContext);
            delta = SdkState.getConfig().locationServerResponseTestDelta;
        }

        currentCount++;
        if (currentCount >= delta)
        {
            resetTestCount(thisContext, performTp);
            return true;
        }
        else
        {
            saveTestCount(thisContext, currentCount, performTp);
            return false;
        }
    }

    private static void saveTestCount(Context thisContext, int currentCount, boolean doTP)
    {
        if (doTP)
        {
            PreferenceStore.setLocationThroughputTestCounter(thisContext, currentCount);
        }
        else
        {
            PreferenceStore.setLocationResponseTestCounter(thisContext, currentCount);
        }
    }

    private static void resetTestCount(Context thisContext, boolean doTP)
    {
        if (doTP)
        {
            PreferenceStore.setLocationThroughputTestCounter(thisContext, 0);
        }
        else
        {
            PreferenceStore.setLocationResponseTestCounter(thisContext, 0);
        }
    }

    protected static boolean isPassiveTestDue(Context thisContext, long currentTimeInSeconds)
    {
        long minPassiveDelta = SdkState.getConfig().minPassiveTestDelta;
        long lastPassiveTime = getLastTestTime(thisContext, NetworkTestTypeTag.PassiveTAG);

        // Due when the elapsed time is at least the minimum. For example, a last test at 1000 s,
        // now at 1600 s and a minimum of 600 gives 600 >= 600, which is due. A stored last time of
        // 0 makes the elapsed time equal to the current time.
        long timeDelta = currentTimeInSeconds - lastPassiveTime;
        return timeDelta >= minPassiveDelta;
    }


    protected static boolean isResponseTestDue(Context thisContext, long currentTimeInSeconds)
    {
        // The same elapsed-time rule as the passive check, but the last response time comes from
        // TTQoSSDK, not PreferenceStore.
        long minResponseDelta = SdkState.getConfig().minResponseTestDelta;
        long lastResponseTime = getLastTestTime(thisContext, NetworkTestTypeTag.ResponseTAG);

        long timeDelta = currentTimeInSeconds - lastResponseTime;
        return timeDelta >= minResponseDelta;
    }

    protected static boolean isThroughputTestDue(Context thisContext, long currentTimeInSeconds)
    {
        // The same elapsed-time rule, with the last throughput time also taken from TTQoSSDK.
        long minThroughputDelta = SdkState.getConfig().minThroughputTestDelta;
        long lastThroughputTime = getLastTestTime(thisContext, NetworkTestTypeTag.ThroughputTAG);

        long timeDelta = currentTimeInSeconds - lastThroughputTime;
        return timeDelta >= minThroughputDelta;
    }

    /***
     * Stores the supplied time as the time of the last passive test.
     * @param timeInSeconds
     *              the time of the passive test in seconds
     */
    public static boolean recordTestTime(Context thisContext, long timeInSeconds)
    {
        // Writes the same PreferenceStore value that getLastTestTime reads for PassiveTAG, so this
        // is the only way shown here to advance the passive test clock.
        return PreferenceStore.setPassiveTestCounter(thisContext, timeInSeconds);
    }

    /**
     * Returns the time in seconds of the last network test of the given type.
     *
     * @return long The time that the last network test of that type was run.
     */
    public static long getLastTestTime(Context thisContext, NetworkTestTypeTag networkTag)
    {
        // Stays 0 if the tag matches no case. Passive times come from this SDK's preferences,
        // while response and throughput times come from TTQoSSDK.
        long lastTestTime = 0;

        switch (networkTag)
        {
            case PassiveTAG:
                lastTestTime = PreferenceStore.getPassiveTestCounter(thisContext);
                break;

            case ResponseTAG:
                lastTestTime = TTQoSSDK.getLastServerResponseTestTimeInSeconds(thisContext);
                break;

            case ThroughputTAG:
                lastTestTime = TTQoSSDK.getLastThroughputTestTimeInSeconds(thisContext);
                break;
        }
        return lastTestTime;
    }

    public enum NetworkTestTypeTag
    {
        PassiveTAG,
        ResponseTAG,
        ThroughputTAG,
    }

    protected static void updateServerPreferences()
    {
        // When a nearest server is found, only its non-null fields are written, so a null field
        // leaves the previously stored value in place. With no server, all three keys are
        // overwritten with the DownloadURL, UploadURL and ServerResponseURL preference values.
        ConfigurationContainer.QtServer server = findClosestServer();

        if (server != null)
        {
            if (server.getDownloadThroughput() != null)
            {
                TUConfiguration.setValueFromPreferenceKey(SdkState.getContext(), "TTQoSSDK.getDownloadThroughputServer", server.getDownloadThroughput());
            }

            if (server.getUploadThroughput() != null)
            {
                TUConfiguration.setValueFromPreferenceKey(SdkState.getContext(), "TTQoSSDK.getUploadThroughputServer", server.getUploadThroughput());
            }

            if (server.getServer() != null)
            {
                TUConfiguration.setValueFromPreferenceKey(SdkState.getContext(), "TTQoSSDK.getServerResponseTestHost", server.getServer());
            }
        }
        else
        {
            TUConfiguration.setValueFromPreferenceKey(SdkState.getContext(), "TTQoSSDK.getDownloadThroughputServer", TUConfiguration.getValueFromPreferenceKey(SdkState.getContext(), "DownloadURL"));
            TUConfiguration.setValueFromPreferenceKey(SdkState.getContext(), "TTQoSSDK.getUploadThroughputServer", TUConfiguration.getValueFromPreferenceKey(SdkState.getContext(), "UploadURL"));
            TUConfiguration.setValueFromPreferenceKey(SdkState.getContext(), "TTQoSSDK.getServerResponseTestHost", TUConfiguration.getValueFromPreferenceKey(SdkState.getContext(), "ServerResponseURL"));
        }
    }

    private static ConfigurationContainer.QtServer findClosestServer()
    {
        // Returns null when there is no server list, when location services are neither connected
        // nor connecting, or when the device coordinates equal the error code.
        ConfigurationContainer.QtServer serverToReturn = null;

        try
        {
            ArrayList<ConfigurationContainer.QtServer> qtServers = loadQtServers();

            if (qtServers == null)
            {
                return null;
            }

            if (!TUGooglePlayLocationServices.isConnected() && !TUGooglePlayLocationServices.isConnecting())
            {
                return null;
            }

            Location deviceLocation = LocationTracker.getLastKnownLocation();

            if (deviceLocation.getLatitude() == TUException.getDefaultErrorCode() || deviceLocation.getLongitude() == TUException.getDefaultErrorCode())
            {
                return null;
            }

            double closetDistance = Double.MAX_VALUE;
            // Servers with error-code coordinates or invalid locations are skipped. Only a
            // strictly smaller distance replaces the current pick, so on a tie the earlier server
            // in the list wins.
            for (ConfigurationContainer.QtServer server : qtServers)
            {
                if (server.getLatitude() != TUException.getDefaultErrorCode() && server.getLongitude() != TUException.getDefaultErrorCode())
                {
                    Location serverLocation = new Location("Server Loc");
                    serverLocation.setLatitude(server.getLatitude());
                    serverLocation.setLongitude(server.getLongitude());

                    if (TUGooglePlayLocationServices.validLocation(serverLocation) && TUGooglePlayLocationServices.validLocation(deviceLocation))
                    {
                        double currentDistance = serverLocation.distanceTo(deviceLocation);
                        if (currentDistance < closetDistance)
                        {
                            serverToReturn = server;
                            closetDistance = currentDistance;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // An exception partway through the loop still returns the closest server found before
            // the failure.
            e.printStackTrace();
        }

        return serverToReturn;
    }

    private static ArrayList<ConfigurationContainer.QtServer> loadQtServers()
    {
        ArrayList<ConfigurationContainer.QtServer> serversToReturn;

        // Expects a JSON object holding a "qtServers" array in the QTServers preference. A missing
        // preference, a missing key or a parse failure gives null, which findClosestServer treats
        // as no servers.
        String qtServersString = TUConfiguration.getValueFromPreferenceKey(SdkState.getContext(), "QTServers");
        if (qtServersString == null)
        {
            return null;
        }

        try
        {
            JSONObject qtServersJson = new JSONObject(qtServersString);

            if (!qtServersJson.has("qtServers"))
            {
                return null;
            }

            JSONArray jsonArray = qtServersJson.getJSONArray("qtServers");

            if (jsonArray == null)
            {
                return null;
            }

            serversToReturn = ConfigurationContainer.QtServer.parseQtServers(jsonArray);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            serversToReturn = null;
        }

        return serversToReturn;
    }
}
