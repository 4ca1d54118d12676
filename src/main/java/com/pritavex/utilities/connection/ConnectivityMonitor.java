package com.pritavex.utilities.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.pritavex.utilities.TUException;

/**
 * Times the setup of a Wi-Fi connection from the supplicant and network state broadcasts: the
 * setup duration runs from association to a completed handshake, the connected duration from
 * there until the network is connected (the address has been obtained). Both are in
 * milliseconds, and the error code until a connection has been timed. ConnectionMonitor
 * registers it.
 */
public class ConnectivityMonitor extends BroadcastReceiver {

    private static long associatingAt = -1;
    private static long completedAt = -1;
    private static long setupDuration = TUException.getDefaultErrorCode();
    private static long connectedDuration = TUException.getDefaultErrorCode();

    public static long getSetupDuration() {
        return setupDuration;
    }

    public static long getConnectedDuration() {
        return connectedDuration;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long now = SystemClock.elapsedRealtime();
        if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
            if (state == SupplicantState.ASSOCIATING) {
                associatingAt = now;
                completedAt = -1;
            } else if (state == SupplicantState.COMPLETED && associatingAt >= 0) {
                setupDuration = now - associatingAt;
                associatingAt = -1;
                completedAt = now;
            }
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info != null && info.isConnected() && completedAt >= 0) {
                connectedDuration = now - completedAt;
                completedAt = -1;
            }
        }
    }
}
