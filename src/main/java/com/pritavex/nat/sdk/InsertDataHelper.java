/*
 * Collects device, connection, QoS, application data usage and Wi-Fi scan details and writes them
 * as rows into the SDK's local database tables. Most data kinds come in pairs. One method gathers
 * values into a Bundle tagged with a Function name and hands it to a DatabaseInsertTask on a
 * TUUtilityFunctions executor. The other turns the same fields into ContentValues, writes them
 * with TNAT_DB_Helper.insertRow and answers with a Bundle holding Success and MESSAGE. Shared
 * state is the static lock, which serializes building connection and QoS bundles, plus the
 * transmit and receive byte baselines in SdkState, which insertQoSRecord moves forward and
 * insertQoSData subtracts from. queueQoSTest consults the network filter and either records a
 * skipped QoS and ADU entry or enqueues a test runnable.
 */
package com.pritavex.nat.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.CellSignalStrengthLte;
import android.telephony.SignalStrength;

import com.pritavex.qos.sdk.TTQoSSDK;
import com.pritavex.qos.sdk.TTQoSTestSize;
import com.pritavex.utilities.DatabaseUtils;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUPhoneStateListener;
import com.pritavex.utilities.TURegistration;
import com.pritavex.utilities.TUUtilityFunctions;
import com.pritavex.utilities.applicationdata.TUApplicationDataUsage;
import com.pritavex.utilities.applicationdata.TUApplicationObject;
import com.pritavex.utilities.applicationdata.TUHostApplicationInformation;
import com.pritavex.utilities.connection.ConnectivityMonitor;
import com.pritavex.utilities.connection.TUConnectionInformation;
import com.pritavex.utilities.connection.TUConnectivityState;
import com.pritavex.utilities.deviceinformation.BatteryMonitor;
import com.pritavex.utilities.deviceinformation.DeviceMetrics;
import com.pritavex.utilities.deviceinformation.TUDeviceInfo;
import com.pritavex.utilities.googleplayservices.TUGooglePlayLocationServices;
import com.pritavex.utilities.networkcontrol.NetworkQueueHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Almost every member is static. queueQoSTest and insertWifiVisibility are instance methods, which
 * is why insertWifiScanData creates an instance of this class before inserting scan rows.
 */
class InsertDataHelper
{
    /**
     * Log tag passed to every ErrorLimitLogger call in this class.
     */
    private static final String TAG = "InsertDataHelper";

    /*------------------------------------------
        - Getters for Device data

     ------------------------------------------*/

    private static long getTotalMemory (Context cont)
    {

        // Reads MEMORY_TOTAL from the DeviceMetrics bundle. Bundle.getLong returns 0 when the key
        // is absent, so a bundle without that entry yields 0 rather than an error. A null bundle
        // throws, and that is caught by the try in insertDeviceData.
        Bundle memory = DeviceMetrics.getMemoryInfo (cont);
        return memory.getLong ("MEMORY_TOTAL");
    }

    private static long getTotalDiskSpace (Context cont)
    {

        // Same pattern as getTotalMemory, but reading DISK_TOTAL from the disk info bundle even
        // though the local variable is named memory.
        Bundle memory = DeviceMetrics.getDiskInfo (cont);
        return memory.getLong ("DISK_TOTAL");
    }

    /**
     * Gathers static device facts and queues them for the Device table; the returned boolean only
     * reports whether the task was handed off. The language, country, SIM provider and SIM MCC/MNC
     * values are read before the try, so only the values read inside the try get fallback
     * defaults.
     */
    protected static boolean insertDeviceData (String deviceID, long date)
    {
        ErrorLimitLogger.logInfo (TAG, "Inserting Device Data");

        String release        = Build.VERSION.RELEASE;
        String td16 = TUDeviceInfo.getDeviceLanguage (); //Language
        String td17 = Locale.getDefault ().getCountry ();//Country
        String td18 = TUConnectionInformation.getSIMServiceProvider (SdkState.getContext ());//SIM_service_provider
        // Element 0 is used as the MCC and element 1 as the MNC. The same indexing is used for the
        // current MCC/MNC in buildConnectionContainer.
        int [] mccmnc = TUConnectionInformation.getSIMMCCandMNC (SdkState.getContext ());
        int td19 = mccmnc [0];//mcc
        int td20 = mccmnc [1];

        String t7;
        int    t8;
        String td10;
        long   td11;
        long   td12;
        String td13;
        String td14;

        // The seven values are filled in one block. If any getter throws, the catch overwrites all
        // of them, including ones already read. For example, if getAppPackageName throws after the
        // screen resolution was read, TD10 still ends up as the empty string.
        try
        {

            t7 = SystemConfiguration.getSdkVersion ();//sdkVer
            t8 = SystemConfiguration.getDatabaseVersion ();

            td10 = TUUtilityFunctions.getScreenResolution (SdkState.getContext ());
            td11 = getTotalMemory (SdkState.getContext ());
            td12 = getTotalDiskSpace (SdkState.getContext ());
            td13 = TUHostApplicationInformation.getAppPackageName (SdkState.getContext ());
            td14 = TUHostApplicationInformation.getAppVersionBuild (SdkState.getContext ());
        }
        catch (Exception e)
        {
            // Fallbacks written into the bundle when the block above fails: version string 0.0.0,
            // database version 0, empty strings and zero sizes.
            t7 = "0.0.0";
            t8 = 0;
            td10 = "";
            td11 = 0;
            td12 = 0;
            td13 = "";
            td14 = "";

            ErrorLimitLogger.logErrorWithThrowable (TAG, " insert device data because of " + e.getMessage (), e);

        }


        // The Function entry tags what kind of data the bundle carries. The remaining keys are the
        // Device column codes consumed downstream.
        Bundle extras = new Bundle ();
        extras.putString ("Function", "DeviceData");

        extras.putString ("UID", deviceID);
        extras.putString ("D0", Build.MANUFACTURER);
        extras.putString ("D1", Build.MODEL);
        // The OS release is prefixed with Android_, so release 13 is stored as Android_13.
        extras.putString ("D3", "Android_" + release);

        extras.putString ("T7", t7);
        extras.putInt ("T8", t8);
        extras.putLong ("T9", date);

        // The same date value is stored twice, as T9 and as CD.
        extras.putLong ("CD", date);

        extras.putString ("TD10", td10);
        extras.putLong ("TD11", td11);
        extras.putLong ("TD12", td12);
        extras.putString ("TD13", td13);
        extras.putString ("TD14", td14);

        extras.putString ("TD16", td16);
        extras.putString ("TD17", td17);
        extras.putString ("TD18", td18);
        extras.putInt ("TD19", td19);
        extras.putInt ("TD20", td20);

        try
        {
            // Uses executeConcurrentAsync, while the connection, QoS and application usage paths
            // use executeConcurrentAsyncSerial. True here means the task was submitted; the
            // outcome of the later database write is not known to this method.
            DatabaseInsertTask insertDBInfo = new DatabaseInsertTask ("Device results in");
            TUUtilityFunctions.executeConcurrentAsync (insertDBInfo, extras);
            return true;
        }
        catch (Exception e)
        {
            String error = "Could not insert Device DB items";
            ErrorLimitLogger.logErrorWithThrowable (TAG, error, e);
        }


        return false;
    }


    /**
     * Builds the Device row and inserts it. Only the outcome is returned:
     * Success, plus MESSAGE set to SUCCESS or FAILED. Exceptions are logged, never thrown.
     */
    protected static Bundle insertDeviceRecord (String UID,
                                                   String d0,
                                                   String d1,
                                                   String d3,
                                                   String t7,
                                                   int t8,
                                                   long t9,

                                                   long cd,

                                                   String td10,
                                                   long td11,
                                                   long td12,
                                                   String td13,
                                                   String td14,

                                                   String td16,
                                                   String td17,
                                                   String td18,
                                                   int td19,
                                                   int td20)
    {
        Bundle extras = new Bundle ();

        String MSG = "";
        boolean success = false;

        try
        {

            // Builds the column map for the Device table from the already collected values, in the
            // same order as the parameters. No values are gathered or defaulted here.
            ContentValues devVals = DeviceTable.buildDeviceValues (UID,
                                                                    d0,
                                                                    d1,
                                                                    d3,
                                                                    t7,
                                                                    t8,
                                                                    t9,

                                                                    cd,

                                                                    td10,
                                                                    td11,
                                                                    td12,
                                                                    td13,
                                                                    td14,

                                                                    td16,
                                                                    td17,
                                                                    td18,
                                                                    td19,
                                                                    td20
            );
            // The row id returned by insertRow is not used for the Device table, unlike
            // insertConnectionRecord, which reports it as CONN_ID.
            TNAT_DB_Helper.insertRow (devVals, DeviceTable.TABLE_NAME, "TNAT_DBTABLE_Device");
            MSG = "SUCCESS";
            success = true;
        }
        catch (Exception e)
        {
            MSG = "FAILED";
            String error = "Device SQL Insert Failed";
            ErrorLimitLogger.logErrorWithThrowable (TAG, error, e);
        }

        // When building the values or inserting the row throws, Success is false and MESSAGE is
        // FAILED. Otherwise Success is true and MESSAGE is SUCCESS.
        extras.putBoolean ("Success", success);
        extras.putString ("MESSAGE", MSG);

        return extras;
    }

    /*----------------------------------------------------------------
        Connection info (Container builder)
     ---------------------------------------------------------------*/

    protected static ConnectionSnapshot createContainer (Context cont, long scts)
    {
        // Passes the context and scts straight to CellConnectionInfo.createInfoWrapper and returns
        // its snapshot unchanged.
        return CellConnectionInfo.createInfoWrapper (cont, scts);
    }


    protected static ConnectionSnapshot createContainerAlt (Context cont, long scts)
    {
        // Same as createContainer but through createCellAndWifiWrapper on CellConnectionInfo.
        return CellConnectionInfo.createCellAndWifiWrapper (cont, scts);
    }


    protected static ConnectionSnapshot createContainerForConnState (long scts, TUConnectivityState connState)
    {
        // Picks the wrapper by state: Wifi and WifiRoaming get the Wi-Fi wrapper, Mobile and
        // MobileRoaming get the cell wrapper. Any other state, including null since only ==
        // comparisons are made, falls through to the base wrapper.
        if (connState == TUConnectivityState.Wifi || connState == TUConnectivityState.WifiRoaming)
        {
            return ConnectionInfo.createWifiWrapper (SdkState.getContext (), scts);
        }
        else if (connState == TUConnectivityState.Mobile || connState == TUConnectivityState.MobileRoaming)
        {
            return ConnectionInfo.createCellWrapper (scts);
        }
        return ConnectionInfo.createBaseWrapper (scts);

    }

    protected static ConnectionSnapshot createContainerForConnStateLocal (long scts, TUConnectivityState connState)
    {

        // Differs from createContainerForConnState only for the Wi-Fi states. It uses
        // ConnectionInfo.createCellAndWifiWrapper, so a Wi-Fi snapshot also carries cell details.
        if (connState == TUConnectivityState.Wifi || connState == TUConnectivityState.WifiRoaming)
        {
            return ConnectionInfo.createCellAndWifiWrapper (SdkState.getContext (), scts);
        }
        else if (connState == TUConnectivityState.Mobile || connState == TUConnectivityState.MobileRoaming)
        {
            return ConnectionInfo.createCellWrapper (scts);
        }
        return ConnectionInfo.createBaseWrapper (scts);
    }




    /*
        Builds a ConnectionSnapshot for the given connection state, filling in the wifi or mobile
        details that apply to it.
     */

    protected static ConnectionSnapshot buildConnectionContainer (long scts, TUConnectivityState connState)
    {

        // Every field starts at a placeholder. Tech starts at 0 and the rest at the
        // test-not-performed code or an empty string, and only the branch matching the state
        // overwrites some of them. Conn_Opt and HESSID are never changed, and time zone and PCI
        // are read for every state.
        int Tech    = 0;
        int Conn_Opt = TUException.getDefaultTestNotPerformedCode();
        String SP   = "";
        int cid     = TUException.getDefaultTestNotPerformedCode();
        int lac     = TUException.getDefaultTestNotPerformedCode();
        // The BSSID placeholder is the not-performed code converted to a String, since the BSSID
        // field is textual.
        String BSSID = String.valueOf (TUException.getDefaultTestNotPerformedCode ());
        String SSID  = "";
        String HESSID = "";
        long DHCPResponseTime = TUException.getDefaultTestNotPerformedCode();
        long AuthenticationTime = TUException.getDefaultTestNotPerformedCode();
        int mcc     = TUException.getDefaultTestNotPerformedCode ();
        int mnc     = TUException.getDefaultTestNotPerformedCode ();
        int tzone = TUUtilityFunctions.getCurrentTimeZone();//get timezone
        int pci = TUConnectionInformation.getPCI (SdkState.getContext()); //get pci

        // The two checks are mutually exclusive, so at most one branch runs. A state that is
        // neither, such as no connection, keeps every placeholder.
        boolean wifiCheck = connState == TUConnectivityState.Wifi || connState == TUConnectivityState.WifiRoaming;
        boolean mobileCheck = connState == TUConnectivityState.Mobile || connState == TUConnectivityState.MobileRoaming;

        if (wifiCheck)
        {
            // A failure here is logged and not rethrown. If the BSSID is read and the SSID call
            // then throws, the snapshot keeps the real BSSID with an empty SSID.
            try
            {
                BSSID = TUConnectionInformation.getDeviceBssid (SdkState.getContext ());
                SSID = TUConnectionInformation.getDeviceSsid (SdkState.getContext ());
            }
            catch (Exception e)
            {
                String error = "Could not retrieve BSSID or SSID when creating container object";
                ErrorLimitLogger.logErrorWithThrowable (TAG, error, e);
            }

            // getConnectedDuration is copied into DHCPResponseTime only when it is not the default
            // error code. An error result leaves the not-performed placeholder instead of storing
            // the error code.
            if (ConnectivityMonitor.getConnectedDuration () != TUException.getDefaultErrorCode ())
            {
                DHCPResponseTime = ConnectivityMonitor.getConnectedDuration ();
            }

            // Same guard for getSetupDuration, which feeds AuthenticationTime.
            if (ConnectivityMonitor.getSetupDuration () != TUException.getDefaultErrorCode ())
            {
                AuthenticationTime = ConnectivityMonitor.getSetupDuration ();
            }
        }
        else if (mobileCheck)
        {
            // The mobile branch has no try, so an exception from these lookups propagates to the
            // caller instead of leaving placeholders.
            SP   = TUConnectionInformation.getCurrentServiceProvider (SdkState.getContext ());
            Tech = TUConnectionInformation.getMobileTechnology (SdkState.getContext ()).getRepNumber ();
            cid  = TUConnectionInformation.getDeviceCellId (SdkState.getContext ());
            lac  = TUConnectionInformation.getDeviceLac (SdkState.getContext ());
            int []mccmnc = TUConnectionInformation.getCurrentMCCandMNC (SdkState.getContext ());
            mcc  = mccmnc [0];
            mnc  = mccmnc [1];
        }
        // Arguments must match the ConnectionSnapshot constructor order exactly; scts is the fifth
        // argument. connState.getRepNumber requires a non-null state, so a null state throws here
        // even though both checks above tolerate it.
        return new ConnectionSnapshot (connState.getRepNumber (), Tech, Conn_Opt, SP, scts, cid, lac, BSSID, SSID, HESSID,
                                        DHCPResponseTime, AuthenticationTime,
                                        mcc, mnc, tzone, pci);
    }

/*
        @brief Sends the Connection data from a filled ConnectionSnapshot object out for insertion.
 */
    public static final Object lock = new Object();


    /**
     * Takes the shared static lock, also held by insertQoSData, so a connection bundle and a QoS
     * bundle are never built and submitted at the same time. The lock covers only this preparation
     * and submission, not the asynchronous database write.
     */
    protected static
    boolean insertConnectionData (ConnectionSnapshot ConTainer,
                                  long CreationDate,
                                  boolean fromStart,
                                  boolean fromConnReceiver)
    {
        synchronized (lock)
        {
            // Every column is copied out of the snapshot before the bundle is built. A null
            // container throws here, outside the try below, so the exception reaches the caller.
            int             conn_type       = ConTainer.getConnType();
            int             tech            = ConTainer.getTechnology();
            String          sp              = ConTainer.getServiceProvider();
            long            scts            = ConTainer.getStartTimestamp();
            int             Cid             = ConTainer.getCellId();
            int             Lac             = ConTainer.getLac();
            String          bssid           = ConTainer.getBssid();
            String          ssid            = ConTainer.getSsid();
            long            DHCPResponse    = ConTainer.getDhcpResponseTime();
            long            AuthenticationTime = ConTainer.getAuthTime();
            int             mcc             = ConTainer.getMcc();
            int             mnc             = ConTainer.getMnc();
            int             tzone           = ConTainer.getTimezoneOffset();
            int             pci             = ConTainer.getPci();
            int             mobileChannel   = ConTainer.getMobileChannel();
            int             wifiFreq        = ConTainer.getWifiFrequency();
            int             bsic            = ConTainer.getBsic();

            Bundle extras = new Bundle ();
            extras.putString ("Function", "ConnectionData");
            extras.putInt ("C0", conn_type);
            extras.putInt ("C1", tech);
            extras.putString ("C3", sp);
            extras.putLong   ("C4", scts);
            // CreationDate is stored twice, as C5 and as SCTSMILLISECONDS.
            extras.putLong ("C5", CreationDate);
            extras.putInt ("C6", Cid);
            extras.putInt   ("C7", Lac);
            extras.putString ("C8", bssid);
            extras.putString ("C9", ssid);
            extras.putLong ("T11", DHCPResponse);
            extras.putLong ("T12", AuthenticationTime);
            extras.putInt ("TC15", mcc);
            extras.putInt ("TC16", mnc);
            extras.putInt ("TC17", tzone);
            extras.putInt ("TC18", pci);
            extras.putInt ("TC19", mobileChannel);
            extras.putInt ("TC20", wifiFreq);
            // The two origin flags record whether the call came from connection start or from the
            // connectivity receiver. They are stored as extras next to the column values.
            extras.putBoolean ("FROM_START_CONN", fromStart);
            extras.putBoolean ("FROM_CONNECTIVITY_RECEIVER", fromConnReceiver);
            extras.putLong ("SCTSMILLISECONDS", CreationDate);
            extras.putInt ("TC21", bsic);

            //Insert into DB
            try
            {
                DatabaseInsertTask insertDBInfo = new DatabaseInsertTask ("Connection results in");
                // Submitted on the serial executor. True means only that submission did not throw.
                TUUtilityFunctions.executeConcurrentAsyncSerial (insertDBInfo, extras);
                return true;
            }
            catch (Exception e)
            {
                String error = "Could not insert Connection DB items";
                ErrorLimitLogger.logErrorWithThrowable (TAG, error, e);
            }
            return false;
        }
    }




    /*
    This is the base insertion for Connection Table into the local DB.
     */
    protected synchronized static
    Bundle insertConnectionRecord (int conn_type,
                                   int tech,
                                   String     sp,
                                   long        scts,
                                   long CreationDate,
                                   int Cid,
                                   int Lac,
                                   String bssid,
                                   String ssid,
                                   long DHCPResponse,
                                   long AuthenticationTime,
                                   int mcc,
                                   int mnc,
                                   int tzone,
                                   int pci,
                                   int cellChannel,
                                   int wifiFreq,
                                   int bsic)
    {

        // Class-synchronized write path for the Connection table. ConnectionID stays -1 if
        // building or inserting throws, so callers can read CONN_ID -1 as no row. On success the
        // long row id from insertRow is narrowed to int.
        Bundle extras = new Bundle ();
        int ConnectionID = -1;
        String MSG = "";
        boolean success = false;
        try
        {
            ContentValues connVals = ConnectionTable.buildConnectionValues (conn_type, tech, sp, scts, CreationDate,
                                                                             Cid, Lac, bssid, ssid,
                                                                             DHCPResponse, AuthenticationTime, mcc, mnc,
                                                                             tzone, pci, cellChannel, wifiFreq, bsic);
            ConnectionID = (int) TNAT_DB_Helper.insertRow (connVals, ConnectionTable.TABLE_NAME, "TNAT_DBTABLE_Connection");

            MSG = "SUCCESS";
            success = true;
        }
        catch (Exception e)
        {
            String error = "Could not insert Connection DB items";
            ErrorLimitLogger.logErrorWithThrowable (TAG, error, e);
            MSG = "FAILED";
        }

        extras.putBoolean ("Success", success);
        extras.putString ("MESSAGE", MSG);
        // CONN_ID is returned next to Success and MESSAGE so the caller can link later rows to
        // this connection.
        extras.putInt ("CONN_ID", ConnectionID);

        return extras;
    }

    /**
     * Returns false while the deployment key has not expired. For example, with expiration 1000
     * and current time 1000 it returns false, and at 1001 it returns true.
     */
    protected static
    boolean refreshTokenIfNeeded ()
    {

        long currentTime = System.currentTimeMillis ();

        long deploymentExpiration = AutomatedCollection.getDeploymentKeyExpirationMillis (SdkState.getContext ());
        if (currentTime <= deploymentExpiration)
        {
            return false;
        }

        // Once expired, validation is started without waiting for its result, and true is
        // returned. The runnables then abandon their test for this run.
        TURegistration.isTokenValidNonBlocking (SdkState.getApplication (),
                                                 SdkState.getDeploymentToken (),
                                                 SdkState.isServiceIntegrationRunning (),
                                                 false,
                                                 true);
        return true;
    }


    /*
        Inserts the results of a QoS test, either through an async task or directly on the calling thread.
     */

    protected synchronized static
    boolean insertQoSData (ConnectionTestResult qosCont,
                           boolean inPassiveMode,
                           boolean fromMainThread)
    {
        // Holds both the class monitor, from the synchronized modifier, and the shared lock. It
        // therefore excludes insertConnectionData, which only takes the lock, as well as the other
        // class-synchronized inserts.
        synchronized (lock)
        {

            // Each metric starts at the QoS test-not-performed code. In passive mode they all stay
            // there, and the container is still read for byte counts, servers and times further
            // down.
            double UploadThroughput = TTQoSSDK.getDefaultTestNotPerformedCode ();
            double DownloadThroughput = TTQoSSDK.getDefaultTestNotPerformedCode ();


            double AvgJitter = TTQoSSDK.getDefaultTestNotPerformedCode ();
            double MaxJitter = TTQoSSDK.getDefaultTestNotPerformedCode ();
            double MinJitter = TTQoSSDK.getDefaultTestNotPerformedCode ();

            double AvgLat = TTQoSSDK.getDefaultTestNotPerformedCode ();
            double MaxLat = TTQoSSDK.getDefaultTestNotPerformedCode ();
            double MinLat = TTQoSSDK.getDefaultTestNotPerformedCode ();

            long PackSent = TTQoSSDK.getDefaultTestNotPerformedCode ();

            long PackLost = TTQoSSDK.getDefaultTestNotPerformedCode ();

            double PackLostPercent = TTQoSSDK.getDefaultTestNotPerformedCode ();

            long PackDiscarded = TTQoSSDK.getDefaultTestNotPerformedCode ();
            double PackDiscardedPercent = TTQoSSDK.getDefaultTestNotPerformedCode ();


            // Only an active test copies results out of the container. Throughput is taken only
            // when a throughput test occurred; otherwise both throughput values keep the
            // not-performed code while latency, jitter and packet figures are still copied.
            if (!inPassiveMode)
            {
                if (!qosCont.isThroughputTestOccurred ())
                {
                    DownloadThroughput = TTQoSSDK.getDefaultTestNotPerformedCode ();
                    UploadThroughput = TTQoSSDK.getDefaultTestNotPerformedCode ();
                }
                else
                {
                    UploadThroughput = qosCont.getUploadThroughput();
                    DownloadThroughput = qosCont.getDownloadThroughput();
                }
                AvgJitter = qosCont.getAvgJitter();
                MaxJitter = qosCont.getMaxJitter();
                MinJitter = qosCont.getMinJitter();

                AvgLat = qosCont.getAvgLatency();
                MaxLat = qosCont.getMaxLatency();
                MinLat = qosCont.getMinLatency();

                PackSent = qosCont.getPacketsSent();
                PackLost = qosCont.getPacketsLost();
                PackLostPercent = qosCont.getPacketsLostPercent();

                PackDiscarded = qosCont.getPacketsDiscarded();
                PackDiscardedPercent = qosCont.getDiscardPercent();
            }

            // Link speed has three outcomes: not-performed without the Wi-Fi state permission,
            // not-performed when not on Wi-Fi or no WifiManager is available, or the WifiInfo link
            // speed. In the last case Android's unknown value of -1 is replaced by the SDK error
            // code.
            int LinkSpeed;
            if (TUUtilityFunctions.advancedCheckforPermission (SdkState.getContext (), "android.permission.ACCESS_WIFI_STATE"))
            {
                if (TUConnectionInformation.isOnWifi (SdkState.getContext ()) && SdkState.getWifiManager () != null)
                {
                    WifiInfo wifiInfo = SdkState.getWifiManager ().getConnectionInfo ();

                    LinkSpeed = wifiInfo.getLinkSpeed ();
                    if (LinkSpeed == -1)
                    {
                        LinkSpeed = TUException.getDefaultErrorCode ();
                    }
                }
                else
                {
                    LinkSpeed = TUException.getDefaultTestNotPerformedCode ();
                }
            }
            else
            {
                LinkSpeed = TUException.getDefaultTestNotPerformedCode ();
            }

            try
            {
                // Latency and jitter arrays are ordered max, min, average. The packet arrays are
                // sent, lost, percent and sent, discarded, percent, with the long counts widened
                // to double. For example, 100 sent, 2 lost and 2.0 percent give {100.0, 2.0, 2.0}
                // before conversion to a string.
                double[] LatArray = {MaxLat, MinLat, AvgLat};
                String LArray = TUUtilityFunctions.convertArrayToString (LatArray);

                double[] JitterArray = {MaxJitter, MinJitter, AvgJitter};
                String JArray = TUUtilityFunctions.convertArrayToString (JitterArray);

                double[] PacketLostArray = {PackSent, PackLost, PackLostPercent};
                String PLostArray = TUUtilityFunctions.convertArrayToString (PacketLostArray);

                double[] PacketDiscardedArray = {PackSent, PackDiscarded, PackDiscardedPercent};
                String PDiscardArray = TUUtilityFunctions.convertArrayToString (PacketDiscardedArray);


                String LocArray = LocationTracker.toLocationString ();
                String velocity = TUGooglePlayLocationServices.getFormatedLastKnownSpeedDirectionInfo ();

                // Device state at the moment of recording. Bundle getters return 0 for absent
                // keys, so missing memory, battery or disk entries store 0. A null bundle throws
                // and sends the method to the catch.
                Bundle memory    = DeviceMetrics.getMemoryInfo (SdkState.getContext ());
                Bundle batteryInfo  = BatteryMonitor.getBatteryBundle ();
                Bundle devStorage = DeviceMetrics.getDiskInfo (SdkState.getContext ());

                long free_memory        = memory.getLong ("MEMORY_FREE");
                double devCPU           = SdkState.getAverageDeviceCPU ();
                double battLvl          = batteryInfo.getDouble ("BATTERY_LEVEL");
                long longBattState      = batteryInfo.getLong ("BATTERY_STATE");
                // The battery state arrives as a long in the bundle and is narrowed to int for its
                // column.
                int battState           = (int) longBattState;
                long devFreeStorage     = devStorage.getLong ("DISK_FREE");

                long txpack      = qosCont.getTxPackets ();
                long rxpack      = qosCont.getRxPackets ();
                long currentTX          = qosCont.getTxBytes ();
                long currentRX          = qosCont.getRxBytes ();

                // reset the baseline when the counters went backwards so the deltas below do not become negative
                if (currentTX < SdkState.getInitialTxBytes ())
                {
                    SdkState.setInitialTxBytes (currentTX);
                }

                if (currentRX < SdkState.getInitialRxBytes ())
                {
                    SdkState.setInitialRxBytes (currentRX);
                }

                // The deltas measure traffic since the baseline that insertQoSRecord last stored.
                // With a baseline of 5000 and currentTX 8000 the delta is 3000. If the counter
                // dropped to 200, the baseline is first lowered to 200 and the delta becomes 0.
                long deltaTxBytes = currentTX - SdkState.getInitialTxBytes ();
                long deltaRxBytes = currentRX - SdkState.getInitialRxBytes ();

                // RSSI and the LTE metrics combine the last signal strength seen by
                // TUPhoneStateListener with the current LTE signal. The five LTE getters each
                // receive both sources.
                SignalStrength lastKnownSignalStrength = TUPhoneStateListener.getSignalStrength ();
                int RSSI = TUConnectionInformation.getDeviceRssi (SdkState.getContext ());

                CellSignalStrengthLte lteSignal = TUConnectionInformation.getLTESignal (SdkState.getContext ());
                int rsrp = TUConnectionInformation.getLTERSRP (lastKnownSignalStrength, lteSignal);
                int rsrq = TUConnectionInformation.getLTERSRQ (lastKnownSignalStrength, lteSignal);
                int rssnr = TUConnectionInformation.getLTERSSNR (lastKnownSignalStrength, lteSignal);
                int cqi = TUConnectionInformation.getLTECQI (lastKnownSignalStrength, lteSignal);
                int ta = TUConnectionInformation.getLTETA (lastKnownSignalStrength, lteSignal);

                long DL_TPSize      = qosCont.getDownloadTestSize();
                long UL_TPSize      = qosCont.getUploadTestSize();
                int trigger          = qosCont.getTestTrigger();
                int connId  = qosCont.getConnId();
                String dltpServer   = qosCont.getDownloadServer();
                String ultpServer   = qosCont.getUploadServer();
                String srServer     = qosCont.getResponseServer();//SR=ServerResponse server

                long systemUptime = TUDeviceInfo.getTotalTimeSinceLastBootMillis ();

                // With fromMainThread, every value goes into a QoSData bundle and the database
                // work moves to the serial executor. Otherwise the record is written on the
                // current thread through insertQoSRecord.
                if(fromMainThread)
                {
                    Bundle extras = new Bundle ();
                    extras.putString ("Function", "QoSData");

                    extras.putInt ("CID", connId);

                    extras.putLong ("Q0", qosCont.getStartTime ());
                    extras.putDouble ("Q1", UploadThroughput);
                    extras.putDouble ("Q2", DownloadThroughput);
                    extras.putString ("Q3", LArray);
                    extras.putInt ("Q4", LinkSpeed);
                    extras.putInt ("Q5", RSSI);
                    extras.putString ("Q6", LocArray);
                    extras.putString ("T1", JArray);
                    extras.putString ("T2", PDiscardArray);
                    extras.putLong ("T3", currentTX);
                    extras.putLong ("T4", txpack);
                    extras.putLong ("T5", currentRX);
                    extras.putLong ("T6", rxpack);
                    extras.putString ("T10", PLostArray);

                    // On this path CD is the test end time. The direct path instead passes the
                    // current time, rounded to seconds, as currentTime.
                    extras.putLong ("CD", qosCont.getEndTime ());

                    extras.putString ("TQ11", velocity);
                    extras.putLong ("TQ13", free_memory);
                    extras.putDouble ("TQ14", devCPU);
                    extras.putDouble ("TQ15", battLvl);
                    extras.putInt ("TQ16", battState);
                    extras.putLong ("TQ17", devFreeStorage);
                    extras.putLong ("TQ18", deltaTxBytes);
                    extras.putLong ("TQ19", deltaRxBytes);
                    extras.putInt ("TQ20", rsrp);
                    extras.putInt ("TQ21", rsrq);
                    extras.putInt ("TQ22", rssnr);
                    extras.putInt ("TQ23", cqi);
                    extras.putInt ("TQ24", ta);
                    extras.putLong ("TQ25", DL_TPSize);
                    extras.putLong ("TQ26", UL_TPSize);
                    extras.putInt ("TQ27", trigger);
                    extras.putString ("TQ29", dltpServer);
                    extras.putString ("TQ30", ultpServer);
                    extras.putString ("TQ31", srServer);

                    // These four extras use key names supplied by TTQoSSDK. They carry the same
                    // start time, end time, throughput flag and pass flag that the direct path
                    // broadcasts after inserting.
                    extras.putLong (TTQoSSDK.getQoSTestExtraStartTime (), qosCont.getStartTime ());
                    extras.putLong (TTQoSSDK.getQosTestExtraEndTime (), qosCont.getEndTime ());
                    extras.putBoolean (TTQoSSDK.getQosTestExtraHasThroughput (), qosCont.isThroughputTestOccurred ());
                    extras.putBoolean (TTQoSSDK.getQoSTestExtraPassed (), qosCont.isPassed ());

                    extras.putLong ("TQ28", systemUptime);
                    extras.putBoolean ("IN_PASSIVE_MODE", inPassiveMode);

                    DatabaseInsertTask insertDBInfo = new DatabaseInsertTask ("QoS results in");
                    TUUtilityFunctions.executeConcurrentAsyncSerial (insertDBInfo, extras);
                }
                else
                {
                    // The Bundle from insertQoSRecord is not checked. True is returned and the
                    // broadcast is sent even when the record is dropped by the filters or the
                    // insert fails.
                    long currentTime = TUUtilityFunctions.getCurrentTimeSecondsRounded (System.currentTimeMillis ());
                    insertQoSRecord (connId, qosCont.getStartTime (), UploadThroughput, DownloadThroughput, LArray, LinkSpeed,
                            RSSI, LocArray, JArray, PDiscardArray, currentTX, txpack, currentRX, rxpack, PLostArray, currentTime,
                            velocity, free_memory, devCPU, battLvl, battState, devFreeStorage, deltaTxBytes, deltaRxBytes,
                            rsrp, rsrq, rssnr, cqi, ta, DL_TPSize, UL_TPSize, trigger, systemUptime,
                            dltpServer, ultpServer, srServer, inPassiveMode);

                    long startTime = qosCont.getStartTime ();
                    long endTime = qosCont.getEndTime ();
                    boolean throughputTestOccurred = qosCont.isThroughputTestOccurred ();
                    boolean testPassed = qosCont.isPassed ();
                    // The broadcast follows the insert, so its receivers see the outcome only
                    // after the write attempt has finished.
                    DatabaseInsertTask.broadcastQoSData (startTime, endTime, throughputTestOccurred, testPassed);
                }
                return true;
            }
            catch (Exception e)
            {
                // Any exception while gathering values or submitting the task lands here, and the
                // method returns false.
                String error = "Could not insert Device DB items";
                ErrorLimitLogger.logErrorWithThrowable (TAG, error, e);
            }

            return false;
        }
    }








/*
        @brief Inserts the Results from a QoS test into the DB.
 */
    protected synchronized static
    Bundle insertQoSRecord (int Conn_ID,
                            long date,
                          double UploadThroughput,
                          double DownloadThroughput,
                          String LArray,
                          int LinkSpeed,
                          int RSSI,
                          String LocArray,
                          String JArray,
                          String PDiscardArray,
                          long txbytes,
                          long txpack,
                          long rxbytes,
                          long rxpack,
                          String PLostArray,
                          long currentTime,
                          String velocity,
                          long devFreeMem,
                          double devCPU,
                          double battLvl,
                          int battState,
                          long devFreeStorage,
                          long deltaTxBytes,
                          long deltaRxBytes,
                          int rsrp,
                          int rsrq,
                          int rssnr,
                          int cqi,
                          int ta,
                          long DLTPSize,
                          long ULTPSize,
                          int QoSTrigger,
                          long sysUptime,
                          String dltpServer,
                          String ultpServer,
                          String srServer,
                          boolean inPassiveMode)
    {
        // Writes one QoS row after three gates: the AutomatedCollection sanity filter on date and
        // trigger, resolution of the connection id, and a check that the id is not -1. A dropped
        // record returns Success false with a message naming the trigger and does not touch the
        // byte baselines.
        Bundle extras = new Bundle ();
        if (!AutomatedCollection.shouldRunQos (date, QoSTrigger))
        {
            String MSG = "QOS DROPPED - Failed to pass sanity filter - Trigger: " + QoSTrigger;
            ErrorLimitLogger.logDebug (TAG, MSG);
            extras.putBoolean ("Success", false);
            extras.putString ("MESSAGE", MSG);
            return extras;
        }

        // For every trigger except ConnectionEnd, the id is resolved twice, the second lookup
        // taking the first one's result. A ConnectionEnd trigger keeps the supplied id as is. For
        // example, a ConnectionChange trigger with id 7 calls findQosConnection(date, 7,
        // inPassiveMode), then findQosConnection(date, result, false).
        if(QoSTrigger != TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionEnd.getValue ())
        {
            Conn_ID = AutomatedCollection.findQosConnection (date, Conn_ID, inPassiveMode);
            if (QoSTrigger != TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange.getValue ())
            {
                Conn_ID = AutomatedCollection.findQosConnection (date, Conn_ID, inPassiveMode);
            }
            else
            {
                // For a connection-change trigger the last lookup passes false instead of inPassiveMode.
                Conn_ID = AutomatedCollection.findQosConnection (date, Conn_ID, false);
            }
        }

        // This check also applies to the id supplied with a ConnectionEnd trigger, which skipped
        // the lookups above.
        if (Conn_ID == -1)
        {
            String MSG = "QOS DROPPED - FAILED to validate connection ID - Trigger: " + QoSTrigger;
            ErrorLimitLogger.logDebug (TAG, MSG);
            extras.putBoolean ("Success", false);
            extras.putString ("MESSAGE", MSG);
            return extras;
        }

        // An OnStop trigger closes the open connection at the test's date before the QoS row is
        // written.
        if (QoSTrigger == TNAT_SDK_TEST_TRIGGER_ENUM.OnStop.getValue ())
        {
            DbUtilityFunctions.endOpenConnection (date);
        }
        // The baselines move to this record's totals before the insert is attempted, so they
        // advance even if the insert below fails. The next insertQoSData computes its deltas from
        // these values.
        SdkState.setInitialTxBytes (txbytes);
        SdkState.setInitialRxBytes (rxbytes);

        String MSG = "";
        boolean success = false;
        try
        {
            // Argument order must match QosTable.buildQosValues. The passive flag is not passed on
            // and only influenced the connection lookup above.
            ContentValues qosVals = QosTable.buildQosValues (Conn_ID, date, UploadThroughput, DownloadThroughput, LArray, LinkSpeed, RSSI,
                                                             LocArray, JArray, PDiscardArray, txbytes, txpack, rxbytes, rxpack, PLostArray, currentTime,
                                                             velocity, devFreeMem, devCPU, battLvl, battState, devFreeStorage, deltaTxBytes,
                                                             deltaRxBytes, rsrp, rsrq, rssnr, cqi, ta, DLTPSize, ULTPSize, QoSTrigger, sysUptime,
                                                             dltpServer, ultpServer, srServer);
            TNAT_DB_Helper.insertRow (qosVals, QosTable.TABLE_NAME, "TNAT_DBTABLE_QoS");

            MSG = "SUCCESS";
            success = true;
        }
        catch (Exception e)
        {
            String error = "Could not insert QoS items into DB";
            ErrorLimitLogger.logErrorWithThrowable (TAG, error, e);
            MSG = "FAILED";
        }

        extras.putBoolean ("Success", success);
        extras.putString ("MESSAGE", MSG);

        return extras;
    }



    protected synchronized static
    Bundle insertWifiScanData (Bundle extras, String locInfo, long unixTimeStamp)
    {
        // Reads the scan list from the ScanResults entry of extras. A null or empty list returns
        // only a MESSAGE with no Success key, and Bundle.getBoolean reads an absent key as false.
        // The exception path sets Success false but no MESSAGE.
        Bundle returnMessage = new Bundle ();
        try
        {
            InsertDataHelper insertInto = new InsertDataHelper ();//Create the class to insert the data;

            ArrayList<ScanResult> scanResults = extras.getParcelableArrayList ("ScanResults");

            if(scanResults == null
                    || scanResults.size () == 0)
            {
                String EmptyStringMsg = "No Access Points Detected";
                returnMessage.putString ("MESSAGE", EmptyStringMsg);
                return returnMessage;
            }

            // At most ten access points are written per scan, and all of them share the same
            // timestamp and location string.
            boolean inputWifi = insertInto.insertWifiVisibility (scanResults, unixTimeStamp, locInfo);
            String MSG;
            if(inputWifi)
            {
                returnMessage.putBoolean ("Success", true);
                MSG = "Wifi Data Inserted";
                returnMessage.putString ("MESSAGE", MSG);
            }
            else
            {
                MSG = "Could not input wifi data into DB";
                returnMessage.putBoolean ("Success", false);
                returnMessage.putString ("MESSAGE", MSG);
            }

            return returnMessage;
        }
        catch (Exception e)
        {
            String error = "Error sending data to Asyc for Wifi insertion.";
            ErrorLimitLogger.logErrorWithThrowable (TAG, error, e);
            returnMessage.putBoolean ("Success", false);
            return returnMessage;
        }

    }





    /*
    This method is used to insert Application Data Usage records using the processed list.
    For each object entry corresponding row id in table is retrieved and checked.
    Corresponding row is updated if exists else new one is created.
     */
    protected synchronized static
    Bundle insertAppDataUsage (long timestamp, int cID, boolean inPassive)
    {
        // Resolves the connection id first. If the lookup returns -1 the insert is dropped with a
        // warning, and the message then shows -1 because cID has already been replaced.
        Bundle extras = new Bundle ();
        cID = AutomatedCollection.findQosConnection (timestamp, cID, inPassive);

        if (cID == -1)
        {
            String MSG = "ADU insert DROPPED for connection ID: " + cID;
            ErrorLimitLogger.logWarning (TAG, MSG);
            extras.putBoolean ("Success", false);
            extras.putString ("MESSAGE", MSG);
            return extras;
        }

        // The processed usage list is fetched outside the try, so an exception from it propagates
        // to the caller. The config decides whether system apps are included and how many
        // applications are tracked.
        List<Object> appDataList = TUApplicationDataUsage.getProcessedApplicationDataUsageList (SdkState.getContext (),
                SdkState.getConfig ().includeSystemApps,
                SdkState.getConfig ().systemAppsToInclude,
                SdkState.getConfig ().numberOfApplicationsToTrack);

        String MSG = "";
        boolean success = false;

        try
        {
            ContentValues appDataVals;
            // Maps package names to existing row ids for this connection, and getInt yields -1 for
            // a package with no row. The map is not refreshed after an insert, so a package listed
            // twice with no row is inserted twice.
            Bundle bundle = AppDataUsageTable.getPackageRowIds (cID);
            for (Object tObject : appDataList)
            {
                // Entries are cast to TUApplicationObject. A failure on any entry jumps to the
                // catch, and rows written for earlier entries stay in the table.
                TUApplicationObject tempObject = (TUApplicationObject) tObject;
                appDataVals = AppDataUsageTable.buildValues (timestamp,
                                                              cID,
                                                              tempObject.getName (),
                                                              tempObject.getPackageName (),
                                                              tempObject.getUploadBytesDelta (),
                                                              tempObject.getDownloadBytesDelta (),
                                                              tempObject.getTotalTxBytes (),
                                                              tempObject.getTotalRxBytes (),
                                                              tempObject.getDeltaAppUptime (),
                                                              tempObject.getTotalAppUptime (),
                                                              tempObject.getFirstInstallTime (),
                                                              tempObject.getLastUpdateTime ());
                int rowID = bundle.getInt (tempObject.getPackageName (), -1);
                if (rowID == -1)
                {
                    TNAT_DB_Helper.insertRow (appDataVals, AppDataUsageTable.tableName, "TNAT_DBTABLE_AppDataUsage");
                }
                else
                {
                    // An existing row for the same connection and package is overwritten with the
                    // new totals and deltas instead of adding another row.
                    AppDataUsageTable.updateRecord (appDataVals, rowID);
                }
            }
            MSG = "SUCCESS";
            success = true;
        }
        catch (Exception e)
        {
            String error = "Could not insert Application Data Usage items into DB";
            ErrorLimitLogger.logErrorWithThrowable (TAG, error, e);
            MSG = "FAILED";
        }

        extras.putBoolean ("Success", success);
        extras.putString ("MESSAGE", MSG);
        return extras;
    }

    public static synchronized
    boolean insertAppUsageData (int connection, boolean fromMainThread, boolean inPassive)
    {

        // The timestamp is taken once, in rounded seconds. It is used as CD on the async path and
        // passed to insertAppDataUsage on the direct path.
        long timeStamp = TUUtilityFunctions.getCurrentTimeSecondsRounded (System.currentTimeMillis ());
        if (fromMainThread)
        {

            ErrorLimitLogger.logInfo (TAG, "Inserting Application Usage Data");

            Bundle extras = new Bundle ();
            extras.putString ("Function", "ApplicationDataUsage");

            extras.putLong ("CD", timeStamp);
            extras.putInt ("CID", connection);
            extras.putBoolean ("IN_PASSIVE_MODE", inPassive);

            try
            {
                DatabaseInsertTask insertDBInfo = new DatabaseInsertTask ("Application Data Usage");
                // Only submission failures return false. On the direct path below, the result
                // Bundle from insertAppDataUsage is not checked and true is returned.
                TUUtilityFunctions.executeConcurrentAsyncSerial (insertDBInfo, extras);
            }
            catch (Exception e)
            {
                String error = "Could not insert application data usage items due to : ";
                ErrorLimitLogger.logErrorWithThrowable (TAG, error, e);
                return false;
            }
        }
        else
        {
            insertAppDataUsage (timeStamp, connection, inPassive);
        }
        return true;
    }

    /*---------------------------------------------------
            - Queue up a QoS test
        ---------------------------------------------------*/

    /**
     * This method determines which type of test to queue up.
     *
     * @param PerformTPTest When true this test will perform a throughput test
     * @param Trigger       The trigger that caused the QoS test to be initiated
     * @return True if the test was able to be queue'd up without error, false otherwise
     */
    protected synchronized
    boolean queueQoSTest (boolean PerformTPTest, int Trigger)
    {
        // When the network filter rejects the requested test type, a QoS and ADU entry is recorded
        // for the current connection at the current time, and false is returned without queuing
        // anything. For example, a throughput request rejected under ThroughputTAG calls
        // insertQosAndAdu and returns false.
        try
        {
            if (PerformTPTest)
            {
                if(!TNAT_SDK_NetworkFilter.shouldRunTest (SdkState.getContext (), TNAT_SDK_NetworkFilter.NetworkTestTypeTag.ThroughputTAG))
                {
                    int connid = AutomatedCollection.getCurrentConnectionId ();
                    AutomatedCollection.insertQosAndAdu (System.currentTimeMillis (),
                            false,
                            true,
                            TNAT_SDK_TEST_TRIGGER_ENUM.getTriggerFromInt (Trigger),
                            false,
                            connid);
                    return false;
                }
            }
            else
            {
                if(!TNAT_SDK_NetworkFilter.shouldRunTest (SdkState.getContext (), TNAT_SDK_NetworkFilter.NetworkTestTypeTag.ResponseTAG))
                {
                    int connid = AutomatedCollection.getCurrentConnectionId ();
                    AutomatedCollection.insertQosAndAdu (System.currentTimeMillis (),
                            false,
                            true,
                            TNAT_SDK_TEST_TRIGGER_ENUM.getTriggerFromInt (Trigger),
                            false,
                            connid);
                    return false;
                }
            }

            // Reached only when the filter allowed the test. The runnable is enqueued under a name
            // matching its test type, and the test itself runs later when the queue executes it.
            if (PerformTPTest)
            {
                ErrorLimitLogger.logInfo (TAG, "Adding to Queue: Throughput test at time: " + System.currentTimeMillis ());
                NetworkQueueHelper.enqueueOperation (new ThroughputRunnable (Trigger), "THROUGHPUT_TEST");
            }
            else
            {
                ErrorLimitLogger.logInfo (TAG, "Adding to Queue: Server Response test at time: " + System.currentTimeMillis ());
                NetworkQueueHelper.enqueueOperation (new ServerResponseRunnable (Trigger), "SERVER_RESPONSE_TEST");
            }

            return true;
        }
        catch (Exception e)
        {
            String error = "Error occurred while doing QoS with. Had_TP?: " + String.valueOf (PerformTPTest);
            ErrorLimitLogger.logErrorWithThrowable (TAG, error, e);
            // Any exception from the filter, the skip record or enqueuing is logged with the
            // throughput flag and reported as false.
            return false;
        }
    }
    /*---------------------------------------------------
            - Insert Wifi Visibility
        ---------------------------------------------------*/

    /**
     * This method inserts up to 10 ScanResults of a List into the Database
     *
     * @param scanResults  List of ScanResults
     * @param timeStamp    The received time of the scan
     * @param locationInfo The location at the time of the scan
     * @return True if inserted, false otherwise
     */
    protected
    boolean insertWifiVisibility (List<ScanResult> scanResults, long timeStamp, String locationInfo)
    {
        try
        {
            // sizeLimit becomes the smaller of 10 and the list size. For example, 25 results write
            // the first 10 in list order and 3 results write all 3. An empty list writes nothing
            // and still returns true.
            int sizeLimit = 10;
            int itemsInList = scanResults.size ();
            if (itemsInList < sizeLimit)
            {
                sizeLimit = itemsInList;
            }

            for (int i = 0; i < sizeLimit; i++)
            {
                ScanResult result = scanResults.get (i);
                ContentValues WifiDBContent = WifiVisibilityTable.buildWifiValues (timeStamp, result.BSSID, result.SSID,
                                                                                    result.level, result.frequency, locationInfo,
                                                                                    result.capabilities);

                // Each access point is inserted as a separate row. A failure part way leaves the
                // earlier rows in the table and returns false.
                TNAT_DB_Helper.insertRow (WifiDBContent, WifiVisibilityTable.TABLE_NAME, "TNAT_DBTABLE_WifiVisibility");
            }

            return true;
        }
        catch (Exception e)
        {
            String error = "Could not insert Wifi items into DB";
            ErrorLimitLogger.logErrorWithThrowable (TAG, error, e);
            return false;
        }
    }

    /**
     * Queued by queueQoSTest to run a server response test for the trigger given at construction.
     */
    public static class
    ServerResponseRunnable implements Runnable
    {
        int trigger = -1;

        ServerResponseRunnable (int trigger)
        {
            this.trigger = trigger;
        }

        @Override
        public void run ()
        {
            try
            {
                // An expired deployment key ends this run after starting token validation. No skip
                // record is written in that case.
                if (refreshTokenIfNeeded ())
                {
                    return;
                }

                // The test is tied to the highest row id in the connection table, not to
                // AutomatedCollection's current connection id as in ThroughputRunnable. A result
                // of 0 is replaced by 1.
                int lastKnownConnectionFromDB = DatabaseUtils.getMaxRowId (SdkState.getDatabase (), DatabaseTables.connectionTable);
                if (lastKnownConnectionFromDB == 0)
                {
                    lastKnownConnectionFromDB = 1;
                }

                // When packet tests are not allowed, a QoS and ADU entry is recorded for the
                // current connection and the test is not started.
                if (!MobileQoSChecks.isPacketTestAllowed (SdkState.getContext ()))
                {
                    int connid = AutomatedCollection.getCurrentConnectionId ();
                    AutomatedCollection.insertQosAndAdu (System.currentTimeMillis (),
                            false,
                            true,
                            TNAT_SDK_TEST_TRIGGER_ENUM.getTriggerFromInt (trigger),
                            false,
                            connid);
                    return;
                }

                // Server preferences are refreshed right before the test, so it uses the latest
                // server selection.
                TNAT_SDK_NetworkFilter.updateServerPreferences ();

                TTQoSSDK.startServerResponseTestBlocking (lastKnownConnectionFromDB, trigger);
            }
            catch (TUException e)
            {
                e.printStackTrace ();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace ();
                ErrorLimitLogger.logErrorWithThrowable (TAG, " server Response Runnable error ", e);
            }
        }
    }

    /**
     * Queued by queueQoSTest to run the combined throughput and server response test for its
     * trigger.
     */
    public static class
    ThroughputRunnable implements Runnable
    {
        int trigger = -1;

        ThroughputRunnable (int trigger)
        {
            this.trigger = trigger;
        }

        @Override
        public void run ()
        {
            // This check runs outside the try below, as does the test size lookup, so exceptions
            // from either are not caught here.
            if (refreshTokenIfNeeded ())
            {
                return;
            }

            // The configured throughput size is turned into its number value and mapped to a
            // TTQoSTestSize. The allowance check and the test use the same size.
            TTQoSTestSize.TestSize testSize = TTQoSTestSize.TestSize.getTestSizeFromInt (TNAT_SDK_QOS_Configuration.getThroughputTestSize ()
                                                                                                                    .getNumberValue ());

            try
            {
                // The current connection id is read once and used both for the skip record and for
                // the test itself.
                int connid = AutomatedCollection.getCurrentConnectionId ();
                if (!MobileQoSChecks.isThroughputTestAllowed (SdkState.getContext (), testSize))
                {
                    AutomatedCollection.insertQosAndAdu (System.currentTimeMillis (),
                            false,
                            true,
                            TNAT_SDK_TEST_TRIGGER_ENUM.getTriggerFromInt (trigger),
                            false,
                            connid);
                    return;
                }

                TNAT_SDK_NetworkFilter.updateServerPreferences ();

                // Starts the combined active throughput and server response test for the
                // connection and trigger, after the allowance check passed.
                TTQoSSDK.startActiveThroughputandServerResponseTest (testSize, connid, trigger);
            }
            catch (TUException e)
            {
                e.printStackTrace ();
            }
            catch (InterruptedException e)
            {
                // Unlike ServerResponseRunnable, an InterruptedException is logged without
                // printing the stack trace, and a TUException is only printed.
                ErrorLimitLogger.logErrorWithThrowable (TAG, " throughput test error ", e);
            }
        }
    }

}
