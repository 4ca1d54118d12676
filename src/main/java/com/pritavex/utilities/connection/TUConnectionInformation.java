/*
 * Static helpers that read the device's current network state through Android's
 * ConnectivityManager, TelephonyManager and WifiManager and turn it into plain values: connection
 * type and technology, operator names, MCC/MNC pairs, cell identifiers, radio channel numbers,
 * Wi-Fi identifiers and frequency, and signal figures. Values that cannot be read come back as
 * TUException's default error code or its test-not-performed code rather than as exceptions, so
 * most getters wrap platform calls in fallbacks or catch blocks. Cell readings prefer the
 * registered entry from getAllCellInfo and fall back to the older CellLocation or SignalStrength
 * APIs, while LTE figures are pulled by parsing the toString output of those objects into a
 * key-to-integer map. The public IP address lives in static state: updatePublicIpAddress stores
 * the context and either queues a retrieval on NetworkQueueHelper or resets the address, and
 * broadcastPublicIpAddress uses that stored context to announce the outcome locally.
 */
package com.pritavex.utilities.connection;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUUtilityFunctions;
import com.pritavex.utilities.dsc.TUUpdaterFactory;
import com.pritavex.utilities.TUBroadcastConstants;
import com.pritavex.utilities.TUPhoneStateListener;
import com.pritavex.utilities.networkcontrol.NetworkQueueHelper;

import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance state; every member is static, so the IP address, the check flag and the
 * broadcast context are shared by all callers in the process. The context stays null until
 * updatePublicIpAddress stores one, and until then broadcastPublicIpAddress sends nothing.
 */
@SuppressWarnings("deprecation")
public class TUConnectionInformation
{
    // The public IP address
    private static String publicIpAddress = "0.0.0.0";

    // Forces a public IP address check
    private static boolean checkIP = false;

    // Context used for broadcasts
    private static Context context = null;

    protected static void setPublicIpAddress(String publicIpAddress)
    {
        TUConnectionInformation.publicIpAddress = publicIpAddress;
    }

    /**
     * Gets the public ip address.
     * 
     * @return The public IP address.
     */
    public static String getPublicIpAddress()
    {
        return publicIpAddress;
    }

    /**
     * Maps TelephonyManager's current network type onto TUConnectionTechnology, one case per
     * constant; any type without a case comes back as UNKNOWN.
     */
    public static TUConnectionTechnology getMobileTechnology(Context context)
    {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        switch (telephonyManager.getNetworkType())
        {
        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            return TUConnectionTechnology.UNKNOWN;
        case TelephonyManager.NETWORK_TYPE_GPRS:
            return TUConnectionTechnology.GPRS;
        case TelephonyManager.NETWORK_TYPE_EDGE:
            return TUConnectionTechnology.EDGE;
        case TelephonyManager.NETWORK_TYPE_UMTS:
            return TUConnectionTechnology.UMTS;
        case TelephonyManager.NETWORK_TYPE_CDMA:
            return TUConnectionTechnology.CDMA;
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
            return TUConnectionTechnology.EVDO0;
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
            return TUConnectionTechnology.EVDOA;
        case TelephonyManager.NETWORK_TYPE_1xRTT:
            return TUConnectionTechnology.XRTT;
        case TelephonyManager.NETWORK_TYPE_HSDPA:
            return TUConnectionTechnology.HSDPA;
        case TelephonyManager.NETWORK_TYPE_HSUPA:
            return TUConnectionTechnology.HSUPA;
        case TelephonyManager.NETWORK_TYPE_HSPA:
            return TUConnectionTechnology.HSPA;
        case TelephonyManager.NETWORK_TYPE_IDEN:
            return TUConnectionTechnology.IDEN;
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
            return TUConnectionTechnology.EVDOB;
        case TelephonyManager.NETWORK_TYPE_LTE:
            return TUConnectionTechnology.LTE;
        case TelephonyManager.NETWORK_TYPE_EHRPD:
            return TUConnectionTechnology.EHRPD;
        case TelephonyManager.NETWORK_TYPE_HSPAP:
            return TUConnectionTechnology.HSPAP;
        // API 25 checks
        default:
            // The GSM, TD-SCDMA and IWLAN constants are only matched on API level 25 and above,
            // reading the network type a second time, so on older devices those values also fall
            // through to UNKNOWN.
            if (android.os.Build.VERSION.SDK_INT >= 25)
            {
                switch (telephonyManager.getNetworkType())
                {
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return TUConnectionTechnology.GSM;
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return TUConnectionTechnology.TD_SCDMA;
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return TUConnectionTechnology.IWLAN;
                }
            }
            return TUConnectionTechnology.UNKNOWN;
        }
    }

    /**
     * Returns the active network's subtype, a TelephonyManager network-type integer, only when the
     * active connection is mobile; on Wi-Fi, when offline or on any other network type it returns
     * the default error code.
     */
    public static int getCellularConnectionType(Context thisContext)
    {
        int cellularType = TUException.getDefaultErrorCode();
        boolean isOnWifi = isOnWifi(thisContext);
        if (!isOnWifi && isOnMobile(thisContext))
        {
            // Not on wifi but on mobile, so the active network is the cellular one
            ConnectivityManager connManager = (ConnectivityManager) thisContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mMobile = connManager.getActiveNetworkInfo();
            cellularType = mMobile.getSubtype();
        }

        return cellularType;
    }

    /**
     * Returns the registered network's operator name; unlike getSIMServiceProvider it applies no
     * SIM-state check.
     */
    public static String getCurrentServiceProvider(Context context)
    {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkOperatorName();
    }

    public static String getSIMServiceProvider(Context context)
    {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only a SIM in the ready state yields a name; an absent, locked or otherwise not-ready
        // SIM gives an empty string.
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)
        {
            return telephonyManager.getSimOperatorName();
        }
        else
        {
            return "";
        }
    }

    /**
     * Gets the current mobile country and network codes
     * 
     * @param context
     */
    public static int[] getCurrentMCCandMNC(Context context)
    {
        // Slot 0 holds the MCC and slot 1 the MNC; both start as the error code, so each early
        // return or failure hands back a pair that still holds it.
        int[] mccmnc = new int[]
        { TUException.getDefaultErrorCode(), TUException.getDefaultErrorCode() };
        try
        {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = telephonyManager.getNetworkOperator();
            // On CDMA phones the MCC stays at the error code and slot 1 carries the CDMA system ID
            // from the cell location in place of an MNC; a null cell location throws here and is
            // caught below.
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA)
            {
                CdmaCellLocation cellLoc = (CdmaCellLocation) telephonyManager.getCellLocation();
                mccmnc[1] = cellLoc.getSystemId();
            }
            else
            {
                // The operator string is split after its third digit, so "310260" gives MCC 310
                // and MNC 260 while "23415" gives 234 and 15; a string shorter than three
                // characters leaves both slots at the error code.
                if (networkOperator != null && networkOperator.length() >= 3)
                {
                    int mcc = Integer.parseInt(networkOperator.substring(0, 3));
                    int mnc = Integer.parseInt(networkOperator.substring(3));
                    // A zero in either part is treated as no data, and the untouched error pair is
                    // returned rather than a half-filled one.
                    if (mcc == 0 || mnc == 0)
                    {
                        return mccmnc;
                    }
                    mccmnc[0] = mcc;
                    mccmnc[1] = mnc;
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("Get network MCCMNC exception: " + e.getMessage());
            // Any failure, such as a non-numeric operator string, rebuilds the pair so the caller
            // receives both slots as the error code.
            mccmnc = new int[]
            { TUException.getDefaultErrorCode(), TUException.getDefaultErrorCode() };
        }
        return mccmnc;
    }

    /**
     * Builds the SIM's MCC/MNC in two passes: the resource configuration values first, then the
     * TelephonyManager SIM operator string, which overrides them only when it parses to two
     * non-zero parts. Example: configuration 234/10 with SIM operator "23430" returns {234, 30},
     * and with an empty operator string returns {234, 10}.
     */
    public static int[] getSIMMCCandMNC(Context context)
    {
        int[] mccmnc = new int[]
        { TUException.getDefaultErrorCode(), TUException.getDefaultErrorCode() };

        // Start from the configuration values
        int mcc = context.getResources().getConfiguration().mcc;
        int mnc = context.getResources().getConfiguration().mnc;
        try
        {
            // Configuration values of zero mean unset, so the pair stays at the error code unless
            // the SIM operator supplies numbers.
            if (!(mcc == 0 || mnc == 0))
            {
                mccmnc[0] = mcc;
                mccmnc[1] = mnc;
            }

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simOperator = telephonyManager.getSimOperator();
            // The SIM operator string is split the same way as the network operator: first three
            // digits as MCC, the rest as MNC.
            if (simOperator.length() >= 3)
            {
                mcc = Integer.parseInt(simOperator.substring(0, 3));
                mnc = Integer.parseInt(simOperator.substring(3));
                if (!(mcc == 0 || mnc == 0))
                {
                    mccmnc[0] = mcc;
                    mccmnc[1] = mnc;
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("Get SIM MCCMNC exception: " + e.getMessage());
            // An exception here, for instance from a null or non-numeric SIM operator, also
            // discards configuration values already copied in and returns the full error pair.
            mccmnc = new int[]
            { TUException.getDefaultErrorCode(), TUException.getDefaultErrorCode() };
        }
        return mccmnc;
    }

    /**
     * Gets the device LAC or TAC. There are no guarantees that all phones/carriers will
     * say the same thing.
     * 
     * @param context
     * @return
     */
    public static int getDeviceLac(Context context)
    {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Location availability gates every cell lookup; when
        // TUUtilityFunctions.checkLocationAvailability reports false, the error code is returned
        // without querying cell info.
        boolean hasPermission = TUUtilityFunctions.checkLocationAvailability(context);
        if (!hasPermission)
        {
            return TUException.getDefaultErrorCode();
        }

        int LAC = TUException.getDefaultErrorCode();
        // The first registered cell of a handled type decides the answer: GSM and WCDMA give the
        // LAC, CDMA the network ID and LTE the TAC. If that value normalizes to the error code,
        // the older CellLocation API is asked instead, and the result is passed through
        // normalizeIfError again before returning.
        List<CellInfo> cellInfo = telephonyManager.getAllCellInfo();
        // If the list is empty or no cell information the use the older method
        if (null != cellInfo && cellInfo.size() > 0)
        {
            // If the list holds cells but none is both registered and of a handled type, the loop
            // ends with LAC still at the error code and the CellLocation fallback is not tried.
            for (CellInfo cell : cellInfo)
            {
                if (cell instanceof CellInfoGsm && cell.isRegistered())
                {
                    LAC = ((CellInfoGsm) cell).getCellIdentity().getLac();

                    if (TUUtilityFunctions.normalizeIfError(LAC) == TUException.getDefaultErrorCode())
                    {
                        LAC = getLACFromCellLocation(telephonyManager);
                    }

                    return TUUtilityFunctions.normalizeIfError(LAC);
                }
                else if (cell instanceof CellInfoCdma && cell.isRegistered())
                {
                    LAC = ((CellInfoCdma) cell).getCellIdentity().getNetworkId();

                    if (TUUtilityFunctions.normalizeIfError(LAC) == TUException.getDefaultErrorCode())
                    {
                        LAC = getLACFromCellLocation(telephonyManager);
                    }

                    return TUUtilityFunctions.normalizeIfError(LAC);
                }
                else if (android.os.Build.VERSION.SDK_INT > 17 && cell instanceof CellInfoWcdma && cell.isRegistered())
                {
                    LAC = ((CellInfoWcdma) cell).getCellIdentity().getLac();

                    if (TUUtilityFunctions.normalizeIfError(LAC) == TUException.getDefaultErrorCode())
                    {
                        LAC = getLACFromCellLocation(telephonyManager);
                    }

                    return TUUtilityFunctions.normalizeIfError(LAC);
                }
                else if (cell instanceof CellInfoLte && cell.isRegistered())
                {
                    LAC = ((CellInfoLte) cell).getCellIdentity().getTac();

                    if (TUUtilityFunctions.normalizeIfError(LAC) == TUException.getDefaultErrorCode())
                    {
                        LAC = getLACFromCellLocation(telephonyManager);
                    }

                    return TUUtilityFunctions.normalizeIfError(LAC);
                }
            }
        }
        else
        {
            // Default method
            LAC = getLACFromCellLocation(telephonyManager);
        }

        return TUUtilityFunctions.normalizeIfError(LAC);
    }

    /**
     * Gets the device CID or CI. There are no guarantees that all phones/carriers will
     * say the same thing.
     * 
     * @param context
     * @return
     */
    public static int getDeviceCellId(Context context)
    {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean hasPermission = TUUtilityFunctions.checkLocationAvailability(context);
        if (!hasPermission)
        {
            return TUException.getDefaultErrorCode();
        }

        int CID = TUException.getDefaultErrorCode();
        // search for first registered cell match and return CID
        List<CellInfo> cellInfo = telephonyManager.getAllCellInfo();
        // Mirrors getDeviceLac: GSM and WCDMA give the CID, CDMA the base station ID and LTE the
        // cell identity, with the same per-cell fallback to CellLocation when the value normalizes
        // to the error code.
        if (cellInfo != null && cellInfo.size() > 0)
        {
            // As for the LAC, a non-empty list with no registered handled cell returns the
            // normalized error code without consulting CellLocation.
            for (CellInfo cell : cellInfo)
            {
                if (cell instanceof CellInfoGsm && cell.isRegistered())
                {
                    CID = ((CellInfoGsm) cell).getCellIdentity().getCid();

                    if (TUUtilityFunctions.normalizeIfError(CID) == TUException.getDefaultErrorCode())
                    {
                        CID = getCIDFromCellLocation(telephonyManager);
                    }

                    return TUUtilityFunctions.normalizeIfError(CID);
                }
                else if (cell instanceof CellInfoCdma && cell.isRegistered())
                {
                    CID = ((CellInfoCdma) cell).getCellIdentity().getBasestationId();

                    if (TUUtilityFunctions.normalizeIfError(CID) == TUException.getDefaultErrorCode())
                    {
                        CID = getCIDFromCellLocation(telephonyManager);
                    }

                    return TUUtilityFunctions.normalizeIfError(CID);
                }
                else if (android.os.Build.VERSION.SDK_INT > 17 && cell instanceof CellInfoWcdma && cell.isRegistered())
                {
                    CID = ((CellInfoWcdma) cell).getCellIdentity().getCid();

                    if (TUUtilityFunctions.normalizeIfError(CID) == TUException.getDefaultErrorCode())
                    {
                        CID = getCIDFromCellLocation(telephonyManager);
                    }

                    return TUUtilityFunctions.normalizeIfError(CID);
                }
                else if (cell instanceof CellInfoLte && cell.isRegistered())
                {
                    CID = ((CellInfoLte) cell).getCellIdentity().getCi();

                    if (TUUtilityFunctions.normalizeIfError(CID) == TUException.getDefaultErrorCode())
                    {
                        CID = getCIDFromCellLocation(telephonyManager);
                    }

                    return TUUtilityFunctions.normalizeIfError(CID);
                }
            }
        }
        else
        {
            // Default method
            CID = getCIDFromCellLocation(telephonyManager);
        }

        return TUUtilityFunctions.normalizeIfError(CID);
    }

    /**
     * Legacy lookup through getCellLocation: a GSM location yields its LAC, a CDMA location its
     * network ID, and null or any other location type yields the error code. The raw value is
     * returned; the callers normalize it.
     */
    private static int getLACFromCellLocation(TelephonyManager telephonyManager)
    {
        int LAC = TUException.getDefaultErrorCode();
        CellLocation cell = telephonyManager.getCellLocation();

        if (null == cell)
        {
            return TUException.getDefaultErrorCode();
        }

        if (cell instanceof GsmCellLocation)
        {
            LAC = ((GsmCellLocation) cell).getLac();
        }
        else if (cell instanceof CdmaCellLocation)
        {
            LAC = ((CdmaCellLocation) cell).getNetworkId();
        }

        return LAC;
    }

    /**
     * Counterpart of getLACFromCellLocation that returns the GSM CID or the CDMA base station ID,
     * and the error code for a null or other location type.
     */
    private static int getCIDFromCellLocation(TelephonyManager telephonyManager)
    {
        CellLocation cell = telephonyManager.getCellLocation();
        int CID = TUException.getDefaultErrorCode();

        if (null == cell)
        {
            return TUException.getDefaultErrorCode();
        }

        if (cell instanceof GsmCellLocation)
        {
            CID = ((GsmCellLocation) cell).getCid();
        }
        else if (cell instanceof CdmaCellLocation)
        {
            CID = ((CdmaCellLocation) cell).getBaseStationId();
        }

        return CID;
    }

    /**
     * Returns the radio channel number of the first registered cell: ARFCN for GSM, UARFCN for
     * WCDMA and EARFCN for LTE. Below API level 24, without location availability, with no cell
     * list, with no registered handled cell, and for CDMA, the test-not-performed code comes back
     * instead.
     */
    public static int getRfcn(Context context)
    {
        if (Build.VERSION.SDK_INT < 24)
        {
            return TUException.getDefaultTestNotPerformedCode();
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean hasPermission = TUUtilityFunctions.checkLocationAvailability(context);
        if (!hasPermission)
        {
            return TUException.getDefaultTestNotPerformedCode();
        }

        int rfcn = TUException.getDefaultTestNotPerformedCode();
        List<CellInfo> cellInfo = telephonyManager.getAllCellInfo();
        if (cellInfo != null && cellInfo.size() > 0)
        {
            for (CellInfo cell : cellInfo)
            {
                if (cell instanceof CellInfoGsm && cell.isRegistered())
                {
                    rfcn = ((CellInfoGsm) cell).getCellIdentity().getArfcn();
                    break;
                }
                else if (cell instanceof CellInfoCdma && cell.isRegistered())
                {
                    rfcn = TUException.getDefaultTestNotPerformedCode();
                    break;
                }
                else if (cell instanceof CellInfoWcdma && cell.isRegistered())
                {
                    rfcn = ((CellInfoWcdma) cell).getCellIdentity().getUarfcn();
                    break;
                }
                else if (cell instanceof CellInfoLte && cell.isRegistered())
                {
                    rfcn = ((CellInfoLte) cell).getCellIdentity().getEarfcn();
                    break;
                }
            }
        }

        // Integer.MAX_VALUE from the platform getters is reported as the error code, which keeps
        // an unavailable reading (error) distinct from a lookup that was skipped
        // (test-not-performed).
        if (rfcn == Integer.MAX_VALUE)
        {
            rfcn = TUException.getDefaultErrorCode();
        }
        return rfcn;

    }

    /**
     * Returns the BSSID of the connected access point, or an empty string when the active network
     * is not Wi-Fi, the ACCESS_WIFI_STATE permission is missing, no connection info exists, or the
     * platform reports a null BSSID.
     */
    public static String getDeviceBssid(Context context)
    {
        String BSSID = "";
        if (isOnWifi(context))
        {
            WifiManager wiFiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (!TUUtilityFunctions.advancedCheckforPermission(context, "android.permission.ACCESS_WIFI_STATE"))
            {
                return BSSID;
            }

            WifiInfo wifiInfo = wiFiManager.getConnectionInfo();
            if (wifiInfo == null)
            {
                return BSSID;
            }
            BSSID = wifiInfo.getBSSID();
        }

        if (BSSID == null)
        {
            return "";
        }

        return BSSID;
    }

    /**
     * Retrieves the current Base Station Identification Code associated with the current
     * connection. A TUException code will be returned if the BSIC could not be
     * determined.
     * 
     * @param context
     * @return
     */
    @SuppressWarnings("MissingPermission")
    public static int getBSIC(Context context)
    {
        // Starts as test-not-performed, which is also the result below API level 24, when the cell
        // list is null or empty, and when no registered GSM cell is found.
        int BSIC = TUException.getDefaultTestNotPerformedCode();
        if (Build.VERSION.SDK_INT < 24)
        {
            return BSIC;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        List<CellInfo> cellInfo = telephonyManager.getAllCellInfo();
        if (cellInfo == null || cellInfo.size() == 0)
        {
            return BSIC;
        }

        // The loop does not stop at a match, so with several registered GSM cells the BSIC of the
        // last one is returned; CDMA, WCDMA and LTE cells leave the value untouched.
        for (CellInfo cell : cellInfo)
        {
            if (cell instanceof CellInfoGsm && cell.isRegistered())
            {
                BSIC = ((CellInfoGsm) cell).getCellIdentity().getBsic();
            }
        }

        return BSIC;
    }

    /**
     * Returns the connected network's SSID with surrounding quotes removed, or an empty string
     * when the active network is not Wi-Fi or the ACCESS_WIFI_STATE permission is missing.
     */
    public static String getDeviceSsid(Context context)
    {
        String SSID = "";
        if (isOnWifi(context))
        {
            WifiManager wiFiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (!TUUtilityFunctions.advancedCheckforPermission(context, "android.permission.ACCESS_WIFI_STATE"))
            {
                return "";
            }

            WifiInfo wifiInfo = wiFiManager.getConnectionInfo();
            SSID = wifiInfo.getSSID();
            // A quoted name loses its first and last characters, so "\"HomeNet\"" becomes HomeNet;
            // an unquoted value is returned as it is.
            if (SSID.startsWith("\""))
            {
                SSID = SSID.substring(1, SSID.length() - 1);
            }
        }

        return SSID;
    }

    /**
     * Returns a signal level in dBm for whichever connection is active, or the error code. Wi-Fi
     * uses WifiInfo's RSSI; mobile uses registered entries from getAllCellInfo, or the
     * SignalStrength cached by TUPhoneStateListener when the cell list is null or the API level is
     * below 17. Any exception, and any final value above zero, becomes the error code.
     */
    @SuppressWarnings("deprecation")
    public static int getDeviceRssi(Context context)
    {
        int RSSI = TUException.getDefaultErrorCode();
        try
        {
            if (isOnWifi(context))
            {
                WifiManager wiFiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (!TUUtilityFunctions.advancedCheckforPermission(context, "android.permission.ACCESS_WIFI_STATE"))
                {
                    return RSSI;
                }

                WifiInfo wifiInfo = wiFiManager.getConnectionInfo();
                RSSI = wifiInfo.getRssi();
            }
            else if (isOnMobile(context))
            {
                // If the cached SignalStrength is null, getRSSIfromSignalStrength returns the
                // error code directly and the LTE path reaches it through its catch block.
                SignalStrength signal = TUPhoneStateListener.getSignalStrength();
                // Before API level 17 only the cached SignalStrength is used, read through the LTE
                // parser when the active mobile network is LTE and through the GSM/CDMA conversion
                // otherwise.
                if (android.os.Build.VERSION.SDK_INT < 17)
                {
                    if (isOnLTE(context))
                    {
                        RSSI = getLTESignalStrength(signal, null);
                    }
                    else
                    {
                        RSSI = getRSSIfromSignalStrength(signal);
                    }
                }
                else
                {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    List<CellInfo> cellInformation = tm.getAllCellInfo();
                    // A null cell list falls back to the cached SignalStrength and returns at
                    // once; an empty list skips the loop and leaves the error code.
                    if (cellInformation == null)
                    {
                        if (isOnLTE(context))
                        {
                            RSSI = getLTESignalStrength(signal, null);
                        }
                        else
                        {
                            RSSI = getRSSIfromSignalStrength(signal);
                        }
                        return RSSI;
                    }

                    // Unregistered cells are skipped. For GSM, CDMA and WCDMA the first registered
                    // reading wins, since each only writes while RSSI is still the error code; an
                    // LTE cell always writes, so a registered LTE entry replaces any value found
                    // before it.
                    for (CellInfo info : cellInformation)
                    {
                        if (!info.isRegistered())
                        {
                            continue;
                        }

                        if (info instanceof CellInfoGsm)
                        {
                            CellSignalStrengthGsm gsm = ((CellInfoGsm) info).getCellSignalStrength();
                            if (RSSI == TUException.getDefaultErrorCode())
                            {
                                RSSI = gsm.getDbm();
                            }
                        }
                        else if (info instanceof CellInfoCdma)
                        {
                            CellSignalStrengthCdma cdma = ((CellInfoCdma) info).getCellSignalStrength();
                            if (RSSI == TUException.getDefaultErrorCode())
                            {
                                RSSI = cdma.getCdmaDbm();
                            }
                        }
                        else if (android.os.Build.VERSION.SDK_INT > 17 && info instanceof CellInfoWcdma)
                        {
                            CellSignalStrengthWcdma wcdma = ((CellInfoWcdma) info).getCellSignalStrength();
                            if (RSSI == TUException.getDefaultErrorCode())
                            {
                                RSSI = wcdma.getDbm();
                            }
                        }
                        else if (android.os.Build.VERSION.SDK_INT >= 17 && info instanceof CellInfoLte)
                        {
                            CellSignalStrengthLte lte = ((CellInfoLte) info).getCellSignalStrength();

                            // The LTE value is first derived from the parsed signal-strength
                            // string; an error code or a non-negative result is replaced by
                            // CellSignalStrengthLte.getDbm().
                            RSSI = getLTESignalStrength(signal, lte);
                            if (RSSI == TUException.getDefaultErrorCode() || RSSI >= 0)
                            {
                                RSSI = lte.getDbm();
                            }

                        }
                        else
                        {
                            // A registered cell of any other kind, including a WCDMA cell at API
                            // level 17, lands here; the exception is caught below and the method
                            // returns the error code.
                            throw new Exception("Unknown type of cell signal!");
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            return TUException.getDefaultErrorCode();
        }
        // Any positive result, whichever branch produced it, is treated as invalid and replaced
        // with the error code.
        if (RSSI > 0)
        {
            RSSI = TUException.getDefaultErrorCode();
        }
        return RSSI;
    }

    /**
     * True only when the active connection is mobile and TelephonyManager reports LTE; hasLTE on
     * its own checks the network type without requiring an active mobile connection.
     */
    public static boolean isOnLTE(Context cont)
    {
        if (!isOnMobile(cont))
        {
            return false;
        }
        return hasLTE(cont);
    }

    public static boolean hasLTE(Context cont)
    {
        return getMobileTechnology(cont) == TUConnectionTechnology.LTE;
    }

    /**
     * Requires a minimum API Level 17 (which is Jelly Bean MR1)
     * 
     * @param cont
     * @return
     */
    public static CellSignalStrengthLte getLTESignal(Context cont)
    {
        // Returns the signal strength of the first CellInfoLte entry, registered or not, and null
        // when the device is not on LTE, the API level is below 17, no TelephonyManager is
        // available, or the cell list is null or reading it throws.
        try
        {
            if (!isOnLTE(cont))
            {
                return null;
            }
            if (android.os.Build.VERSION.SDK_INT < 17)
            {
                return null;
            }
            TelephonyManager tm = (TelephonyManager) cont.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null)
            {
                return null;
            }

            try
            {

                List<CellInfo> list = tm.getAllCellInfo();
                for (CellInfo info : list)
                {
                    if (info instanceof CellInfoLte)
                    {
                        return ((CellInfoLte) info).getCellSignalStrength();
                    }
                }

            }
            catch (Exception e)
            {}

            return null;
        }
        catch (Exception e)
        {
            return null;
        }

    }

    /**
     * Grabs the identity that describes this LTE tower
     * 
     * @param cont
     * @return
     */
    public static CellIdentityLte getLTEIdentity(Context cont)
    {
        // Works like getLTESignal but returns the cell identity, and it gates on hasLTE, so it can
        // answer while the active connection is Wi-Fi as long as the reported network type is LTE.
        try
        {
            if (!hasLTE(cont))
            {
                return null;
            }
            if (android.os.Build.VERSION.SDK_INT < 17)
            {
                return null;
            }
            TelephonyManager tm = (TelephonyManager) cont.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null)
            {
                return null;
            }

            try
            {

                List<CellInfo> list = tm.getAllCellInfo();
                for (CellInfo info : list)
                {
                    if (info instanceof CellInfoLte)
                    {
                        return ((CellInfoLte) info).getCellIdentity();
                    }
                }

            }
            catch (Exception e)
            {}

            return null;
        }
        catch (Exception e)
        {
            return null;
        }

    }

    /**
     * Grabs the Physical Cell ID used to identify a sector of a cell.
     * 
     * @param cont
     * @return The PCI of the tower being used
     */
    public static int getPCI(Context cont)
    {
        // Without an LTE identity the PCI lookup counts as not performed; otherwise the identity's
        // PCI is returned unchanged, whatever value the platform supplies.
        CellIdentityLte identity = getLTEIdentity(cont);
        if (identity == null)
        {
            return TUException.getDefaultTestNotPerformedCode();
        }
        return identity.getPci();
    }

    /**
     * Converts a legacy SignalStrength into dBm. A GSM reading other than 99 is converted as -113
     * + 2 × value, so 20 gives -73; otherwise the CDMA dBm is returned directly, then the EVDO
     * dBm, each only when it is not -120.
     */
    @SuppressWarnings("deprecation")
    private static int getRSSIfromSignalStrength(SignalStrength signal)
    {
        int RSSI = TUException.getDefaultErrorCode();

        if (signal == null)
        {
            return RSSI;
        }

        int str = RSSI;
        // gsm is 0-31 units (dBm) else cdma
        if (signal.getGsmSignalStrength() != 99 && signal.isGsm())
        {
            str = signal.getGsmSignalStrength();
        }
        else
        {
            // Maybe cdmaDbm and evdoDbm int
            if (signal.getCdmaDbm() != -120)
            {
                return signal.getCdmaDbm();
            }
            else
            {
                if (signal.getEvdoDbm() != -120)
                {
                    return signal.getEvdoDbm();
                }
            }
        }
        // When GSM was not used and both CDMA and EVDO read -120, str is still the error code, so
        // the error code is returned.
        if (str != TUException.getDefaultErrorCode())
        {
            RSSI = -113 + 2 * str;
        }
        return RSSI;
    }

    /**
     * Picks the parsing source: a CellSignalStrengthLte string takes priority over the
     * SignalStrength string, and null is returned when both are null, which the LTE getters turn
     * into the error code through their catch blocks.
     */
    public static HashMap<String, Integer> getLTEComponentsFromSignalStrengths(SignalStrength signal, CellSignalStrengthLte lte)
    {
        if (lte != null)
        {
            String tempString = lte.toString();
            return parseStringForSignalInformation(tempString, true);
        }
        else
        {
            if (signal != null)
            {
                String tempString = signal.toString();
                return parseStringForSignalInformation(tempString, false);
            }
        }
        return null;
    }

    /**
     * Turns the toString output of an LTE signal object into a name-to-integer map that the getLTE
     * getters read by key.
     */
    public static HashMap<String, Integer> parseStringForSignalInformation(String rawString, Boolean FromCellSignalStrengthLteMethod)
    {

        HashMap<String, Integer> strComponents = new HashMap<String, Integer>();
        if (FromCellSignalStrengthLteMethod)
        {
            // For CellSignalStrengthLte text, everything after the "CellSignalStrengthLte: "
            // marker is split on spaces and each token on '=', so "CellSignalStrengthLte: ss=25
            // rsrp=-95" becomes {ss=25, rsrp=-95}. A non-numeric value or a token with no '='
            // stores the error code under that key, while text without the marker throws out of
            // this method.
            String[] StringComponents = rawString.split("CellSignalStrengthLte: ")[1].split(" ");
            for (String str : StringComponents)
            {
                String[] tempString = str.split("=");
                int component;
                try
                {
                    component = Integer.parseInt(tempString[1]);
                }
                catch (Exception e)
                {
                    component = TUException.getDefaultErrorCode();
                }

                strComponents.put(tempString[0], component);
            }
        }
        else
        {
            // For SignalStrength text the values are taken by position: whitespace-separated
            // tokens 8 through 12 are read as ss, rsrp, rsrq, rssnr and cqi in that order, and a
            // missing or non-numeric token gives the error code for its key.
            String[] StringComponents = rawString.split(" ");

            String[] lteComponents =
            { "ss", "rsrp", "rsrq", "rssnr", "cqi", "ta" };

            // only the first 5 components are parsed; ta is set to the error code
            for (int i = 0; i < 5; i++)
            {
                int component;

                try
                {
                    component = Integer.parseInt(StringComponents[8 + i]);
                }
                catch (Exception e)
                {
                    component = TUException.getDefaultErrorCode();
                }

                strComponents.put(lteComponents[i], component);
            }
            strComponents.put(lteComponents[5], TUException.getDefaultErrorCode());
        }
        return strComponents;

    }

    /**
     * 
     * @param signal
     * @param lte
     *            The LTE signal details from getLTESignal(Context context)
     * @return TUException error code on error/invalid
     */
    public static int getLTESignalStrength(SignalStrength signal, CellSignalStrengthLte lte)
    {
        // Converts the parsed "ss" value into dBm with the same -113 + 2 × ss formula, so ss 25
        // gives -63. An ss of 99, a missing "ss" key or no parsed map at all returns the error
        // code.
        int RSSI = TUException.getDefaultErrorCode();
        try
        {
            HashMap<String, Integer> strComponents = getLTEComponentsFromSignalStrengths(signal, lte);
            int ss = strComponents.get("ss");
            if (ss == 99)
            {
                return RSSI;
            }

            RSSI = -113 + 2 * ss;
        }
        catch (Exception e)
        {
            return TUException.getDefaultErrorCode();
        }
        return RSSI;
    }

    /**
     * Returns the parsed RSRP; Integer.MAX_VALUE, a missing key or a failed parse gives the error
     * code. The RSRQ, RSSNR and TA getters below follow the same pattern for their own keys.
     */
    public static int getLTERSRP(SignalStrength signal, CellSignalStrengthLte lte)
    {
        try
        {
            HashMap<String, Integer> strComponents = getLTEComponentsFromSignalStrengths(signal, lte);
            int rsrp = strComponents.get("rsrp");
            if (rsrp == Integer.MAX_VALUE)
            {
                return TUException.getDefaultErrorCode();
            }
            return rsrp;
        }
        catch (Exception e)
        {
            return TUException.getDefaultErrorCode();
        }
    }

    public static int getLTERSRQ(SignalStrength signal, CellSignalStrengthLte lte)
    {
        try
        {
            HashMap<String, Integer> strComponents = getLTEComponentsFromSignalStrengths(signal, lte);
            int rsrq = strComponents.get("rsrq");
            if (rsrq == Integer.MAX_VALUE)
            {
                return TUException.getDefaultErrorCode();
            }
            return rsrq;
        }
        catch (Exception e)
        {
            return TUException.getDefaultErrorCode();
        }
    }

    public static int getLTERSSNR(SignalStrength signal, CellSignalStrengthLte lte)
    {
        try
        {
            HashMap<String, Integer> strComponents = getLTEComponentsFromSignalStrengths(signal, lte);
            int rssnr = strComponents.get("rssnr");
            if (rssnr == Integer.MAX_VALUE)
            {
                return TUException.getDefaultErrorCode();
            }
            return rssnr;
        }
        catch (Exception e)
        {
            return TUException.getDefaultErrorCode();
        }
    }

    public static int getLTECQI(SignalStrength signal, CellSignalStrengthLte lte)
    {
        try
        {
            HashMap<String, Integer> strComponents = getLTEComponentsFromSignalStrengths(signal, lte);
            int cqi = strComponents.get("cqi");
            // CQI also treats -1 as the error code, alongside Integer.MAX_VALUE.
            if (cqi == Integer.MAX_VALUE || cqi == -1)
            {
                return TUException.getDefaultErrorCode();
            }
            return cqi;
        }
        catch (Exception e)
        {
            return TUException.getDefaultErrorCode();
        }
    }

    public static int getLTETA(SignalStrength signal, CellSignalStrengthLte lte)
    {
        try
        {
            HashMap<String, Integer> strComponents = getLTEComponentsFromSignalStrengths(signal, lte);
            // When parsing came from SignalStrength text, "ta" was always stored as the error
            // code, so only CellSignalStrengthLte text can yield a real value here.
            int ta = strComponents.get("ta");
            if (ta == Integer.MAX_VALUE)
            {
                return TUException.getDefaultErrorCode();
            }
            return ta;
        }
        catch (Exception e)
        {
            return TUException.getDefaultErrorCode();
        }
    }

    /**
     * Get the current Wifi frequency.
     * 
     * @return
     */
    public static int getCurrentConnectedWifiFrequency(Context thisContext, WifiManager wifi)
    {
        // Reads the frequency from WifiInfo on API level 21 and above; on older levels, and only
        // with location availability, it searches the latest scan results for the entry whose
        // BSSID matches the connected one. No match, no results, no connection info or no location
        // availability leave the error code.
        int frequency = TUException.getDefaultErrorCode();
        WifiInfo wifiInfo = wifi.getConnectionInfo();
        if (wifiInfo == null)
        {
            return frequency;
        }

        if (android.os.Build.VERSION.SDK_INT >= 21)
        {
            frequency = wifiInfo.getFrequency();
        }
        else
        {
            if (TUUtilityFunctions.checkLocationAvailability(thisContext))
            {
                List<ScanResult> wifiScanList = wifi.getScanResults();
                if (wifiScanList == null || wifiScanList.size() == 0)
                {
                    return frequency;
                }
                for (int i = 0; i < wifiScanList.size(); i++)
                {
                    if (wifiInfo.getBSSID() != null && wifiInfo.getBSSID().equals(wifiScanList.get(i).BSSID))
                    {
                        return wifiScanList.get(i).frequency;
                    }
                }
            }
        }
        return frequency;
    }

    /**
     * Retrieve the public IP address. The check is queued as a network operation.
     */
    public static void updatePublicIpAddress(Context context, int requestid)
    {
        // The context is stored before anything else so broadcastPublicIpAddress has one to send
        // through, both on the direct path below and for any later call.
        TUConnectionInformation.context = context;
        boolean checkIPForChange = TUUpdaterFactory.getATuUpdater(context).getLatestCheckIPFlag();
        // A retrieval is queued when either the updater's latest flag or the flag set through
        // setCheckIp is true.
        if (checkIPForChange || checkIP)
        {
            IpAddressRetriever run = new IpAddressRetriever(requestid, context);
            // The retriever is built with the request ID and the context and handed to
            // NetworkQueueHelper under its IP-address key; this branch returns without
            // broadcasting.
            NetworkQueueHelper.enqueueOperation(run, NetworkQueueHelper.retrieveIpAddress);
        }
        else
        {
            // Set the default value of the IP Address to be 0.0.0.0 if it does not get retrieved.
            publicIpAddress = "0.0.0.0";
            // Still try to call the subscribers even if the IP Address failed to correctly be resolved
            broadcastPublicIpAddress(false, requestid);
        }
    }

    /**
     * Sets the local flag that makes updatePublicIpAddress queue a retrieval regardless of the
     * updater's flag; it stays in effect until set back to false.
     */
    public static void setCheckIp(boolean checkIp)
    {
        checkIP = checkIp;
    }

    /**
     * Broadcasts the result of the public IP address retrieval
     */
    protected static void broadcastPublicIpAddress(boolean success, int requestid)
    {
        // Sends nothing while no context has been stored by updatePublicIpAddress. The intent
        // carries the success flag and the request ID so subscribers can match the result to their
        // own request.
        if (context != null)
        {
            Intent intent = new Intent();
            intent.setAction(TUBroadcastConstants.getPublicIpAddress());
            intent.putExtra(TUBroadcastConstants.getPublicIpAddressExtra(), success);
            intent.putExtra(TUBroadcastConstants.getPopulatorRequestId(), requestid);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * This method kicks off reporting the connection details
     * 
     * @param context
     */
    public static void reportConnectionDetails(Context context)
    {
        // Check if we need to report connection details first before proceeding
        boolean reportingEnabled = TUUpdaterFactory.getATuUpdater(context).getLatestOnConnectionChangeReporting();
        // BSSID and SSID are read now, on the calling thread, and passed to a ConnDetailsReporter
        // queued under NetworkQueueHelper's connection-reporting key; with the flag off nothing is
        // read or queued.
        if (reportingEnabled)
        {
            // BSSID/SSID
            String ssid = "";
            String bssid = "";
            bssid = getDeviceBssid(context);
            ssid = getDeviceSsid(context);
            ConnDetailsReporter reporter = new ConnDetailsReporter(bssid, ssid, context);
            NetworkQueueHelper.enqueueOperation(reporter, NetworkQueueHelper.connectionReporting);
        }
    }

    /**
     * Returns TRUE if there is a mobile connection available.
     * 
     * @param context
     * @return
     */
    public static boolean isOnMobile(Context context)
    {
        // Checks only the active network, so this is false when the active connection is Wi-Fi
        // even if a mobile link also exists, and false while the active mobile network is not
        // connected.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = connManager.getActiveNetworkInfo();
        if (mMobile != null)
        {
            if ((mMobile.getType() == ConnectivityManager.TYPE_MOBILE) && (mMobile.isConnected()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns TRUE if there is a WiFi connection available.
     * 
     * @param context
     * @return
     */
    public static boolean isOnWifi(Context context)
    {
        // Same active-network check as isOnMobile, for the Wi-Fi type; since a single active
        // network is examined, at most one of the two can be true for a given network.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getActiveNetworkInfo();
        if (mWifi != null)
        {
            if ((mWifi.getType() == ConnectivityManager.TYPE_WIFI) && (mWifi.isConnected()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the connectivity state known from the connection manager
     * 
     * @param context
     * @return
     */
    public static TUConnectivityState getConnectivityState(Context context)
    {

        // Maps the active network type to TUConnectivityState: every mobile variant gives Mobile
        // or MobileRoaming, Wi-Fi and WiMAX give Wifi or WifiRoaming, Ethernet gives Unknown, and
        // any other type, a null active network or a failure reading it gives None.
        ConnectivityManager currentConnectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInf;

        try
        {
            netInf = currentConnectivity.getActiveNetworkInfo();
        }
        catch (Exception e)
        {
            return TUConnectivityState.None;
        }

        if (netInf == null)
        {
            return TUConnectivityState.None;
        }

        // The roaming flag is read once here and decides between the plain and roaming state for
        // whichever type matched.
        boolean isRoaming = netInf.isRoaming();
        switch (netInf.getType())
        {
        case ConnectivityManager.TYPE_ETHERNET:
            return TUConnectivityState.Unknown;
        case ConnectivityManager.TYPE_MOBILE:
            if (!isRoaming)
            {
                return TUConnectivityState.Mobile;
            }
            else
            {
                return TUConnectivityState.MobileRoaming;
            }
        case ConnectivityManager.TYPE_MOBILE_DUN:
            if (!isRoaming)
            {
                return TUConnectivityState.Mobile;
            }
            else
            {
                return TUConnectivityState.MobileRoaming;
            }

        case ConnectivityManager.TYPE_MOBILE_HIPRI:
            if (!isRoaming)
            {
                return TUConnectivityState.Mobile;
            }
            else
            {
                return TUConnectivityState.MobileRoaming;
            }

        case ConnectivityManager.TYPE_MOBILE_MMS:
            if (!isRoaming)
            {
                return TUConnectivityState.Mobile;
            }
            else
            {
                return TUConnectivityState.MobileRoaming;
            }

        case ConnectivityManager.TYPE_MOBILE_SUPL:
            if (!isRoaming)
            {
                return TUConnectivityState.Mobile;
            }
            else
            {
                return TUConnectivityState.MobileRoaming;
            }

        case ConnectivityManager.TYPE_WIFI:
            if (!isRoaming)
            {
                return TUConnectivityState.Wifi;
            }
            else
            {
                return TUConnectivityState.WifiRoaming;
            }

        case ConnectivityManager.TYPE_WIMAX:
            if (!isRoaming)
            {
                return TUConnectivityState.Wifi;
            }
            else
            {
                return TUConnectivityState.WifiRoaming;
            }

        default:
            return TUConnectivityState.None;

        }
    }

}
