/*
 * Keeps the latest signal strength and mobile operator name in static fields that telephony
 * callbacks overwrite, so any caller can read the most recent values without holding a listener.
 * The TelephonyManager is also static and must be set through initializeTelephonyManager before
 * startListening or stopListening is called. Because the state is static, every listener instance
 * writes the same fields, and whichever callback arrives last wins.
 */
package com.pritavex.utilities;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

public class TUPhoneStateListener extends PhoneStateListener 
{
	
    /**
     * Null until the first signal strength callback arrives after startListening.
     */
    private static SignalStrength signalStrength = null;
    /**
     * Empty until a service state callback arrives.
     */
    private static String operatorName = "";

    private static TelephonyManager telephonyManager = null;
    
	public static SignalStrength getSignalStrength(){ return signalStrength; }
	private static void setSignalStrength(SignalStrength str){ signalStrength = str; }
	
	public static String getOperatorName(){ return operatorName; }
	private static void setOperatorName(String provider){ operatorName = provider; }
	
	public static TelephonyManager getTelephonyManager(){ return telephonyManager; }
	private static void setTelephonyManager(TelephonyManager teleManager){ 	telephonyManager = teleManager; }
    
    public static void initializeTelephonyManager(Context cont)
    {
    	// Only the first call stores a manager, so any Context passed in later calls is ignored.
    	if(getTelephonyManager() == null){
    		setTelephonyManager((TelephonyManager) cont.getSystemService(Context.TELEPHONY_SERVICE));
    	}
    }
	
	final static String TAG = "TU_PhoneStateListener";
	
            @Override
            public void onSignalStrengthsChanged(SignalStrength sigStr)
            {
            	super.onSignalStrengthsChanged(sigStr);

                setSignalStrength(sigStr);
            }
            
            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
            	// Get Operator Name
            	if(serviceState != null)
            	{
            		// Whatever operator name the service state reports replaces the stored one,
            		// including a null.
            		setOperatorName(serviceState.getOperatorAlphaLong());
            	}
            }
            
        public void startListening(){
        	try{
            	/* Start the SignalStrength Listener */
                getTelephonyManager().listen(this, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
        	}catch(Exception e){
        		Log.e(TAG, e.getMessage());
        	}
        }
        
        public void stopListening(){
        	// Unlike startListening, this has no catch, so calling it before
        	// initializeTelephonyManager lets the exception reach the caller.
        	getTelephonyManager().listen(this, PhoneStateListener.LISTEN_NONE);
        }
}
