package com.pritavex.utilities;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.pritavex.utilities.logger.TUBaseLogCode;
import com.pritavex.utilities.logger.TULog;

/**
 * All state is static, so every instance shares one signal strength, provider and manager, and the
 * latest callback from any registered instance wins.
 */
public class TU_PhoneStateListener extends PhoneStateListener {
    private static SignalStrength cellularSignalStrength = null;
    private static String cellularServiceProvider = "";
    private static TelephonyManager telephonyManager = null;
    final static String TAG = "TU_PhoneStateListener";

    public static SignalStrength getCellularSignalStrength() {
        // Null until the first signal strength callback arrives.
        return cellularSignalStrength;
    }

    /**
     * <p> setter method for the Cellular Signal Strength </p>
     *
     * @param str
     *            -- SignalStrength: latest signal strength
     * */
    private static void setCellularSignalStrength(SignalStrength str) {
        cellularSignalStrength = str;
    }

    public static String getCellularServiceProvider() {
        // Empty until a non-null service state has been received.
        return cellularServiceProvider;
    }

    /**
     * <p> setter method for the Cellular Service Provider </p>
     *
     * @param provider
     *            -- String: service provider
     * */
    private static void setCellularServiceProvider(String provider) {
        cellularServiceProvider = provider;
    }

    public static TelephonyManager getTelephonyManager() {
        return telephonyManager;
    }

    /**
     * <p> setter method for the TelephonyManager </p>
     *
     * @param teleManager
     *            -- TelephonyManager
     * */
    private static void setTelephonyManager(TelephonyManager teleManager) {
        telephonyManager = teleManager;
    }

    /**
     *
     * <p>
     * Obtains the TelephonyManager if it is not set yet. this method is static
     * </p>
     *
     * @param cont
     * */
    public static void enableTelephonyManager(Context cont) {
        // Only the first call sets the manager; contexts passed to later calls are ignored.
        if (TU_PhoneStateListener.getTelephonyManager() == null) {
            TU_PhoneStateListener.setTelephonyManager((TelephonyManager) cont
                    .getSystemService(Context.TELEPHONY_SERVICE));
        }
    }

    /* Whenever the signal strength changes the event is given to us. */
    @Override
    public void onSignalStrengthsChanged(SignalStrength sigStr) {
        super.onSignalStrengthsChanged(sigStr);
        setCellularSignalStrength(sigStr);
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        // A null state leaves the previous provider in place.
        if (serviceState != null) {
            setCellularServiceProvider(serviceState.getOperatorAlphaLong());
        }
    }
    
    /**
     * 
     * <p>
     *  call to start listener
     * </p>
     *
     */
    public void startUpTelephoneManager() {
    	try {
	        // enableTelephonyManager must have run first; otherwise the null manager throws here,
	        // the failure is only logged, and the listener stays unregistered.
	        getTelephonyManager().listen(this,
	                        PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
	                                        | PhoneStateListener.LISTEN_SERVICE_STATE);
        } catch (Exception e) {
        	TULog.utilitiesLog(
                    TUBaseLogCode.WARNING.high, TAG,
                    "Start Telephony Listener failed: " + e.getMessage(), e);
        }
    }
    
    /**
     * 
     * <p>
     * call to stop listener
     * </p>
     * 
     */
    public void stopTelephoneManager() {
    	try {
	        // LISTEN_NONE removes this instance's registration; the cached static values are kept.
	        getTelephonyManager().listen(this,
	                        PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
        	TULog.utilitiesLog(
                    TUBaseLogCode.WARNING.high, TAG,
                    "Stop Telephony Listener failed: " + e.getMessage(), e);
        }
    }
}
