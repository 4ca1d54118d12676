/*
 * Captures a one-time snapshot of the current wifi link (BSSID, SSID, ConnectivityMonitor's
 * connected and setup durations, and frequency) when the caller says the device is on wifi. With
 * isOnWifi false, no lookup runs and the connection type keeps ConnectionInfo's initial None. On
 * wifi, the lookups run in one try block, so an exception keeps the values already read and leaves
 * the rest at their defaults. The connection type is then resolved from the active network, and
 * the getters return the stored values.
 */
package com.pritavex.nat.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pritavex.utilities.TUException;
import com.pritavex.utilities.connection.ConnectivityMonitor;
import com.pritavex.utilities.connection.TUConnectionInformation;
import com.pritavex.utilities.connection.TUConnectivityState;

/**
 * Holds wifi device information relevant to the connection state at an audit
 * time.
 * 
 * If the information cannot be obtained it will return from the Getters the
 * valued defined as unable to capture
 * 
 */
class WifiConnectionInfo extends ConnectionInfo {
    private String TAG = getClass().getName();

    private String bssid = "";
    private String ssid = "";
    private String hessid = "";
    /**
     * dhcpResponseTime takes ConnectivityMonitor's connected duration and authTime its setup
     * duration; both stay at the not-performed code if unavailable.
     */
    private long dhcpResponseTime = TUException.getDefaultTestNotPerformedCode();
    private long authTime = TUException.getDefaultTestNotPerformedCode();
    private int frequency = TUException.getDefaultTestNotPerformedCode();

    protected WifiConnectionInfo(long scts, boolean isOnWifi) {
        super(scts);
        // The caller decides this flag, and it is not checked against the live network here.
        if (isOnWifi) {
            try {
                this.bssid = TUConnectionInformation.getDeviceBssid(SdkState.getContext());
                this.ssid = TUConnectionInformation.getDeviceSsid(SdkState.getContext());
                // A duration equal to the error code leaves the not-performed code in place.
                if (ConnectivityMonitor.getConnectedDuration() != TUException.getDefaultErrorCode()) {
                    this.dhcpResponseTime = ConnectivityMonitor.getConnectedDuration();
                }
                if (ConnectivityMonitor.getSetupDuration() != TUException.getDefaultErrorCode()) {
                    this.authTime = ConnectivityMonitor.getSetupDuration();
                }
                // Read last, so any earlier exception leaves the frequency at its default.
                this.frequency = TUConnectionInformation
                        .getCurrentConnectedWifiFrequency(SdkState.getContext(), SdkState.getWifiManager());
            } catch (Exception e) {
                String error = "Could not retrieve Wifi value when creating TNAT_SDK_WIFI_Connection_Info object";
                ErrorLimitLogger.logErrorWithThrowable(TAG, error, e);
            }
            // Kept outside the try so the type is resolved even after a failed capture.
            this.setConnType(this.resolveConnType());
        }
    }

    /**
     * Wifi gives Wifi or WifiRoaming depending on the roaming flag, and any other active network
     * type gives Unknown. An exception, for example when there is no active network, gives None.
     */
    private int resolveConnType() {
        int connType;
        ConnectivityManager currentConnectivity;
        currentConnectivity =
                (ConnectivityManager) SdkState.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        try {
            NetworkInfo netInfo = currentConnectivity.getActiveNetworkInfo();
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                if (netInfo.isRoaming()) {
                    connType = TUConnectivityState.WifiRoaming.getRepNumber();
                } else {
                    connType = TUConnectivityState.Wifi.getRepNumber();
                }
            } else {
                connType = TUConnectivityState.Unknown.getRepNumber();
            }
        } catch (Exception e) {
            connType = TUConnectivityState.None.getRepNumber();
        }
        return connType;
    }

    protected String getBssid() {
        return bssid;
    }

    protected String getSsid() {
        return ssid;
    }

    /**
     * No code assigns hessid, so it always returns the empty string.
     */
    protected String getHessid() {
        return hessid;
    }

    protected long getDhcpResponseTime() {
        return dhcpResponseTime;
    }

    protected long getAuthTime() {
        return authTime;
    }

    public int getFrequency() {
        return frequency;
    }

}
