/*
 * Keeps two receivers registered on the application context between startMonitoring and
 * stopMonitoring. An anonymous one rebroadcasts connectivity changes locally, and a
 * ConnectivityMonitor times Wi-Fi setup from supplicant and network state actions. The static
 * monitoring flag is read and written only inside the two synchronized methods. It makes a
 * repeated start or stop a no-op, so each receiver is registered at most once and is never
 * unregistered when it isn't registered, which Android rejects with an exception.
 */
package com.pritavex.utilities.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;

import com.pritavex.utilities.TUBroadcastConstants;

/**
 * Turns the system's connectivity changes into the local "TU: CONNECTIVITY_CHANGE" broadcast,
 * with the state's representation number and the time in milliseconds. The current state is
 * sent once when monitoring starts; the sticky copy the system hands over on registration is
 * skipped, since it repeats that state.
 */
@SuppressWarnings("deprecation")
public class ConnectionMonitor {

    private static final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // isInitialStickyBroadcast is true for the copy delivered on registration.
            // startMonitoring already sends the current state itself, so acting on that copy would
            // announce the same state twice.
            if (!isInitialStickyBroadcast()) {
                sendConnectivityChange(context);
            }
        }
    };

    private static final ConnectivityMonitor wifiSetupMonitor = new ConnectivityMonitor();

    private static boolean monitoring = false;

    public static synchronized void startMonitoring(Context context) {
        if (monitoring) {
            return;
        }
        // Both methods take the application context, so the receivers are registered and later
        // unregistered on the same context whatever Context the caller passes.
        Context appContext = context.getApplicationContext();
        appContext.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        IntentFilter wifiStates = new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        wifiStates.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        appContext.registerReceiver(wifiSetupMonitor, wifiStates);
        monitoring = true;
        // Sent right after registering, because the sticky copy that would otherwise announce the
        // current state is skipped.
        sendConnectivityChange(appContext);
    }

    public static synchronized void stopMonitoring(Context context) {
        if (!monitoring) {
            return;
        }
        Context appContext = context.getApplicationContext();
        appContext.unregisterReceiver(connectivityReceiver);
        appContext.unregisterReceiver(wifiSetupMonitor);
        monitoring = false;
    }

    /**
     * The intent carries the state's representation number, e.g. 0 for Wifi or -1 for None, and
     * the wall-clock send time. It goes through LocalBroadcastManager, so only receivers in this
     * process get it.
     */
    private static void sendConnectivityChange(Context context) {
        Intent intent = new Intent(TUBroadcastConstants.getConnectivityChanged_Action());
        intent.putExtra(TUBroadcastConstants.getConnectivityChangedType_Extra(),
                TUConnectionInformation.getConnectivityState(context).getRepNumber());
        intent.putExtra(TUBroadcastConstants.getConnectivityChangedTime_Extra(), System.currentTimeMillis());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
