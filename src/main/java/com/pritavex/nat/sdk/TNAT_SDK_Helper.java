package com.pritavex.nat.sdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;

import com.pritavex.qos.sdk.TTQoSSDK;
import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.TUDBUtilityFunctions;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUInitialization_Object;
import com.pritavex.utilities.TURegistration;
import com.pritavex.utilities.TUSDKCallbacks;
import com.pritavex.utilities.TUUtilityFunctions;
import com.pritavex.utilities.TU_PhoneStateListener;
import com.pritavex.utilities.applicationdata.TUApplicationDataUsage;
import com.pritavex.utilities.connection.TUConnectionInformation;
import com.pritavex.utilities.connection.TUConnectivityReceiver;
import com.pritavex.utilities.connection.TUConnectivityState;
import com.pritavex.utilities.deviceinformation.TUDeviceBatteryReceiver;
import com.pritavex.utilities.deviceinformation.TUDeviceMetrics;
import com.pritavex.utilities.dsc.UpdateManager;
import com.pritavex.utilities.dsc.UpdateManagerFactory;
import com.pritavex.utilities.export.TUExportDB;
import com.pritavex.utilities.logger.TULog;
import com.pritavex.utilities.logger.TULogger;
import com.pritavex.utilities.logger.TULoggerConfig;
import com.pritavex.utilities.networkcontrol.TUNetworkQueue_Controller;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

class TNAT_SDK_Helper {

	/** Flags and timers  */
	private final static String TAG = "AutomatedCollection";
	/**
	 * Receiver flags mirror registration state, so each register and unregister call happens only
	 * once.
	 */
	protected static boolean needToCloseOffApplicationData = false;
	protected static boolean haltQoSInserts = false;
	static int timerIterationCounter=0;

	/** Listeners  */
	static boolean previousFail=false;
	private static TU_PhoneStateListener phoneListener = new TU_PhoneStateListener();
	private static String oldToken = null;
	private static boolean receiversRegistered = false; 
	private static boolean tokenCheckCompleteReceiverIsRegistered = false;
	private static boolean dscRefreshReceiverIsRegistered = false;
	private static boolean exportCompleteIsRegistered = false;
	private static boolean qoSUpdateIsRegistered = false;
	private static boolean connectivityReceiverIsRegistered = false;
	private static long lastPassiveTestInsertTimeInMillis = 0;
	private static int retryQoS = 0;
	private static boolean inService = false;
	/**
	 * Separate from the global initialized state. It is set by the first connectivity event and
	 * cleared by stop.
	 */
	private static boolean isInitialized = false;
	private static Intent oldIntent, oldConnIntent;

	protected static String SHOULD_CHECK = "TNAT: SHOULD_CHECK";
	protected static String SHOULD_SHUTDOWN = "TNAT: SHOULD_SHUTDOWN";
	protected static boolean DSCProfileRequested = false;

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	//						Initialization & Shutdown Functions									//
	/*									Start															*/
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * setupInitialNATFoundation
	 * 
	 * This function is the call to actually setup base objects as part of the initialization before any network activity
	 * 
	 **/ 
	private static void setupInitialNATFoundation(Context context) {
		
		// QoS Initialization is first.

		if (!TTQoSSDK.isInitialized()) {
			TTQoSSDK.initialize(context);
		}
		
		TNAT_INTERNAL_Globals.setisInitialized(true);
		
		TNAT_INTERNAL_Globals.setRunningServiceIntegration(inService);
		
		// Initialize Globals that relied on the API Key.
		TNAT_INTERNAL_Globals.setDeploymentToken(TUConfiguration.getDeploymentKey(context));
		 
		// Logging needs the deployment token set just above. A failure throws a RuntimeException
		// and aborts the rest of this setup.
		setupLogging(); 
		
		setUpManagers();

		// initialize before location and phone since it uses it. 
		TNAT_INTERNAL_Globals.setDBUtilities(new TUDBUtilityFunctions());

		// set up location services before the DB.
		TNAT_LISTENER_Location.setUpLocationServices();
		
		TNAT_DB_UtilityFunctions.initializeDBs();
		
		// A stale in-progress flag from an earlier run is cleared before any export can start.
		TNAT_INTERNAL_Preference.setExportInProgressPreference(TNAT_INTERNAL_Globals.getContext(), false);
		
		TUNetworkQueue_Controller.startQueueExecutions();
		
		// A connection left open by an earlier run is closed off before new rows are written.
		checkIfConnectionWasClosed();
	}
	
	protected static boolean checkShouldUpdateDSC() {
		// Any failure reading the refresh time counts as not due, so no DSC download is triggered.
		try {
			long time = getTimeBetweenNowAndNextDSC(TNAT_INTERNAL_Globals.getContext());
			return time == 0;
		}
		catch (Exception e) {
			return false;
		}
	}

	protected static long getTimeBetweenNowAndNextDSC(Context cont) {
		
		UpdateManager um = TNAT_SDK_ConfigurationContainer.getUpdateManager(cont, false, false);
		
		long dscPullTime = um.getLastRefreshTime().getTime();
		long dscUpdateFreq = TNAT_SDK_ConfigurationContainer.getLastDSCUpdateFrequency();
		// Elapsed time is rounded to seconds, so the DSC update frequency is taken in seconds.
		// Example: frequency 3600 and pulled 1000 s ago leaves 2600. An overdue value is clamped
		// to 0, which checkShouldUpdateDSC treats as due.
		long timeElapsed =  TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis()-dscPullTime);
		long timeRemaining = dscUpdateFreq-timeElapsed;
		if (timeRemaining < 0) {
			return 0;
		}
		else {
			return timeRemaining;
		}
	}
	private static TTObject ttObject = null;
	//////////////////////////////////////////////////////////
	//	UTILITY and Uninitialize Methods					//
	//////////////////////////////////////////////////////////
	protected static void checkInitialization() throws TUException {
		String msg="Initialization Check: ";
		
		// Globals initialized but QoS not: QoS is reinitialized. Neither initialized: throws. QoS
		// initialized but globals not: passes unchanged, and the message never says passed.
		if (((TNAT_INTERNAL_Globals.isInitialized())) && (!TTQoSSDK.isInitialized())) {
			TTQoSSDK.initialize(TNAT_INTERNAL_Globals.getContext());
			msg+="passed";
		}
		else if (!(TNAT_INTERNAL_Globals.isInitialized()) && (!(TTQoSSDK.isInitialized()))) {
			TUException test= new TUException("Initialization Exception. Please initialize the SDK.");
			test.getException();
			
			throw new TUException("Initialization Exception");
		}
		
		TNAT_SDK_Logger.i(TAG, msg);
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////
	//			Initialization Main Functions											//
	//////////////////////////////////////////////////////////////////////////////////////
	protected static void initializeRunningInMainActivity(String deploymentKey, Application application) throws TUException {
		inService = false;
		
		fullInitialize(deploymentKey, application, false, true);
		
			
	}
	
	protected static void initializeRunningInService(String deploymentKey, Application application) throws TUException {
		inService = true;
		
		fullInitialize(deploymentKey, application, true, true);
	}
	
	
	private static void fullInitialize(String deploymentKey, Application application, boolean fromService, boolean fromCreate) throws TUException {
		
		TNAT_INTERNAL_Globals.setApplicationReference(application);
		TNAT_INTERNAL_Globals.setContext(application.getApplicationContext());
		
		//check if we need to reset our error tracking because it has expired. 
		TNAT_SDK_Logger.resetErrorCountTrackingIfExpired(System.currentTimeMillis());
		
		// With the kill flag set, nothing is initialized and listeners get a failed initialization
		// broadcast.
		if (TNAT_INTERNAL_Preference.getKillFlag(TNAT_INTERNAL_Globals.getApplicationReference().getApplicationContext())) {
			sendInitializationCompleteBroadcast(application.getApplicationContext(),false);
			return;
		}
		
		//check permissions BEFORE initialization. 
		TUUtilityFunctions.checkAllPermissionStrings(TNAT_INTERNAL_Globals.getApplicationReference().getApplicationContext(), TNAT_SDK_SystemConfiguration.getAllRequiredPermissions());
		
		// make sure we know we are not in the background
		TNAT_SDK_BackgroundCheck.setAppInBackgroundFlag(false);
		
		// The receiver is registered before validation starts so its result broadcast is not
		// missed. It is removed again when no check is needed.
		registerDKValidationCompleteReceiver(TNAT_INTERNAL_Globals.getApplicationReference().getApplicationContext());

		// The stored key is read before validation runs, so tokenCheckCompleteReceiver can compare
		// the previous key with the validated one.
		oldToken = TUConfiguration.getValueFromPreferenceKey(application.getApplicationContext(), "DeploymentKey");
		
		Bundle check = (TNAT_SDK_Helper.shouldCheckToken(TNAT_INTERNAL_Globals.getApplicationReference(), deploymentKey));
		
		if (check.getBoolean(SHOULD_CHECK)) {
			TURegistration.isTokenValidNonBlocking(application, deploymentKey, fromService, fromCreate, true);
		}
		else {
			unRegisterDKValidationCompleteReceiver();
			TNAT_SDK_Helper.setupInitialNATFoundation(TNAT_INTERNAL_Globals.getApplicationReference());
			TNAT_SDK_Helper.sendInitializationCompleteBroadcast(application.getApplicationContext(), true);
		}
	}
	
 	protected static Bundle shouldCheckToken(Context cont, String key) {
		
		boolean keyFailedLastValidation = TURegistration.getTokenExpiredPreference(cont);

		boolean keyReportedAsExpired = expirationTimePassed(cont, System.currentTimeMillis());
		
		String lastCheckedKey = TUConfiguration.getDeploymentKey(cont);
		
		// A missing stored key is replaced by a placeholder, so it falls into the different-key
		// case and forces a check.
		if (lastCheckedKey == null) {
			lastCheckedKey = "First Insert";
		}
		
		boolean shouldCheck = true;
		boolean shouldShutDown = false;
		
		// case 1, key is the same and has not expired and has not failed
		if (lastCheckedKey.equals(key) && !keyReportedAsExpired && !keyFailedLastValidation) {
			shouldCheck = false;
		}
		
		// case 2, key is the same and is expired but has not failed
		else if (lastCheckedKey.equals(key) && keyReportedAsExpired && !keyFailedLastValidation) {
			shouldCheck = true;
		}
		
		// case 3, key is the same and unexpired but has failed
		else if (lastCheckedKey.equals(key) && !keyReportedAsExpired && keyFailedLastValidation) {
			shouldCheck = true;
		}
		
		// key is the same, expired and has failed: shut down
		else if (lastCheckedKey.equals(key) && keyReportedAsExpired && keyFailedLastValidation) {
			try {
				TNAT_SDK_Helper.fullStop();
			} catch (TUException e) {
				e.printStackTrace();
			}
			shouldCheck = false;
			shouldShutDown = true;
		}
		// case 4, keys are different
		else {
			shouldCheck = true;
		}
	
		Bundle returnBund = new Bundle();
		returnBund.putBoolean(SHOULD_CHECK, shouldCheck);
		returnBund.putBoolean(SHOULD_SHUTDOWN, shouldShutDown);
		return returnBund;
	}
	
	protected static boolean expirationTimePassed(Context cont, long currentTime) {
		long expirationTime= getDKExpiryTimeInMilliseconds(cont);
		
		// Strictly greater: a current time equal to the expiry still counts as valid.
		return currentTime>expirationTime;
	}
	
	protected static long getDKExpiryTimeInMilliseconds(Context cont) {
		long expirationTime = TURegistration.getDeploymentKeyExpirationTimeInSeconds(cont);
		
		// The registration stores expiry in seconds. For example, 1700000000 s becomes
		// 1700000000000 ms for comparison with currentTimeMillis.
		expirationTime = expirationTime*1000L;
		
		return expirationTime;
	}
 	
	/**
	 * Sent through LocalBroadcastManager, so only receivers in this process get it.
	 */
	private static void sendInitializationCompleteBroadcast(Context cont, boolean success) {
		
		Intent initBroadcast = new Intent(TNAT_SDK.getInitializationCompleteAction());
		initBroadcast.putExtra(TNAT_SDK.getInitializationComplete_SuccessExtra(), success);
    	LocalBroadcastManager.getInstance(cont).sendBroadcast(initBroadcast);
    	
	}
	
	//////////////////////////////////////////////////////////////////////////////////////
	//							Start of NAT SDK    									//
	//////////////////////////////////////////////////////////////////////////////////////
	private static BroadcastReceiver tokenCheckCompleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context cont, Intent intent) {
			
			Context context = cont.getApplicationContext();
			TNAT_INTERNAL_Globals.setContext(context);
			try {

				/*
				 * set up the bundle to bring in all the variables that were recalled
				 * from the service.
				 */
				Bundle initExtras = intent.getExtras();
				TUInitialization_Object tutInit = (TUInitialization_Object) initExtras.getSerializable(TUSDKCallbacks.getDKValidationSuccessExtra());
                if (tutInit == null) {
                    return;
                }

                /*
                    If the token did not successfully check in - lets check all the possible reasons for this
                 */
                if (!tutInit.wasSuccessFull()) {
                    Bundle check = (TNAT_SDK_Helper.shouldCheckToken(TNAT_INTERNAL_Globals.getApplicationReference(), tutInit.getDeploymentKey()));
                    if (check.getBoolean(TNAT_SDK_Helper.SHOULD_CHECK)) {
                        // Retry the validation while attempts remain
                        int retryAttempt = TNAT_SDK_Token_Check.getRetryAttempts(tutInit.getApplication().getApplicationContext());
                        if (retryAttempt < TNAT_SDK_Token_Check.getCountList().length) {
                            TNAT_SDK_Token_Check.retryRequestToValidateDepKey(tutInit);
                            return;
                        } else {
                            TNAT_SDK_Token_Check.resetRetryAttempts(tutInit.getApplication().getApplicationContext());
                        }
                    }
                }

				/*
                    Regardless of the result, unregister the receiver for these callbacks.
                  */
				unRegisterDKValidationCompleteReceiver();
				
				String deploymentKey = tutInit.getDeploymentKey();
				TNAT_INTERNAL_Globals.setRunningServiceIntegration(tutInit.getIfFromService());
				// Non-short-circuit & and | are used here, so both operands are always evaluated.
				// previousFail sends the next validation result through the full create path
				// below.
				if ((!tutInit.isFromCreate())&(!previousFail)) {
					//from service and everything is good to go as we turned it on. 
					if (tutInit.wasSuccessFull() == true)
					{
						/*
						 	If this was not created initially and it is not running as a service integration, 
						 	make sure that all Foundation components are up and running before data collection begins.
						 */
						if (!TNAT_INTERNAL_Globals.isRunningServiceIntegration()) {
							TNAT_SDK_Helper.setupInitialNATFoundation(TNAT_INTERNAL_Globals.getApplicationReference());
							TNAT_SDK_Helper.start(true);
						}
						return;
					}
					else {
						//was not successful, need to shutdown the SDK.

						previousFail=true;
						TNAT_SDK_Helper.uninitializeSDK();
						//stop without exporting
						TNAT_SDK_Helper.stop(false);
						TNAT_SDK_Helper.sendInitializationCompleteBroadcast(context, tutInit.wasSuccessFull());
						return;
					}
				}
				else if ((tutInit.isFromCreate())| previousFail) {
					if (tutInit.wasSuccessFull()) {
						previousFail=false;
						
						if (TNAT_SDK.isInitialized()) {
							
							// When the validated key equals the key stored before validation,
							// nothing is reloaded. Otherwise the update manager is dropped and, if
							// due, a fresh DSC is requested.
							if (oldToken!=null && oldToken.equals(deploymentKey)) {}
							else {
								TNAT_INTERNAL_Globals.setUpdateManager(null);
								if (TNAT_INTERNAL_Globals.getConfiguration().dynamicConfigurationEnabled && checkShouldUpdateDSC()) {
									TNAT_SDK_ConfigurationContainer.downloadAndProcessDSC(TNAT_INTERNAL_Globals.getContext(),
											true, false, false);
									DSCProfileRequested = true;
								}
							}
							TNAT_SDK_Helper.sendInitializationCompleteBroadcast(context, tutInit.wasSuccessFull());
							return;
						}
						TNAT_INTERNAL_Globals.setUpdateManager(UpdateManagerFactory.getAnUpdateManager(TNAT_INTERNAL_Globals.getContext()));
						TNAT_SDK_Helper.setupInitialNATFoundation(context);
						
						if (TNAT_INTERNAL_Globals.getConfiguration().dynamicConfigurationEnabled) {
							registerDscRefreshReceiver();
							if (checkShouldUpdateDSC()) {
								TNAT_SDK_ConfigurationContainer.downloadAndProcessDSC(TNAT_INTERNAL_Globals.getContext(), 
										true, true, false);
								DSCProfileRequested = true;
							}
						}
						
						TNAT_SDK_Helper.sendInitializationCompleteBroadcast(context, tutInit.wasSuccessFull());
						long lastExportTime = TNAT_INTERNAL_Preference.getLastExportTimePreference(TNAT_INTERNAL_Globals.getContext());
						 // A last export time of 0 means never exported. Setting it to now makes
						 // the first export timer wait a full export period instead of firing at
						 // once.
						 if (lastExportTime == 0) {
							 TNAT_INTERNAL_Preference.setLastExportPreference(TNAT_INTERNAL_Globals.getContext(),System.currentTimeMillis());
						 }
					}
					else {
						//was not successful, need to shutdown the SDK.
						previousFail=true;
						TNAT_SDK_Helper.uninitializeSDK();
						//stop without exporting
						TNAT_SDK_Helper.stop(false);
						TNAT_SDK_Helper.sendInitializationCompleteBroadcast(context, tutInit.wasSuccessFull());
					}
				}
				// Only the create or previous-failure branch reaches this point. The other branch
				// always returns first.
				TNAT_SDK_BackgroundCheck.registerSDKInApplication(tutInit.getApplication(), TNAT_INTERNAL_Globals.getBackgroundCheck());
				
				
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	
	private static void registerDscRefreshReceiver() {
		if (!dscRefreshReceiverIsRegistered) {
		
			IntentFilter dscRefresh = new IntentFilter("TU: Configuration_Refreshed");
	    	LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).registerReceiver(dscRefreshReceiver,dscRefresh);

	    	dscRefreshReceiverIsRegistered = true;
		}
	}
	
	/**
	 * start.
	 * @param shouldExport 
	 *  True to export the data on start; receivers and listeners are then set up once the export completes.
	 *  False to set up receivers and listeners right away. 
	 * 
	 * This function is the call to actually start the sdk off if all values and tests are properly set up. 
	 * 
	 **/
	protected static void start(boolean shouldExport) throws TUException {
		
		// start is refused while DSCProfileRequested is set. In this file only stop() clears it.
		if (DSCProfileRequested) {
			return;
		}
			
		TNAT_SDK_Logger.i(TAG, "Attempting to start NAT"); 
		//stop running thread.
		if (TNAT_INTERNAL_Globals.isRunning()) {
			// A running SDK is stopped first so timers and receivers are not set up twice.
			stop(false);
		}	
		if (TNAT_INTERNAL_Preference.getKillFlag(TNAT_INTERNAL_Globals.getContext())) {
			return;
		}
		
		if (!TNAT_INTERNAL_Globals.isRegistered()) {
			TNAT_SDK_BackgroundCheck.registerSDKInApplication(TNAT_INTERNAL_Globals.getApplicationReference(), TNAT_INTERNAL_Globals.getBackgroundCheck());
		}
		TNAT_INTERNAL_Globals.setRunning(true);
		
		//important to update the device ID as needed to make sure it is ready to go. 
		TNAT_SDK_SystemConfiguration.getDeviceID(TNAT_INTERNAL_Globals.getContext(), 
				TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis()));

		TNAT_INTERNAL_Globals.setConfiguration(new TNAT_SDK_ConfigurationContainer());
		
		startQoS();

		// This receiver is registered before exportDB so the completion broadcast from the export
		// started below is caught.
		registerExportCompleteReceiver();
		
		// With shouldExport, receivers and listeners are set up by exportCompleted in its
		// fromStart branch. A rejected export still broadcasts completion with fromStart.
		if (shouldExport) {
			exportDB(false, true);
		}
	
		TNAT_LISTENER_Location.connectToLocationServices();
		
		updateAppOSVersionCheck();
		 
		// Without an export, receivers and listeners are set up here directly, as the
		// exportCompleted fromStart branch would do.
		if (!shouldExport) {
			//sets up refresh configuration
			TNAT_SDK_ConfigurationContainer.setUpDSCAutoRefreshOnStart(TNAT_INTERNAL_Globals.getContext());
			//set up devices and receivers and listeners. 
			setUpReceiverListener();
			
			//if we don't have a connection at this time, check to see if we need to insert a connection row for no connectivity. 
			if (TUConnectionInformation.getConnectivityState(TNAT_INTERNAL_Globals.getContext()) == TUConnectivityState.None){
				checkIfShouldInsertConnectionInfo(TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis()), true,  
						false);
			} 
		}
	}
	
	
	private static void setUpManagers() {
		TNAT_SDK_Logger.i(TAG, "Setting NAT Managers"); 
		/*
		 * These set up all telephony managers we care about. 
		 */
		enableTelephonyManager();	
	}
	
	// start from the beginning - and set up all listeners / receivers
	private static void setUpReceiverListener() throws TUException {
		TNAT_SDK_Logger.i(TAG, "Setting up receivers and listeners"); 
		registerReceivers();
		setUpTelephonyManger();
	}
	
	private static void registerExportCompleteReceiver() {
		if (!exportCompleteIsRegistered) {
			TNAT_SDK_Logger.i(TAG, "register Export Complete Receiver"); 
			IntentFilter exportResultsIn = new IntentFilter(TUSDKCallbacks.getExportComplete_Action());
			LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).registerReceiver(exportCompleted, exportResultsIn);
			
			exportCompleteIsRegistered = true;
		}
	}
	
	private static BroadcastReceiver qoSUpdate = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Set by stopQoS, so results that arrive while QoS is halted for a passive insert or
			// stop are dropped.
			if (haltQoSInserts) {
				return;
			}
			// This adds a measure of control over getting the same QoS result more than once.
			if (oldIntent == intent) {
				oldIntent = intent;
				return;
			}
			else {
				oldIntent = intent;
			}
			
			// If the Connection DB is emtpy, we should not be placing any records inside the TNData DB.

            if (TNAT_DB_UtilityFunctions.isConnectionDBEmpty()) {
            	return;
            }

            try {
            	TNAT_SDK_Logger.i(TAG, "QoS results in, attempting to insert."); 
			Bundle qosExtras = intent.getExtras();
			
			boolean ThroughputTestOccurred = qosExtras.getBoolean(com.pritavex.qos.sdk.TTQoSSDK.getQosTestExtraHasThroughput());
			
			TNAT_SDK_Logger.i("NATSDK", "ReceivedData hasThroughput=" + ThroughputTestOccurred + ", at Time: " + System.currentTimeMillis()); 
			
			long QoSStartTime = qosExtras.getLong(com.pritavex.qos.sdk.TTQoSSDK.getQoSTestExtraStartTime()); //startTime
			long QoSEndTime = qosExtras.getLong(com.pritavex.qos.sdk.TTQoSSDK.getQosTestExtraEndTime()); //endTime
			boolean testPassed = qosExtras.getBoolean(com.pritavex.qos.sdk.TTQoSSDK.getQoSTestExtraPassed());
			
			long QoSTxBytes = qosExtras.getLong(com.pritavex.qos.sdk.TTQoSSDK.getQosTestEndTxByteCount());
			long QoSRxBytes = qosExtras.getLong(com.pritavex.qos.sdk.TTQoSSDK.getQosTestEndRxByteCount());
			long QoSTxPackets = qosExtras.getLong(com.pritavex.qos.sdk.TTQoSSDK.getQosTestEndTxPacketCount());
			long QoSRxPackets = qosExtras.getLong(com.pritavex.qos.sdk.TTQoSSDK.getQosTestEndRxPacketCount());
			// Start and end times are rounded to seconds to match the connection timestamps used
			// by the sanity filter.
			QoSStartTime = TUUtilityFunctions.getCurrentTimeSecondsRounded(QoSStartTime);
			QoSEndTime = TUUtilityFunctions.getCurrentTimeSecondsRounded(QoSEndTime);
			
			// Server Response / Ping Test values
			double AvgJitt = qosExtras.getDouble(com.pritavex.qos.sdk.TTQoSSDK.getQosTestAvgJitt());
			double MaxJitt = qosExtras.getDouble(com.pritavex.qos.sdk.TTQoSSDK.getQosTestMaxJitt());
			double MinJitt = qosExtras.getDouble(com.pritavex.qos.sdk.TTQoSSDK.getQosTestMinJitt());
			double AvgLat = qosExtras.getDouble(com.pritavex.qos.sdk.TTQoSSDK.getQosTestAvgLat());
			double MaxLat = qosExtras.getDouble(com.pritavex.qos.sdk.TTQoSSDK.getQosTestMaxLat());
			double MinLat = qosExtras.getDouble(com.pritavex.qos.sdk.TTQoSSDK.getQosTestMinLat());
			int PacketsSent = qosExtras.getInt(com.pritavex.qos.sdk.TTQoSSDK.getQosTestPacketsSent());
			// Counts arrive as doubles and are cast to long, which drops any fraction, so 3.9
			// becomes 3.
			long PacketsLost = (long) qosExtras.getDouble(com.pritavex.qos.sdk.TTQoSSDK.getQosTestPacketsLost());
			double PacketsLostPercent = qosExtras.getDouble(com.pritavex.qos.sdk.TTQoSSDK.getQosTestPacketLostPercent());
			long PacketsOutOfSeq = (long) qosExtras.getDouble(com.pritavex.qos.sdk.TTQoSSDK.getQosTestPacketsOutOfSeq());
			long PacketsDiscarded = (long) qosExtras.getDouble(com.pritavex.qos.sdk.TTQoSSDK.getQosTestPacketsDiscarded());
			double DiscardPercent = qosExtras.getDouble(com.pritavex.qos.sdk.TTQoSSDK.getQosTestPacketsDiscardPercent());
			
			// Throughput Test values
			double DlTp = qosExtras.getDouble(com.pritavex.qos.sdk.TTQoSSDK.getQosTestDlTp());
			double UlTp = qosExtras.getDouble(com.pritavex.qos.sdk.TTQoSSDK.getQosTestUlTp());
			long DLTP_TestSize = (long) qosExtras.getDouble(com.pritavex.qos.sdk.TTQoSSDK.getQosTestDltpTestSize());
			long ULTP_TestSize = (long) qosExtras.getDouble(com.pritavex.qos.sdk.TTQoSSDK.getQosTestUltpTestSize());
			
			int Test_Trigger = qosExtras.getInt(com.pritavex.qos.sdk.TTQoSSDK.getQosTestTrigger());
			
			// For Tracking the specific URLs accessed
			String downloadThroughputDNS = qosExtras.getString(com.pritavex.qos.sdk.TTQoSSDK.getQoSTestDownloadThroughputDNS());
			String downloadThroughputIP = qosExtras.getString(com.pritavex.qos.sdk.TTQoSSDK.getQoSTestDownloadThroughputIP());

			String uploadThroughputDNS = qosExtras.getString(com.pritavex.qos.sdk.TTQoSSDK.getQoSTestUploadThroughputDNS());
			String uploadThroughputIP = qosExtras.getString(com.pritavex.qos.sdk.TTQoSSDK.getQoSTestUploadThroughputIP());
			
			String serverResponseDNS = qosExtras.getString(com.pritavex.qos.sdk.TTQoSSDK.getQoSTestServerResponseDNS());
			String serverResponseIP = qosExtras.getString(com.pritavex.qos.sdk.TTQoSSDK.getQoSTestServerResponseIP());

			String formattedDL = "[" + downloadThroughputDNS + "," + downloadThroughputIP + "]";
			String formattedUL = "[" + uploadThroughputDNS + "," + uploadThroughputIP + "]";
			String formattedSR = "[" + serverResponseDNS + "," + serverResponseIP + "]";
	
			// This runs before the sanity filter, so a connection row can be created even when
			// this QoS result is then dropped.
			boolean enteredConnData = TNAT_SDK_Helper.checkIfShouldInsertConnectionInfo(QoSStartTime, false, 
						false);
			
			//Qos Sanity Filter.
			if (!TNAT_SDK_Helper.passesQoSSanityFilter(QoSStartTime, Test_Trigger)) {
				return;
			}
			
			int connID = qosExtras.getInt(com.pritavex.qos.sdk.TTQoSSDK.getQosConnectionID());

	
			TNAT_SDK_QoS_Result_Container qosCont = new TNAT_SDK_QoS_Result_Container(connID, ThroughputTestOccurred, QoSStartTime, QoSEndTime, 
					testPassed, QoSTxBytes, QoSRxBytes, QoSTxPackets, QoSRxPackets, DLTP_TestSize, ULTP_TestSize, Test_Trigger, 
					AvgJitt, MaxJitt, MinJitt, AvgLat, MaxLat, MinLat, PacketsSent, PacketsLost,
					PacketsLostPercent, PacketsOutOfSeq, PacketsDiscarded, DiscardPercent, DlTp, 
					UlTp, formattedDL, formattedUL, formattedSR);
		
			
			//If the application has been in the background such that existing app data usage would be big, flag for insert into
			boolean flag = needToCloseOffApplicationData;

			boolean inPassiveMode = TNAT_INTERNAL_Globals.getConfiguration().enablePassiveMode;
			 
			//Insert the Qos data every time it is called.
			TNAT_DB_InsertDataHelper.insertQoSData(qosCont, inPassiveMode, true);
			
			//insert AppData Usage but check to make sure we don't have a new connection entered. 
            if (TNAT_INTERNAL_Globals.getConfiguration().enableCollectingApplicationDataUsage) {
				// App usage is skipped only when a new connection row was just entered and
				// needToCloseOffApplicationData is set. The flag is read once above, so a change
				// during the insert does not affect it.
				if (!(enteredConnData)|| !(flag)) {
					TNAT_DB_InsertDataHelper.insertAppDataUsageData(connID, true, inPassiveMode);
				}
            }
        }
		catch (Exception e) {
            TNAT_SDK_Logger.log(190, TAG, "Error in QoS Update Receiver", e);
        }
			
		}
	};
	
	private static BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context thisContext, Intent connExtras) {

			// The bundle contains the type of connection and the time
			Bundle intentExtras = connExtras.getExtras();
			int ConnType = intentExtras.getInt(TUSDKCallbacks.getConnectivityChangedType_Extra(),0);
			TUConnectivityState connState = TUConnectivityState.fromRepNumber(ConnType);
			long connectTimeInSeconds = intentExtras.getLong(TUSDKCallbacks.getConnectivityChangedTime_Extra(),0);
			TNAT_INTERNAL_Connection_Result_Container connData = TNAT_DB_InsertDataHelper.insertConnectionDataToObject(connectTimeInSeconds, connState);
			try {
				// QoS is halted before handling the change. The branches below restart it, either
				// directly or through the passive insert's fromMainThread path.
				TNAT_SDK_Helper.stopQoS();
				// The first connectivity event after a stop forces a connection row, runs the
				// start-up test, starts the export timer and resumes QoS. stop() clears this flag.
				if (!isInitialized) {
					isInitialized=true;
					checkIfShouldInsertConnectionInfo(connectTimeInSeconds, true, connData, true);
					activatePeriodicTests(TNAT_SDK_TEST_TRIGGER_ENUM.OnStart, 0);
					startExportTimer();
					startQoS();
				}
				else {
					// A repeat delivery of the same Intent object only resumes QoS.
					if (oldConnIntent==connExtras) {
						oldConnIntent = connExtras ; 
						startQoS();
					}
					else {
						oldConnIntent = connExtras;

						// A connect time earlier than the last stored connection start belongs to
						// an older connection, so it is ignored.
						if (!validateConnectionStartTimes(connectTimeInSeconds)) {
							startQoS();
							return;
						}
						if (connState == TUConnectivityState.None) {
							int connid = TNAT_SDK_Helper.returnConnectionID();

							// The broadcast time is in seconds, and the passive insert expects
							// milliseconds.
							TNAT_SDK_Helper.insertPassiveTestQoSandAppDataOffQueue(connectTimeInSeconds*1000L, false, 
									true, TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange,true, connid);
							checkIfShouldInsertConnectionInfo(connectTimeInSeconds, true, connData, false);
						}
						else {
							if (TUUtilityFunctions.checkLocationAvailability(TNAT_INTERNAL_Globals.getApplicationReference())){
								// A location counts as known only when both latitude and longitude
								// differ from the default error code. Otherwise a fresh location
								// is requested, and the change is handled in its callback.
								if (TNAT_LISTENER_Location.getLastKnownLatitude() != TUException.getDefaultErrorCode()
									&& TNAT_LISTENER_Location.getLastKnownLongitude() != TUException.getDefaultErrorCode()) {
									handleConnectivityChangeEvent(connExtras,connData,false);
								}
								else {
									sendOutPopulatorLocationRequest(connExtras, false);
								}
					        }
							else {
								sendOutPopulatorLocationRequest(connExtras, false);
							}
						}
					}
				}
			}
			catch(Exception e) {
				TNAT_SDK_Logger.log(190,TAG, "Error in Connectivity Receiver onReceive",e);
			}
		}
	};
	
	private static BroadcastReceiver dscRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				TNAT_SDK_Logger.i(TAG, "New DSC received, sync to new prefs and restart functionality");

				// The bundle contains whether you can download and whether you recv'd the same sigs
				Bundle extras = intent.getExtras();
				boolean ableToDownload = extras.getBoolean("TU: DOWNLOAD_DSC_SUCCESS");
				boolean sameSigs = extras.getBoolean("TU: UNCHANGED_CONFIGURATION");

				if (TNAT_INTERNAL_Globals.getConfiguration().dynamicConfigurationEnabled) {
					// When the download failed, a stopped SDK is restarted with the configuration
					// it already has. A successful download restarts with the new one, and
					// sameSigs is passed along.
					if (!ableToDownload) {
						if(!TNAT_SDK.isRunning()){
							TNAT_SDK_ConfigurationContainer.restartSDKAfterNewDSC();
						}
					}
					else {
						TNAT_SDK_ConfigurationContainer.restartAppWithNewConfig(TNAT_INTERNAL_Globals.getContext(), sameSigs);
					}
				}

			} catch (Exception e) {
				TNAT_SDK_Logger.e(TAG, "Error receiving DSC",e);
			}
		}
	};
	
	private static BroadcastReceiver exportCompleted = new BroadcastReceiver() {
		public void onReceive(Context thisContext, Intent exportExtras) {

			String msg = "Export Complete broadcast received";

			TNAT_SDK_Logger.i(TAG,msg);
			boolean success = exportExtras.getBooleanExtra(TUSDKCallbacks.getExportCompleteSuccess_Extra(),false);
			boolean fromStart = exportExtras.getBooleanExtra(TUSDKCallbacks.getExportFromStart_Extra(), false);
			if (success) {
				
				//reset the last export time as long as it was successful.
				TNAT_INTERNAL_Preference.setLastExportPreference(TNAT_INTERNAL_Globals.getContext(),System.currentTimeMillis());

				//If we are exporting logs with data - we need to export the files for TNATAppLogs and TNATLogs
				if (TNAT_INTERNAL_Globals.getConfiguration().enableExportingLogsWithData) {
					// While the SDK runs, logs are concluded but kept alive for further
					// collection. When it is stopped, they are exported and cleared.
					TULogger natAppLogger = TULog.getLogger("TNATAppLogs");
						if (natAppLogger != null) {
						if(TNAT_SDK.isRunning()){
							//Keep export alive as we will still be collecting logs
							natAppLogger.concludeLogs(true);
						}
						else {
							natAppLogger.exportAndClearLogs(true);
						}
						
					}
					
					TULogger natSdkLogger = TULog.getLogger("TNATLogs");
						if (natSdkLogger != null) {
						if(TNAT_SDK.isRunning()){
							//Keep export alive as we will still be collecting logs
							natSdkLogger.concludeLogs(true);
						}
						else {
							natSdkLogger.exportAndClearLogs(true);
						}
					}
					
				}
				
				TNAT_INTERNAL_Preference.setPendingExportFlagPreference(TNAT_INTERNAL_Globals.getContext(), false);
			}
			// After a start-time export, receivers and listeners are set up here, whether or not
			// the export succeeded. A timer export instead restarts periodic tests with OnExport,
			// which runs a test at once.
			if (fromStart) {
				try {
					TNAT_SDK_ConfigurationContainer.setUpDSCAutoRefreshOnStart(TNAT_INTERNAL_Globals.getContext());
					TNAT_SDK_Helper.setUpReceiverListener();
					if (TUConnectionInformation.getConnectivityState(TNAT_INTERNAL_Globals.getContext()) == TUConnectivityState.None){
						checkIfShouldInsertConnectionInfo(TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis()), true, 
								false);
					}

				}
				catch (Exception e) {
					TNAT_SDK_Logger.d(TAG, "Exception: " + e.toString());
				}
			}
			else {
				//on export restart the periodic tests. 
				TNAT_SDK_Helper.resetandRestartPeriodicNetworkTests(TNAT_SDK_TEST_TRIGGER_ENUM.OnExport, 0);
			}
		}
	};
	
	private static void registerReceivers() {
	
		try {
			TNAT_SDK_Logger.i(TAG, "register receivers ");  
			if (TNAT_INTERNAL_Globals.getConfiguration().enableCollectingWifiScans) {
				IntentFilter WifiScanFilter = new IntentFilter(
						WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
				TNAT_INTERNAL_Globals.getContext().registerReceiver(
						TNAT_INTERNAL_Globals.getWifireceiver(), WifiScanFilter);
			}
	
			if (!connectivityReceiverIsRegistered) {
		    	IntentFilter connectivityReceiverFilter = new IntentFilter(TUSDKCallbacks.getConnectivityChanged_Action());
		    	LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).registerReceiver(connectivityReceiver, connectivityReceiverFilter);
		    	
		    	connectivityReceiverIsRegistered = true;
			}
		
	    	
	    	TUDeviceBatteryReceiver.setUpDeviceBatteryReceiver(TNAT_INTERNAL_Globals.getContext());
	    	TUConnectivityReceiver.setUpConnectivityReceiver(TNAT_INTERNAL_Globals.getContext());
	    	
	    	registerDscRefreshReceiver();
	    	
	    	// Set only when every step above succeeded. stopReceivers skips all unregistering
	    	// while this is false.
	    	receiversRegistered = true; 
		}
		catch (Exception e) {
			TNAT_SDK_Logger.log(190,TAG, "Error in registerReceivers()",e);
		}
    	
	}
	
	private static void setUpTelephonyManger() {
		TNAT_SDK_Logger.i(TAG, "setup Telephony manager  ");  
		enableTelephonyManager();
		TNAT_INTERNAL_Globals.getPhoneListener().startUpTelephoneManager();
	}
	private static void enableTelephonyManager() {
		// The telephony manager is created once and kept in the globals.
		if (TNAT_INTERNAL_Globals.getTelephonyManager() == null) {
			TNAT_SDK_Logger.i(TAG, "enable  Telephony manager  ");  
			TU_PhoneStateListener.enableTelephonyManager(TNAT_INTERNAL_Globals.getContext());
			TNAT_INTERNAL_Globals.setTelephonyManager(TU_PhoneStateListener.getTelephonyManager());
		}
	}
	
	protected static void enableWifiManager() {
		TNAT_SDK_Logger.i(TAG, "enable  wifi  manager  ");  
		TNAT_INTERNAL_Globals.setWifiManager((WifiManager) TNAT_INTERNAL_Globals.getContext().getSystemService(
				Context.WIFI_SERVICE));
	}
	
	
	protected static void setupLogging(){
		try {
			Context contextIn = TNAT_INTERNAL_Globals.getContext();
			// An empty token is fetched again from configuration before the logger is built.
			if (TNAT_INTERNAL_Globals.getDeploymentToken().equals("")) {
				TNAT_INTERNAL_Globals.setDeploymentToken(TUConfiguration.getDeploymentKey(contextIn));
			}
			
			String deploymentKeyIn = TNAT_INTERNAL_Globals.getDeploymentToken();
			String sdkReportingNameIn = "TNATLogs";
			String sdkVerIn = String.valueOf(TNAT_SDK_SystemConfiguration.getSDKVersion());
			String dbVerIn = String.valueOf(TNAT_SDK_SystemConfiguration.getDatabaseVersion());
	
			TULoggerConfig initWith = new TULoggerConfig(contextIn, deploymentKeyIn, sdkReportingNameIn, sdkVerIn, dbVerIn);
			
			TNAT_SDK_Logger.setLogger(TULog.init(initWith));
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Logging initialization failure.", e);
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////////
	//			Periodic Network Testing Functions										//
	//////////////////////////////////////////////////////////////////////////////////////

	
	
	
	protected static synchronized void runScan(boolean doTP, long connectTime, TNAT_SDK_TEST_TRIGGER_ENUM trigger) {
		
		startCPUMeasurement();
		class _1RunAppropriateScan implements Runnable {
			boolean tp=false;
			long connTime = 0;
			TNAT_SDK_TEST_TRIGGER_ENUM trig;
			
			
			_1RunAppropriateScan(boolean doThroughputTest, long ConnectTime, TNAT_SDK_TEST_TRIGGER_ENUM trigger) {
				tp = doThroughputTest;
				connTime = ConnectTime;
				trig =trigger;
			}
			
			@Override
			public void run() {
				TNAT_SDK_Helper.processConnection(tp, connTime,trig);
			}
			
		}
		Runnable runa = new _1RunAppropriateScan(doTP, connectTime,trigger);
		
		// Runs on the calling thread. Only the CPU measurement above runs on its own thread.
		runa.run();
	}
	

	private static void startExportTimer() {
		if (TNAT_INTERNAL_Globals.getConfiguration().exportTimerEnabled) {
			TNAT_SDK_Logger.i(TAG, "start export timer   ");  
			//The way it is set up is that it will export based on the export frequency
			int delay = TNAT_INTERNAL_Globals.getConfiguration().exportFrequency*60*1000;//in milliseconds!
			long startDelay = getExportStartDelay();
	
			TNAT_INTERNAL_Globals.getExportTimer().schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						//call to export our data. 
						TNAT_SDK_Helper.exportDB(false, false);
					} catch (TUException e) {
						e.printStackTrace();
					}
					catch (Exception e) {
						TNAT_SDK_Logger.e(TAG, "Error starting Export Timer", e);
					}
				}
			}, startDelay, delay);
		}
		
	}
    
	private static void activeScan(final boolean shouldDoTPTest, final boolean shouldDoSRTest,long delay) {
		
		// The counter starts at delay/1000 so the modulo checks line up with the first scheduled
		// tick. With throughput every 300 s and server response every 60 s, delay is 60000, so the
		// first tick sees 60: 60 % 300 != 0 but 60 % 60 == 0, so a server response test runs. At
		// 300 the throughput test runs and that tick's server response test is skipped. With delay
		// 0 the counter starts at 0, so the first tick runs a test at once.
		timerIterationCounter = (int) (delay/1000);
		
		TNAT_INTERNAL_Globals.getNetworkTestTimer().schedule(new TimerTask() {
            @Override
            public void run() {
            	try {
            		// The counter wraps to 0 one step before Integer.MAX_VALUE, so the increment
            		// below never overflows into negative values.
            		if (timerIterationCounter == 2147483646) {
            			timerIterationCounter = 0;
            		}
					if (shouldDoTPTest) {
						if (timerIterationCounter % TNAT_INTERNAL_Globals.getConfiguration().periodicThroughputTestFrequency == 0){
            				runScan(true, 0, TNAT_SDK_TEST_TRIGGER_ENUM.OnThroughputTimer);
            			}
            			else if (shouldDoSRTest && (timerIterationCounter % TNAT_INTERNAL_Globals.getConfiguration().periodicServerResponseTestFrequency == 0)) {
            				runScan(false, 0, TNAT_SDK_TEST_TRIGGER_ENUM.OnServerResponseTimer); 
            			}
            		}
            		else {
            			if (shouldDoSRTest && (timerIterationCounter % TNAT_INTERNAL_Globals.getConfiguration().periodicServerResponseTestFrequency == 0)) {
            				runScan(false, 0, TNAT_SDK_TEST_TRIGGER_ENUM.OnServerResponseTimer); 
            			}
            		}
    				timerIterationCounter = (timerIterationCounter+1);
				
                }
				catch (Exception e) {
					String error = "Error inside data collection loop";
					TNAT_SDK_Logger.e(TAG, error, e);
				}
            }
    	
        }, delay, 1000L); //to be done every second. 
	}
	
	protected static void resetandRestartPeriodicNetworkTests(TNAT_SDK_TEST_TRIGGER_ENUM trigger, long connectTime) {
		try {
			if(!TNAT_INTERNAL_Globals.isRunning()){
           		return;
			}
			TNAT_SDK_Logger.i(TAG, "Resetting timers and execution loop. Likely from connection change.");
			TNAT_SDK_Helper.resetPeriodicNetworkTestTimers(); 
			TNAT_SDK_Helper.activatePeriodicTests(trigger, connectTime);
		}
		catch (Exception e) {
			TNAT_SDK_Logger.log(190,TAG, "Error in resetandRestart()",e);
		}
	}
	
	/**
	 * OnStart, OnExport, ConnectionChange and LocationChange run a throughput scan at once. The
	 * periodic loop then waits for the shorter enabled period. Example: throughput 300 s and
	 * server response 60 s give a delay of 60 s, or 60000 ms. With no immediate scan the delay is
	 * 0.
	 */
	private static void activatePeriodicTests(TNAT_SDK_TEST_TRIGGER_ENUM trigger, long connectTime) {
		boolean testRunning = false;
		// These triggers run a test right away
		if (trigger.equals(TNAT_SDK_TEST_TRIGGER_ENUM.OnStart)||
				trigger.equals(TNAT_SDK_TEST_TRIGGER_ENUM.OnExport)||
				trigger.equals(TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange)||
				trigger.equals(TNAT_SDK_TEST_TRIGGER_ENUM.LocationChange)) {
			runScan(true, connectTime, trigger);
			testRunning = true;
		}
		// Do we do periodics?
		boolean TP = TNAT_INTERNAL_Globals.getConfiguration().enablePeriodicThroughputTest;
		boolean SR = TNAT_INTERNAL_Globals.getConfiguration().enablePeriodicServerResponse;
		if ((TP||SR)) { 
			// One QoS Test occurred upon creation, we need to set the timers to account for any time difference.
			long delay = 0;
			// Do we just kick off into periodics or do we need to count down to the first one
			if (testRunning == true) { // No - We need to count down.
				// We have a count down in Seconds, now we must account for any scans that just got executed
				if (TP && SR) { // both count down, pick the smaller of the two, and count from there
					if (TNAT_INTERNAL_Globals.getConfiguration().periodicServerResponseTestFrequency < 
							TNAT_INTERNAL_Globals.getConfiguration().periodicThroughputTestFrequency) {
						delay = TNAT_INTERNAL_Globals.getConfiguration().periodicServerResponseTestFrequency; 
					}
					else {
						delay = TNAT_INTERNAL_Globals.getConfiguration().periodicThroughputTestFrequency;
					}
				}
				else if (TP) {
					delay = TNAT_INTERNAL_Globals.getConfiguration().periodicThroughputTestFrequency;
				}
				else { //(SR) already confirmed value of TP || SR before.
					delay = TNAT_INTERNAL_Globals.getConfiguration().periodicServerResponseTestFrequency;
				}
				//PeriodicThroughputTestFrequency and periodicServerResponseTestFrequency are in Seconds - Therefore we convert to milliseconds. 
				delay = delay * 1000L; 
				
			}
			activeScan(TP,SR,delay);
		}
	}
	
	
	private static void resetPeriodicNetworkTestTimers() {
		//reset timer for throughput and server response both in Seconds. 

		timerIterationCounter = 0;
		resetNetworkTestTimer();
	}
	
	private static void resetNetworkTestTimer() {
		// A cancelled java.util.Timer rejects new tasks with IllegalStateException, so a fresh
		// Timer replaces it. A null timer is left as it is.
		if (TNAT_INTERNAL_Globals.getNetworkTestTimer() != null) {
			TNAT_INTERNAL_Globals.getNetworkTestTimer().cancel();
			TNAT_INTERNAL_Globals.getNetworkTestTimer().purge();
			TNAT_INTERNAL_Globals.setNetworkTestTimer(new Timer());
		}
	}
	
	private static void resetExportTimer() {
		if (TNAT_INTERNAL_Globals.getExportTimer() != null) {
			TNAT_INTERNAL_Globals.getExportTimer().cancel();
			TNAT_INTERNAL_Globals.getExportTimer().purge();
			TNAT_INTERNAL_Globals.setExportTimer(new Timer());
		}
	}
	
	
	//////////////////////////////////////////////////////////
	//	Processing Incoming QoS Methods				//	
	//////////////////////////////////////////////////////////	
	/**
	 * Process the current connection.
	 * @param ConnectTime 
	 * The time which the current connection started 
	 * 
	 * This function call will process what happens when you call a scan. 
	 *  First, check if the database is full,
	 *  then make sure the device and connection rows are in place,
	 *  then run the QoS tests for the current connection.
	 * 
	 **/
	protected synchronized static void processConnection(boolean DoTpTest, long ConnectTime, TNAT_SDK_TEST_TRIGGER_ENUM trigger) {
		TNAT_SDK_Logger.i("Processing Connection", "Do TP: " +DoTpTest + ", Trigger: " + trigger.toString());  
		try {
			TNAT_SDK_Logger.i(TAG, "Processing the current connection");  

			// Once the TNData file has reached its size limit, no rows are added and no tests run.
			if (TUDBUtilityFunctions.checkIsFileSizeLimitReached(TNAT_INTERNAL_Globals.getContext(), 
					"TNData", TNAT_INTERNAL_Globals.getDBUtilities())) {
				return;
			}
			
			long unixTimeStamp = TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis());
	
			// A connect time of 0 means "now", in seconds.
			if (ConnectTime == 0) { 
				ConnectTime = unixTimeStamp;
			}
			
			TNAT_SDK_Helper.checkIfShouldInsertDeviceInfo(unixTimeStamp, false);
			
			boolean FromConnectionChange = false;
			if (trigger.equals(TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange)) {
				FromConnectionChange = true;
			}
            // A periodic scan that finds a different connection is skipped up to three times in a
            // row. On the fourth time it is treated as a connection change and a new connection
            // row is inserted. A matching connection resets the count.
            if (!FromConnectionChange) {
            	boolean connSame = isConnectionTheSame();
            	if (!connSame) {
            	    // retryQoS counts 0, 1, 2 on skipped runs. Once it reaches 3, this run goes
            	    // ahead and the count returns to 0.
            	    if (retryQoS < 3) {
                        retryQoS++;
                        return;
                    }
            		FromConnectionChange = true;
            	}
            	retryQoS=0;
            }
			
            checkIfShouldInsertConnectionInfo(ConnectTime, FromConnectionChange,  
					false);

			
			runActualQosTests(new TNAT_DB_InsertDataHelper(), DoTpTest, trigger);
			String msg;
			if (TUConnectionInformation.isOnWifi(TNAT_INTERNAL_Globals.getContext())) {
				msg = "Wifi AP";
			}
			else if (TUConnectionInformation.isOnMobile(TNAT_INTERNAL_Globals.getContext())) {
				msg = "Mobile AP";
			}
			else {
				msg = "Unknown Connection";
			}
			msg += " : connection processed";
			TNAT_SDK_Logger.i(TAG, msg); 
		}
		catch (Exception e) {
			TNAT_SDK_Logger.log(190,TAG, "Error in processConnection()" + e.getMessage(),e);
		}
		 
	}
	
	//responsible for getting and checking the deviceID and inserting info into DB. 
	/**
	 * checkIfShouldInsertDeviceInfo.
	 * @param timeStamp the time we are possibly inserting the device ID or updating it.
	 * @param forceNewRow attempts to ensure a new row is created regardless of database state. 
	 * 
	 * 
	 **/	
	protected synchronized static void checkIfShouldInsertDeviceInfo(long timeStamp, boolean forceNewRow) {
		TNAT_SDK_Logger.i(TAG, "check if should insert device info   ");  
		if (TNAT_DB_UtilityFunctions.isTableEmpty(TNAT_DBTABLE_Device.DATABASE_TABLE)|| forceNewRow) {
			
			String devID = TNAT_SDK_SystemConfiguration.getDeviceID(TNAT_INTERNAL_Globals.getContext(),
					timeStamp);
			
			TNAT_DB_InsertDataHelper.insertDeviceData(devID, timeStamp);
		}
		//otherwise make sure the stored DeviceID is valid.
		else if (!checkDeviceIDisProper()) {
			TNAT_SDK_Logger.i(TAG + "exportDb()", "Device Id Could not be updated properly.");
		}
	}
	
	/**
	 * checkIfShouldInsertConnectionInfo.
	 * @param unixTimeStampInSeconds the time of the connection row to insert
	 * @return true if a connection row was inserted
	 * 
	 **/			
	protected synchronized static boolean checkIfShouldInsertConnectionInfo(long unixTimeStampInSeconds, boolean FromConnectionChange,  
			TNAT_INTERNAL_Connection_Result_Container conninfo, boolean fromStart) {
		
		TNAT_SDK_Logger.i(TAG, "check if should insert connection  info FromConnectionChange   " + FromConnectionChange);  
		//From Connection change = false ==> periodic
		if (FromConnectionChange ==false && (!TNAT_DB_UtilityFunctions.isConnectionDBEmpty())) {
			return false;
		}
		// While the first connection row is pending, further calls are refused so the first row is
		// not inserted twice.
		if (TNAT_INTERNAL_Globals.isConnectionEntryPending()) {	
			return false;
		} 
		// This is returned if we have an empty Connection Database, and we are attempting to create our first row
		
		if (TNAT_DB_UtilityFunctions.isConnectionDBEmpty()) {
			TNAT_INTERNAL_Globals.setConnectionEntryPending(true);
		}
		
		// This is the process of reserving space for the connection data. 
		
		if (conninfo == null) {
			TUConnectivityState connState = TUConnectionInformation.getConnectivityState(TNAT_INTERNAL_Globals.getContext());
			TNAT_INTERNAL_Globals.setConnectionContainer(TNAT_DB_InsertDataHelper.insertConnectionDataToObject(
				unixTimeStampInSeconds, connState));
		}
		else {
			TNAT_INTERNAL_Globals.setConnectionContainer(conninfo);
		}
		
		
		if ((!FromConnectionChange) && (!TNAT_DB_UtilityFunctions.isConnectionDBEmpty())) {
			if (!TNAT_INTERNAL_Globals.isConnectionEntryPending()) {
				return false;
			}
		}
		
		// App data deltas are reset before the new connection row is written, so usage is counted
		// from this connection on.
		resetApplicationBasedDeltas();
		
		// Refresh the device ID if needed.
		TNAT_SDK_SystemConfiguration.checkRefreshDeviceID(TNAT_INTERNAL_Globals.getContext(), unixTimeStampInSeconds);
		
        TNAT_DB_InsertDataHelper.insertConnectionData(TNAT_INTERNAL_Globals.getConnectionContainer(), unixTimeStampInSeconds, fromStart);
		
		return true;
	}
	
	protected synchronized static boolean checkIfShouldInsertConnectionInfo(long unixTimeStampInSeconds, boolean FromConnectionChange,  
			boolean firstConnectionInReceiver) {
		return checkIfShouldInsertConnectionInfo(unixTimeStampInSeconds, FromConnectionChange,  
				null, firstConnectionInReceiver) ;
	}
	
	
	
	/**
	 * stopQoS.
	 * 
	 * Stops the QoS tests, clears them from the queue and unregisters the QoS result receiver. 
	 * 
	 **/
	protected static void stopQoS() {
		// The halt flag is set before anything else, so results arriving during teardown are
		// ignored. Queued throughput and server response tests are then dropped from the queue.
		haltQoSInserts=true;
		TUNetworkQueue_Controller.stopQueueExecutions();
		TTQoSSDK.stopThroughputAndServerResponseTests();
		
		// Remove any pending throughput and server response tests from the queue. 
		
        TUNetworkQueue_Controller.removeAnyOldValuesFromQueue("THROUGHPUT_TEST");
        TUNetworkQueue_Controller.removeAnyOldValuesFromQueue("SERVER_RESPONSE_TEST");
        
		if (qoSUpdateIsRegistered) {
			if ((qoSUpdate != null)) {
				LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).unregisterReceiver(qoSUpdate);
		        qoSUpdateIsRegistered = false;
			}
		}

	}
	
	protected static void startQoS() {
		// Inserts are allowed again before tests and the queue restart, so their first results are
		// kept.
		haltQoSInserts=false;
		TTQoSSDK.startThroughputAndServerResponseTests();
		TUNetworkQueue_Controller.startQueueExecutions();
		if (!qoSUpdateIsRegistered) {
			IntentFilter NewQoSUpdatesIn = new IntentFilter(com.pritavex.qos.sdk.TTQoSSDK.getQoSTestAction());			
	        LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).registerReceiver(qoSUpdate, NewQoSUpdatesIn);
	
	        qoSUpdateIsRegistered = true;
		}
	}
	
	private static synchronized void runActualQosTests(TNAT_DB_InsertDataHelper insertInto, boolean DoTpTest, TNAT_SDK_TEST_TRIGGER_ENUM trigger) {

        //Nothing to do without location permission.
        if (!checkForLocPermission()) {
            return;
        }
        boolean wifiConnected = TUConnectionInformation.isOnWifi(TNAT_INTERNAL_Globals.getContext());
		boolean mobileConnected = TUConnectionInformation.isOnMobile(TNAT_INTERNAL_Globals.getContext());
		boolean inPassiveMode = TNAT_INTERNAL_Globals.getConfiguration().enablePassiveMode;
		TNAT_SDK_Logger.i(TAG, "run actual QOS tests:  inPassiveMode " + inPassiveMode +"Trigger: " + trigger.toString() + " Do TP: " + DoTpTest);  
		if (trigger.equals(TNAT_SDK_TEST_TRIGGER_ENUM.LocationChange)) {
			if (!TNAT_SDK_NetworkFilter.passesNetworkLocationTestFilter(TNAT_INTERNAL_Globals.getContext(), DoTpTest)) {
				return;
			}
		}
		int connid = returnConnectionID();
		//if we are not with passive mode yet 
		if (inPassiveMode == false) {
			if (wifiConnected == true) {
				insertInto.RequestQoSData(DoTpTest, trigger.getValue()); 
			}
			else if (mobileConnected == true) {
				//if it was a new connection - and we want to run a QoS test for this new connection - run it
				if (trigger.equals(TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange)) {
					if (TNAT_INTERNAL_Globals.getConfiguration().enableQoSTestOnConnectivityChange) {
						runMobileTest(insertInto, DoTpTest, trigger);
					}
				}
				else if (trigger.equals(TNAT_SDK_TEST_TRIGGER_ENUM.LocationChange)) {
					if (TNAT_INTERNAL_Globals.getConfiguration().enableQoSTestOnLocationChange) {
						runMobileTest(insertInto, DoTpTest, trigger);
					}
				}
				else if ((!trigger.equals(TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange))&&(!trigger.equals(TNAT_SDK_TEST_TRIGGER_ENUM.LocationChange))) {
					runMobileTest(insertInto, DoTpTest, trigger);
				}
			}
			else {
				insertPassiveTestQoSandAppData(System.currentTimeMillis(), false,false, trigger,connid);
			}
			
		}
		else {
			insertPassiveTestQoSandAppData(System.currentTimeMillis(), false,false, trigger,connid);
		}
		
	}
	
	
	
	private static boolean runMobileTest(TNAT_DB_InsertDataHelper insertInto, boolean doTP, TNAT_SDK_TEST_TRIGGER_ENUM Trigger) {
		boolean success = false; 
		TNAT_SDK_Logger.i(TAG, "run mobile test  doTP  " + doTP);  
		// Over cellular the throughput test needs both the option and doTP. Otherwise a server
		// response test is tried. With neither option a passive row is written, and false is
		// returned.
		if (TNAT_INTERNAL_Globals.getConfiguration().enableThroughputTestOverCellular && (doTP)) {
			success = insertInto.RequestQoSData(true, Trigger.getValue());
		}
		else if (TNAT_INTERNAL_Globals.getConfiguration().enableServerResponseTestOverCellular){
			success = insertInto.RequestQoSData(false, Trigger.getValue());
		}
		else {
			int connid = returnConnectionID();
			insertPassiveTestQoSandAppData(System.currentTimeMillis(),false, false,Trigger,connid);
		}
		return success;
	}
	
	protected synchronized static void insertPassiveTestQoSandAppData(long currentTimeInMillis, boolean TPOccurred, 
			boolean testPassed, TNAT_SDK_TEST_TRIGGER_ENUM trig, int connid) {
		insertPassiveTestQoSandAppDataOffQueue(currentTimeInMillis, TPOccurred, 
				testPassed, trig, true,connid);
	}
	
	protected synchronized static void insertPassiveTestQoSandAppDataOffQueue(long currentTimeInMillis, boolean TPOccurred,
			boolean testPassed, TNAT_SDK_TEST_TRIGGER_ENUM trig, final boolean fromMainThread, final int conndata) {
        //Nothing to do without location permission.
        if (!checkForLocPermission()) {
            return;
        }
		// Stop all data collection and scans while inserting; they are restarted at the end. 
		if (fromMainThread) {
			stopQoS();
		}
	
		// If the Connection DB is emtpy, we should not be placing any records inside the TNData DB.
		
        if (TNAT_DB_UtilityFunctions.isConnectionDBEmpty()) { 
        	if (fromMainThread) { startQoS(); }
        	return;
        }
        
		TNAT_SDK_Logger.i(TAG, "insert QOS and app data usage+ testPassed " + testPassed + " about to input passive row if able");  
		
		if (!TNAT_SDK_NetworkFilter.passesNetworkTestFilter( 
        		TNAT_INTERNAL_Globals.getContext(), 
        		TNAT_SDK_NetworkFilter.NetworkTestTypeTag.PassiveTAG)) {
		    if (fromMainThread) { startQoS(); }
		    return;
		}
        
		// Passive rows must have strictly increasing times. A row with the same millisecond or an
		// earlier one is dropped. The timestamp is claimed here, before the insert, so a later
		// failure still blocks that time.
		if (currentTimeInMillis <= lastPassiveTestInsertTimeInMillis) {
			if (fromMainThread) { startQoS(); }
			return;
		}
		else {
			lastPassiveTestInsertTimeInMillis = currentTimeInMillis;
		}
		 
		long QoSTxBytes = TrafficStats.getTotalTxBytes();
		long QoSRxBytes = TrafficStats.getTotalRxBytes();
		long QoSTxPackets = TrafficStats.getTotalTxPackets();
		long QoSRxPackets = TrafficStats.getTotalRxPackets();
		
		long currentTimeInSeconds = TUUtilityFunctions.getCurrentTimeSecondsRounded(currentTimeInMillis);
		
		final TNAT_SDK_QoS_Result_Container qosCont = new TNAT_SDK_QoS_Result_Container(conndata, 
				TPOccurred, currentTimeInSeconds, currentTimeInSeconds, testPassed, 
				QoSTxBytes, QoSRxBytes, QoSTxPackets, QoSRxPackets,  trig.getValue());
		// A negative CPU value is treated as no reading yet. In that case the CPU is measured on a
		// new thread and the row is inserted there. Otherwise the row is inserted now with the
		// stored value and a fresh measurement is started for the next row.
		if (TNAT_INTERNAL_Globals.getLastCPU()>= 0) {
			TNAT_DB_InsertDataHelper.insertQoSData(qosCont, true, fromMainThread);
			startCPUMeasurement();
		}
		else {
			new Thread(new Runnable() {
				public void run() {
					TNAT_INTERNAL_Globals.setLastCPU(TUDeviceMetrics.getDeviceCPU());
					TNAT_DB_InsertDataHelper.insertQoSData(qosCont, true, fromMainThread);
				}
			}).start();	
		}
		
		if (TNAT_INTERNAL_Globals.getConfiguration().enableCollectingApplicationDataUsage) {
			TNAT_DB_InsertDataHelper.insertAppDataUsageData(conndata, fromMainThread, true);
		}
		TNAT_SDK_NetworkFilter.setLastPassiveTestTime(TNAT_INTERNAL_Globals.getContext(), 
				currentTimeInSeconds, TNAT_SDK_NetworkFilter.NetworkTestTypeTag.PassiveTAG);
		
		if (fromMainThread) {
			startQoS();
		}	
	}
	
	/**
	 * Picks a connection id from the cached global and the last id in the table, using -1 for
	 * "none". Examples: global -1 and table 7 gives 7; global 5 and table 7 gives 5; global 7 and
	 * table 5 gives 5; global 4 and table -1 gives -1, because a missing table id wins whenever
	 * the global is not smaller.
	 */
	public static synchronized int returnConnectionID() {
		int conndata = TNAT_INTERNAL_Globals.getLastKnownConnectionId();
		int conndata2 = TNAT_DBTABLE_Connection.getLastConnectionID();
		if (conndata==-1) {
			if (conndata2 == -1) {
				return -1;
			}
			else {
				return conndata2;
			}
		}
		else if (conndata < conndata2) {
			return conndata;
		}
		else {
			if (conndata2 == -1) {
				return -1;
			}
			return conndata2;
		}
	}
	

	
	//////////////////////////////////////////////////////////////////////////////////////
	//			Call Stop() /// killApp
	//////////////////////////////////////////////////////////////////////////////////////
	
	private static boolean updateAppOSVersionCheck() {
		TNAT_SDK_Logger.i(TAG, "Checking to see if app version has updated."); 
		//check and see if this is the same app version as last time on this device.
		String currentSDKVersion = TNAT_SDK_SystemConfiguration.getSDKVersion();

		String userPreferenceSDKVersion = TNAT_INTERNAL_Preference.getSDKVersionPreference(TNAT_INTERNAL_Globals.getContext());

		boolean newVersionUpdate = TUUtilityFunctions.versionStringIncreased(currentSDKVersion, userPreferenceSDKVersion);

		// A newer SDK version drops and recreates the database, then adds a fresh device row.
		if (newVersionUpdate) {
			// Delete the DB and recreate it for the new version
			TNAT_DB_UtilityFunctions.deleteOldDataBaseAndReferencesThenRecreate();
            TNAT_SDK_Logger.d(TAG, "Updating app version.");
			TNAT_INTERNAL_Preference.setSDKVersionPreference(TNAT_INTERNAL_Globals.getContext(), currentSDKVersion);
			
			checkIfShouldInsertDeviceInfo(
					TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis()), false);
			
			return true;
		}
		return false;
	}
	
	
	

	/**
	 * This will stop the SDK and unregister the lifecycle watchers, this must be paired with start() to fully ensure it is stopped/started.
	 * @throws TUException
	 */
	public static void fullStop() throws TUException {
		TNAT_SDK_BackgroundCheck.unRegisterSDKInApplication(TNAT_INTERNAL_Globals.getApplicationReference(), 
				TNAT_INTERNAL_Globals.getBackgroundCheck());
		boolean insertPassive = false;
		// The OnStop passive row is inserted only when the SDK was running.
		if (TNAT_INTERNAL_Globals.isRunning()) { 
			insertPassive = true;
		}
		stop(insertPassive);
	}
	
	/**
	 * stop.
	 * 
	 * This function depicts what should happen when we want to stop the SDK. 
	 * 
	 **/
	protected static void stop(boolean insertPassiveTest) {
		// Stopping an SDK that fails the initialization check does nothing.
		try {
			checkInitialization();
		} catch (Exception e) {
			return;
		}
		try {
			
			TNAT_SDK_Logger.i(TAG, "Attempting to stop NAT"); 
			// The running flag is cleared first, so resetandRestartPeriodicNetworkTests returns
			// early during teardown.
			TNAT_INTERNAL_Globals.setRunning(false);
			isInitialized = false;
			DSCProfileRequested = false;
	
			stopReceivers();
			stopListeners();
			
			resetPeriodicNetworkTestTimers();
			resetExportTimer();
			
	 
			long time = System.currentTimeMillis();
			
			stopQoS();
			
			//close off the last connection and optionally insert a passive row. 
			int lastConnid;
			TNAT_DB_UtilityFunctions.checkDBInitialized();
			// The last connection is closed at the stop time. Its id is used for the optional
			// OnStop passive row.
			lastConnid = TNAT_DB_UtilityFunctions.UpdateConnectionsECTS(TUUtilityFunctions.getCurrentTimeSecondsRounded(time));
			if (insertPassiveTest) {
				insertPassiveTestQoSandAppDataOffQueue(time, false,true, TNAT_SDK_TEST_TRIGGER_ENUM.OnStop, true,lastConnid);
				stopQoS();
			}
			TNAT_INTERNAL_Preference.setExportInProgressPreference(TNAT_INTERNAL_Globals.getContext(), false);
			
			//kill off refreshes
			TNAT_SDK_ConfigurationContainer.stopDSCAutoUpdate();
		}
		catch (Exception e) {
			TNAT_SDK_Logger.w(TAG,"Error in stop(): ");
		}
	}
	
	private static void stopListeners() {
		try {
			TNAT_SDK_Logger.i(TAG, "stop listener ");  
			
			// Make sure we have a listener
			if (TNAT_INTERNAL_Globals.getTelephonyManager() != null) {
				// Location services are removed only when a telephony manager exists.
				TNAT_INTERNAL_Globals.getTelephonyManager().listen(TNAT_INTERNAL_Globals.getPhoneListener(), PhoneStateListener.LISTEN_NONE);
				TNAT_LISTENER_Location.removeLocationServices();
			}
		}
		catch (Exception e) {
			String error = "Error stopping listeners";
			TNAT_SDK_Logger.e(TAG, error, e);
		}
	}
	private static void stopReceivers() {
		
		try {
			if (receiversRegistered) {
				TNAT_SDK_Logger.i(TAG, "stop receivers  "); 
				unRegisterDKValidationCompleteReceiver();
				
				unRegisterExportCompleteReceiver();
	
				if (TNAT_INTERNAL_Globals.getConfiguration().enableCollectingWifiScans) {
					if (TNAT_INTERNAL_Globals.getWifireceiver() != null) {
						TNAT_INTERNAL_Globals.getContext().unregisterReceiver(
								TNAT_INTERNAL_Globals.getWifireceiver());
					}
				}
				
		    	TUDeviceBatteryReceiver.removeDeviceBatteryReceiver(TNAT_INTERNAL_Globals.getContext());
		    	TUConnectivityReceiver.removeConnectivityReceiver(TNAT_INTERNAL_Globals.getContext());
		    	if (connectivityReceiverIsRegistered) {
		    		if ((connectivityReceiver != null)) {
		    			LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).unregisterReceiver(connectivityReceiver);
		    			
		    			connectivityReceiverIsRegistered = false;
		    		}
		    	}
		    	unregisterDSCRefreshReceiver();

				receiversRegistered = false;
			}
		}
		catch (Exception e) {
			String error = "Error stopping receivers";
			TNAT_SDK_Logger.w(TAG, error);
		}
	}
	
	private static void unregisterDSCRefreshReceiver() {
		if(dscRefreshReceiverIsRegistered) {
			if ((dscRefreshReceiver != null)) {
				LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).unregisterReceiver(dscRefreshReceiver);

				dscRefreshReceiverIsRegistered = false;
			}
		}
	}
	
	private static void unRegisterDKValidationCompleteReceiver() {
		try {
	    	if (tokenCheckCompleteReceiverIsRegistered) {
				LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).
					unregisterReceiver(tokenCheckCompleteReceiver);
				tokenCheckCompleteReceiverIsRegistered = false; 
	    	}
		}
		catch (Exception e) {
			//means it is already unregistered
		}
	}
	
	public static void unRegisterExportCompleteReceiver() {
		if (exportCompleteIsRegistered && (exportCompleted != null)) {
			TNAT_SDK_Logger.i(TAG, "unregister Export Complete Receiver"); 
			LocalBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).unregisterReceiver(exportCompleted);
	    	
	    	exportCompleteIsRegistered = false;
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////////
	//			Import/ Export functions of the SDK										//
	//////////////////////////////////////////////////////////////////////////////////////
		
	protected synchronized static boolean shouldExport(boolean force) {
		boolean validateExport = validateExportFrequencyConstraints();
		//abort if it is too early for the next export, unless forced. 
		if (validateExport== false) {
			if (!force) {
				return false;
			}
		}
		
		int isEmpty = TUDBUtilityFunctions.isDbEmpty(TNAT_INTERNAL_Globals.getDbInstance());
		boolean isDevDBEmpty = TNAT_DB_UtilityFunctions.isTableEmpty(TNAT_DBTABLE_Device.DATABASE_TABLE);
		
		String msg = "TriggerDBExport Started";
		TNAT_SDK_Logger.i(TAG,msg);
		boolean performExport = false;
		
		boolean isWifi = TUConnectionInformation.isOnWifi(TNAT_INTERNAL_Globals.getContext());
		boolean isMobile = TUConnectionInformation.isOnMobile(TNAT_INTERNAL_Globals.getContext());
		
		TNAT_SDK_Logger.i(TAG + " exportDb()",
				"isEmpty" + String.valueOf(isEmpty) + ", Wifi: " + String.valueOf(isWifi)
						+ ", Mobile: " + String.valueOf(isMobile));
		
		// 0 means there is data to export, 1 means the database is empty and 2 means the check
		// failed, as the log messages show.
		switch (isEmpty) {
		case 0:
			
			// An export is never attempted without a device row. This returns before the pending
			// flag is set.
			if (isDevDBEmpty) {
				//if this we cannot export that is fine.
				return false;
			}
			// The pending flag is set whenever there is data, even if the network below disallows
			// export. handleConnectivityChangeEvent uses it to export on the next Wi-Fi
			// connection.
			TNAT_INTERNAL_Preference.setPendingExportFlagPreference(TNAT_INTERNAL_Globals.getContext(), true);	
				
			// force skips both the frequency check above and the network rules here.
			if( force ){
				performExport = true;
			}
			else if ((isWifi && TNAT_INTERNAL_Globals.getConfiguration().exportOnWifi)) {
				performExport = true;
			} else if ((isMobile && TNAT_INTERNAL_Globals.getConfiguration().exportOnCellular)) {
				performExport = true;
			} else {
				performExport = false;
				msg = "Export failed. Wifi/Export:" + isWifi+"/"+TNAT_INTERNAL_Globals.getConfiguration().exportOnWifi + " Cell/Export:" + isMobile+"/"+TNAT_INTERNAL_Globals.getConfiguration().exportOnCellular;
	
				TNAT_SDK_Logger.i(TAG + " exportDb() case 0", msg);
			}
			
			break;
		
		case 1:
			performExport = false;
			msg = "No need to export DB is empty";
			
			TNAT_SDK_Logger.i(TAG + " exportDb() case 1", msg);
			break;
		case 2:
			performExport = false;
			msg = "Export has failed.";
	
			TNAT_SDK_Logger.i(TAG + " exportDb() case 2", msg);
			break;
		default:
			break;
		}
		return performExport;
	}
	
	/**
	 * validateExportFrequencyConstraints.
	 * 
	 * This will validate whether or not we should try to start an export.
	 * 
	 **/
	protected static boolean validateExportFrequencyConstraints() {
		long timeDuration = getTimeBetweenNowAndNextExport();
		
		// exportFrequency is in minutes, so 60 gives 3,600,000 ms. A frequency of 0 always allows
		// an export.
		long delayInMilliseconds = TNAT_INTERNAL_Globals.getConfiguration().exportFrequency*60*1000L;
		// if it is 0 anyway, just do the export
		if (delayInMilliseconds == 0) {
			return true;
		}
		else {
			//get the BUFFER we need to have.
			double delayWithPercentBuffer = delayInMilliseconds*TNAT_SDK_StaticDefaultValues.getMultiplierForDataExportBuffer();
			//if there are enough seconds in between to do the export.
			if (timeDuration>= delayWithPercentBuffer) {
				return true;
			}
		}
		return false;
	}
	

	/** 
	 * Get the time in milliseconds since the last export. 
	 * @return time
	 */
	private static long getTimeBetweenNowAndNextExport(){
		// A stored last export time of 0 makes the duration the whole time since the epoch, so an
		// export is always due.
		long lastExportTime = TNAT_INTERNAL_Preference.getLastExportTimePreference(TNAT_INTERNAL_Globals.getContext());

		long timeDuration = System.currentTimeMillis()-lastExportTime;
		return timeDuration;
	}
	
	/**
	 * Returns the delay in milliseconds until the next export is due, 0 if it is due now. 
	 * 
	 */
	private static long getExportStartDelay() {
		long timeDuration = getTimeBetweenNowAndNextExport();	
		long delayInMilliseconds = TNAT_INTERNAL_Globals.getConfiguration().exportFrequency*60*1000L;
		//if it is still too early to export, keep delaying.
		if (timeDuration < delayInMilliseconds) {
			return delayInMilliseconds-timeDuration;
		}
		//indicate we can export now.
		return 0L;
	}
	
	//outside exports - to export regardless of anything we need. 
	protected synchronized static boolean exportDB(boolean force, boolean fromStart) throws TUException {
		
		try {
			boolean performExport = shouldExport(force);
			if (performExport) {
				TNAT_SDK_Logger.i(TAG + "exportDb()", "performExport: true");
				if (!checkDeviceIDisProper()) {
					TNAT_SDK_ExportHelper.broadcastExportConplete(false, fromStart);
					TNAT_SDK_Logger.i(TAG + "exportDb()", "Export request was rejected");
					return false;
				}
				TNAT_SDK_Logger.i(TAG + "exportDb()", "Calling TUExport now");

				// While running, the export goes through the network queue with other tests. When
				// stopped, it runs inline here.
				if (TNAT_INTERNAL_Globals.isRunning()) {
					//perform the export from the queue
					TNAT_SDK_Logger.i(TAG, "Adding to Queue: Export Database at time: "
							 + System.currentTimeMillis());
					TNAT_SDK_ExportHelper exportRunnable = new TNAT_SDK_ExportHelper(force, fromStart);

					TUNetworkQueue_Controller.addToEndOfQueue(exportRunnable, "EXPORT_DATABASE_DATA");
					
				} else {
					TNAT_INTERNAL_Preference.setExportInProgressPreference(TNAT_INTERNAL_Globals.getContext(), true);

					long CurrentUnixTS = System.currentTimeMillis();
					boolean sameECTSandSCTS = TNAT_DB_UtilityFunctions.LastConnectionHasSameSCTSandECTS();
					int connid;
					// In this branch isRunning() was false, so only a last connection whose start
					// and end match decides whether a connection is closed off.
					if (TNAT_INTERNAL_Globals.isRunning() || sameECTSandSCTS) { 
						if (sameECTSandSCTS) {
							//the last connection has the same ECTS as SCTS - just update ECTS
							// this will dictate it is the end of the connection.
							connid = TNAT_DBTABLE_Connection.updateECTS(TUUtilityFunctions.getCurrentTimeSecondsRounded(CurrentUnixTS));
						}
						else {
							connid = TNAT_DB_UtilityFunctions.UpdateConnectionsECTS(TUUtilityFunctions.getCurrentTimeSecondsRounded(CurrentUnixTS));
						}
						// Without a connection to close off, the export is reported as failed and
						// nothing is sent.
						if (connid == -1) {
							TNAT_SDK_ExportHelper.broadcastExportConplete(false,fromStart);
							return false;
						}
						
						// A start-time export adds no OnExport passive row.
						if (!fromStart) {
							insertPassiveTestQoSandAppDataOffQueue(CurrentUnixTS, false,true, 
								TNAT_SDK_TEST_TRIGGER_ENUM.OnExport, true,connid);
						}
					}
					TNAT_DB_UtilityFunctions.UpdateDeviceUploadTime(  
							TUUtilityFunctions.getCurrentTimeSecondsRounded(CurrentUnixTS));

					TUExportDB.exportDatabase(TNAT_INTERNAL_Globals.getContext(), "TNData",
							TNAT_INTERNAL_Globals.getDbInstance(), TNAT_INTERNAL_Globals.getDeploymentToken(), "",false, fromStart);

					TNAT_INTERNAL_Preference.setExportInProgressPreference(TNAT_INTERNAL_Globals.getContext(), false);
				}

				TNAT_SDK_Logger.i(TAG + "exportDb()", "Called TUExport");

				return true;
			} else {
				TNAT_SDK_ExportHelper.broadcastExportConplete(false, fromStart);
				
				TNAT_SDK_Logger.i(TAG + "exportDb()", "Export request was rejected");
				return false;
			}
		} catch (Exception e) {
			TNAT_SDK_Logger.e(TAG + "exportDb()", "Something happened", e);
			TNAT_INTERNAL_Preference.setExportInProgressPreference(TNAT_INTERNAL_Globals.getContext(), false);
			TNAT_SDK_ExportHelper.broadcastExportConplete(false, fromStart);
			return false;
		}
	}

	//////////////////////////////////////////////////////////
	//	HELPER FUNCTIONS					//
	//////////////////////////////////////////////////////////
										
	private static boolean checkForLocPermission() {
        return TUUtilityFunctions.checkLocationAvailability(TNAT_INTERNAL_Globals.getContext());
	}
	
	protected static boolean checkDeviceIDisProper() {
		String getDevIDFromDB = TNAT_DBTABLE_Device.getDeviceIDFromDB();
		// A device id equal to the default error code means the stored row is unusable. The table
		// is dropped and a fresh row is inserted before the checks below.
		if (getDevIDFromDB.equals(String.valueOf(TUException
				.getDefaultErrorCode()))) {
			long timeStamp = TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis());
			TUDBUtilityFunctions.deleteTable(
					TNAT_INTERNAL_Globals.getDbInstance(),
					TNAT_DB_Tables.DATABASE_TABLE_DEVICE);
			
			String devID = TNAT_SDK_SystemConfiguration.getDeviceID(TNAT_INTERNAL_Globals.getContext(),
					timeStamp);
			TNAT_DB_InsertDataHelper.insertDeviceData(devID, timeStamp);
			
			getDevIDFromDB = TNAT_DBTABLE_Device.getDeviceIDFromDB();
		}
		
		// If the id is still null, empty or the error code, it is rewritten in place. The result
		// of that update is what gets returned.
		if (getDevIDFromDB == null || getDevIDFromDB.equals("") || getDevIDFromDB
				.equals(String.valueOf(TUException.getDefaultErrorCode()))) {
			
			String devID = TNAT_SDK_SystemConfiguration.getDeviceID(TNAT_INTERNAL_Globals.getContext(),
					TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis()));
			
			boolean updateSuccessful = TNAT_DBTABLE_Device.updateDeviceID(devID);
			
			deleteDuplicateDeviceRows();
			
			return updateSuccessful;
		}
		
		// Verify we don't have any other rows inside of device, that should not be there, or else we get a duplicate.
		deleteDuplicateDeviceRows();
		
		return true;
	}
	
	private static void deleteDuplicateDeviceRows(){
		SQLiteDatabase db = TNAT_DB_UtilityFunctions.checkDBInitialized();
		
		// Rows are deleted one at a time until exactly one device row is left.
		while (TUDBUtilityFunctions.getTotalCount(db, TNAT_DB_Tables.DATABASE_TABLE_DEVICE) > 1) {
			TNAT_DB_UtilityFunctions.deleteLastTableRow(TNAT_DBTABLE_Device.DATABASE_TABLE, "_id");
		}
		
	}
	
	/**
	 * Accepts a QoS result only if a connection exists, the result starts no earlier than that
	 * connection and no earlier than the last stored QoS test, and it does not repeat the same
	 * timer or location trigger before that trigger's period has passed.
	 */
	private static boolean passesQoSSanityFilter(long QoSTestStartTimeInSeconds, int Test_Trigger) {
				
		// Check to see if we have a connection for this QoS yet, before we have a connection, we do not care.
		long lastConnectionTime = TNAT_DBTABLE_Connection.getStartOfConnectionTimestamp();
		
		if (lastConnectionTime == TUException.getDefaultErrorCode()) {
			return false;
		}
		// if this qos test started before a connection started ever, it's not valid.
		if (QoSTestStartTimeInSeconds < lastConnectionTime) {
			return false;
		}
		// Get the last qos start time for values and database queries
		long lastQoSTime = TNAT_DBTABLE_QoS.getStartOfLastQoSTestTimestamp();
		
		if (lastQoSTime == TUException.getDefaultErrorCode()) {
			return true;
		}
		// if this qos test started before the last starts time, Throw it out.
		if (QoSTestStartTimeInSeconds < lastQoSTime) {
			return false;
		}
		int oldTrig = TNAT_DBTABLE_QoS.getLastQoSTestTrigger();
		// Checks to see if it is the initial QoS Test 
		if (oldTrig == -1) {
			return true;
		}
		
		TNAT_SDK_TEST_TRIGGER_ENUM oldTrigEnum = TNAT_SDK_TEST_TRIGGER_ENUM.getTriggerFromInt(oldTrig);
		TNAT_SDK_TEST_TRIGGER_ENUM trig = TNAT_SDK_TEST_TRIGGER_ENUM.getTriggerFromInt(Test_Trigger);
		
		// Spacing is enforced only between two results of the same trigger. A different trigger
		// always passes this step.
		if (oldTrigEnum.equals(trig)) {
			int period;
			switch (trig) {
			case ConnectionChange:  // Don't have constraints when there is a valid connection.
				return true;
				
			case OnServerResponseTimer:
				period = TNAT_INTERNAL_Globals.getConfiguration().periodicServerResponseTestFrequency;
				break;
				
			case OnThroughputTimer:
				period = TNAT_INTERNAL_Globals.getConfiguration().periodicThroughputTestFrequency;
				break;
				
			case LocationChange:
				period = TNAT_INTERNAL_Globals.getConfiguration().locationUpdateTime;
				break;
				
			default:
				return true;
			}
			
						
			// Drop a repeat of the same trigger that comes sooner than its period.
			long deltaQoSTime = QoSTestStartTimeInSeconds - lastQoSTime;

			if (deltaQoSTime < period || deltaQoSTime == 0){
				return false;
			}
		}
		return true;
	}
	
	
	
	private static synchronized void sendOutPopulatorLocationRequest(final Intent exportExtras, final boolean isInitializing) {
        new TTObject(TNAT_INTERNAL_Globals.getContext(), new TTObjectInterface.TTObjectCallback() {
            @Override
            public void preparedTutelaObject(TTObject ttObject) {
                TNAT_LISTENER_Location.setLastKnownAltitude(ttObject.getAltitude());
                TNAT_LISTENER_Location.setLastKnownLatitude(ttObject.getLatitude());
                TNAT_LISTENER_Location.setLastKnownLongitude(ttObject.getLongitude());
                TNAT_LISTENER_Location.setLastKnownHorizontalAccuracy(ttObject.getHorizontalAccuracy());
                TNAT_LISTENER_Location.setLastKnownVerticalAccuracy(ttObject.getVerticalAccuracy());
                if (!isInitializing) {
                    handleConnectivityChangeEvent(exportExtras, null, false);
                }
            }
        }, TTObjectFieldFlags.TTObjectConnection, TTObjectFieldFlags.TTObjectWiFi, TTObjectFieldFlags.TTObjectCellular,
                TTObjectFieldFlags.TTObjectLocation);
    }
	
	
	
	private static boolean isConnectionTheSame() {
		Bundle bund = TNAT_DBTABLE_Connection.getLastConnectionInformation();
		
		boolean success = bund.getBoolean("SUCCESS");
		//defaultly assume the same as an attempt to not insert a ton of "0" rows. 
		if (success== false) {
			return true;
		}
		
		String BSSID = bund.getString("BSSID");
		String CID = bund.getString("CID");
		
		if (TUConnectionInformation.isOnWifi(TNAT_INTERNAL_Globals.getContext())){
			
			String bssid = TUConnectionInformation.getDeviceBssid(TNAT_INTERNAL_Globals.getContext());
			
			//If OnWifi, then just validate between BSSID values (hardware layer).
			return (bssid.equals(BSSID));
		}
		else if (TUConnectionInformation.isOnMobile(TNAT_INTERNAL_Globals.getContext())){
			//a missing or untested CID counts as a different connection.
			if (CID==null || CID.equals(String.valueOf(TUException.getDefaultTestNotPerformedCode()))) {
				return false;
			}
			return true;
		}
		else {
			//If no connection, just validate between both BSSID and CID.
			return BSSID != null && CID != null
					&& BSSID.equals(String.valueOf(TUException.getDefaultTestNotPerformedCode()))
					&& CID.equals(String.valueOf(TUException.getDefaultTestNotPerformedCode()));
		}
	}
	
	//insures you are not actually in the previous connection.
    public static boolean validateConnectionStartTimes(long connectTime) {
		Bundle bund = TNAT_DBTABLE_Connection.getLastConnectionTimeInformation();
		
		boolean success = bund.getBoolean("SUCCESS");
		boolean error = bund.getBoolean("ERROR");

		// A failed lookup without an error means the table is empty, and the time is accepted. A
		// lookup error rejects it. Otherwise the connect time must be at or after the last start,
		// so SCTS 1000 accepts 1000 and rejects 999.
		if (success == false) {
			//no error means the DB is just empty - we can save time by using true.
			return !error;
		}
        long SCTS = bund.getLong("SCTS", -1);
        return connectTime >= SCTS;
    }
	
	// Finds the connection, from the last one back to connID, that the QoS test started in.
	public static int validateConnectionAndQoSStartTimes(long qosStartTime, int connID, boolean inPassive) {
		long SCTS=  -1 , ECTS = -1;
		int lastDBConnId;
		int id;
		
		if (connID == -1 || connID == 0) {
			connID = 1; 
		}
		if (inPassive == false) {
			lastDBConnId = TNAT_DBTABLE_Connection.getLastConnectionID();
		}
		else {
			lastDBConnId = connID;
		}
			
		id = lastDBConnId;
		
		while (id >= connID) {
			SCTS = TNAT_DBTABLE_Connection.getTimestampOfRequestedConnection(id, "C4");
			ECTS = TNAT_DBTABLE_Connection.getTimestampOfRequestedConnection(id, "C5");
			
			if ((SCTS == TUException.getDefaultErrorCode()) ||
					(ECTS == TUException.getDefaultErrorCode())){
				//didn't get the SCTS, ETCS value from the DB
				TNAT_SDK_Logger.d(TAG, "QOS DROPPED - no record in DB for connID: " + connID);
				
				return -1;
			}
			
			// the test started within this connection, or the connection is still open
			if (SCTS <= qosStartTime && (ECTS >= qosStartTime || ECTS == 0L)) {
				return id;
			}
			id=id-1;
		}
		// The catch all is to just throw out the row. As it means that there is no way for it to connect the data.
		TNAT_SDK_Logger.d(TAG, "QOS DROPPED - qosStartTime: " + (new Date(qosStartTime*1000L)).toString() + " SCTS:"+ (new Date(SCTS*1000L)).toString() + " ECTS:" + (new Date(ECTS*1000L)).toString());
		return -1;
	}
	
	public static void handleConnectivityChangeEvent(long connectTime, TUConnectivityState connState, TNAT_INTERNAL_Connection_Result_Container connData, boolean fromStart) {
		try {
			int connid = returnConnectionID();
			// Without any connection id there is nothing to attach the change to, so the event is
			// ignored.
			if (connid == -1) {
				return;
			}
			
			if ((connState == TUConnectivityState.Wifi) || (connState == TUConnectivityState.WifiRoaming)) {
				// On Wi-Fi with data waiting, exporting takes the place of the passive row.
				if (TNAT_INTERNAL_Preference.getPendingExportFlagPreference(TNAT_INTERNAL_Globals.getContext())){
					exportDB(false, false);
					startQoS();
                } else {
					insertPassiveTestQoSandAppDataOffQueue(connectTime*1000L, false, true, 
							TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange,true, connid);
				}
			}
			else {
				insertPassiveTestQoSandAppDataOffQueue(connectTime*1000L, false, true,
						TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange,true,connid);
			}
			String msg = "Connectivity Change broadcast received";

			TNAT_SDK_Logger.i(TAG,msg);
			
			//Do we do a qos test at the time of the conn change / does the force insert have a QoS value.
			
			if (TNAT_INTERNAL_Globals.getConfiguration().enableQoSTestOnConnectivityChange) {
				TNAT_SDK_Helper.resetandRestartPeriodicNetworkTests(TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange, connectTime);
			}
			else {
				TNAT_SDK_Helper.checkIfShouldInsertDeviceInfo(connectTime, false);
				TNAT_SDK_Helper.checkIfShouldInsertConnectionInfo(
						connectTime, 
						true, connData, fromStart);
			}
			
		}
		catch (Exception e) {
			TNAT_SDK_Logger.e(TAG, "Error in handleConnectivityChangeEvent", e);
		}
	}
	
	public static void handleConnectivityChangeEvent(Intent connChangeExtras,TNAT_INTERNAL_Connection_Result_Container connData, boolean fromStart) {
		try {
			Bundle intentExtras = connChangeExtras.getExtras();
			long connectTime = intentExtras.getLong(TUSDKCallbacks.getConnectivityChangedTime_Extra(),0);
			int ConnType = intentExtras.getInt(TUSDKCallbacks.getConnectivityChangedType_Extra(),0);
			TUConnectivityState connState = TUConnectivityState.fromRepNumber(ConnType);
			
			handleConnectivityChangeEvent(connectTime, connState, connData, fromStart);
		}
		catch(Exception e) {
			TNAT_SDK_Logger.log(190,TAG, "Error in Connectivity Receiver",e);
		}
		
	}
	
	protected synchronized static void resetApplicationBasedDeltas() {
		if (TNAT_INTERNAL_Globals.getConfiguration().enableCollectingApplicationDataUsage) {
			TNAT_SDK_Logger.i(TAG, "  reset Application Based Deltas  "); 
			try {
				// Runs through the serial executor, so resets happen in order.
				TUUtilityFunctions.executeConcurrentAsyncSerial(new resetApplicationBasedDeltas());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	static class resetApplicationBasedDeltas extends AsyncTask<Object, Object, Object> {
		
		@Override
		protected Object doInBackground(Object... params) {
			// Tracking is cleared first, then a new baseline of app activity is read.
			TUApplicationDataUsage.resetActivityTracking();
			
			TUApplicationDataUsage.getActivityInformation(TNAT_INTERNAL_Globals.getContext(), 
					TNAT_INTERNAL_Globals.getConfiguration().includeAllSystemApps,
					TNAT_INTERNAL_Globals.getConfiguration().systemPackagesToInclude);
	
			return null;
		}
	}
	
	//////////////////////////////////////////////////////////
	//	Clean up / sync /Start Functions				//
	//////////////////////////////////////////////////////////	
	
	public static void clearLogs() {
		TNAT_SDK_Logger.i(TAG, "   clear logs   "); 
		// Clearing removes the device row too, so it is inserted again here.
		TUDBUtilityFunctions.clearDatabase(TNAT_INTERNAL_Globals.getDbInstance(),true,false);
		long unixTimeStamp = TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis());

		TNAT_SDK_Helper.checkIfShouldInsertDeviceInfo(unixTimeStamp, false);
		resetApplicationBasedDeltas();
	}

	public static void resumeOperations(Context mainApplicationContext, String deploymentKey) throws TUException {
        // Only a resume after the background flag was set does anything.
        if (!TNAT_SDK_BackgroundCheck.isAppinBackgroundFlagSet()) {
            // nothing to resume unless the SDK was flagged as in the background
            return;
        }
		TNAT_SDK_Logger.i(TAG, "resuming SDK on foreground re-entry");  
		TNAT_SDK_BackgroundCheck.setAppInBackgroundFlag(false);
		
		boolean isInitialized;
		try {
			TNAT_SDK_Helper.checkInitialization();
			isInitialized = true;
		} catch (TUException e) {
			isInitialized = false;
		}
		
		// Without initialization the full initialize path runs, including the kill-flag and token
		// checks.
		if (!isInitialized) {
			TNAT_SDK_Helper.fullInitialize(deploymentKey,TNAT_INTERNAL_Globals.getApplicationReference(),
					TNAT_INTERNAL_Globals.isRunningServiceIntegration(), true);
		}
		else {
			Bundle check = (TNAT_SDK_Helper.shouldCheckToken(TNAT_INTERNAL_Globals.getApplicationReference(), deploymentKey));
			
			if (check.getBoolean(SHOULD_CHECK)) {
				// The receiver is registered before validation starts so its result is caught.
				registerDKValidationCompleteReceiver(mainApplicationContext);
				TURegistration.isTokenValidNonBlocking(TNAT_INTERNAL_Globals.getApplicationReference(), deploymentKey, 
						TNAT_INTERNAL_Globals.isRunningServiceIntegration(), false, true);
			}
			else if (check.getBoolean(SHOULD_SHUTDOWN)){
				TNAT_SDK_Helper.uninitializeSDK();
                TNAT_SDK_Helper.stop(false);
                TNAT_SDK_Helper.sendInitializationCompleteBroadcast(mainApplicationContext, false);
			}
			else if (!TNAT_INTERNAL_Globals.isRunningServiceIntegration() && !TNAT_INTERNAL_Globals.isRunning()) {
				TNAT_SDK_Helper.setupInitialNATFoundation(TNAT_INTERNAL_Globals.getContext());
				TNAT_SDK_Helper.start(true);
			}
		}
	}

	private static void registerDKValidationCompleteReceiver(Context cont) {
		if (!tokenCheckCompleteReceiverIsRegistered) {
	    	IntentFilter initBroadcast = new IntentFilter(TUSDKCallbacks.getDKValidationCompleteAction());
	    	LocalBroadcastManager.getInstance(cont).registerReceiver(tokenCheckCompleteReceiver, initBroadcast);
	    	tokenCheckCompleteReceiverIsRegistered=true;
		}
	}
	protected static void uninitializeSDK() {
		TTQoSSDK.unInitializeSDK();
		TNAT_INTERNAL_Globals.setisInitialized(false);
	}
	 
	 public static synchronized void prepareTutelaObject(TTObjectInterface.TTObjectCallback listener,
	 		TTObjectFieldFlags ... fields)
			throws TUException {
        if(listener == null) {
            throw new TUException("Null Listener Exception. Please provide a listener.");
        }
		// A cached object is handed straight to the listener. After creating one, the recursive
		// call delivers it through that cached branch.
		if (ttObject != null) {
			listener.preparedTutelaObject(ttObject);
			return;
		}
		ttObject = new TTObject(TNAT_INTERNAL_Globals.getContext(), listener, fields);
		prepareTutelaObject(listener, fields);
	}
	
	protected static void checkIfConnectionWasClosed() {
		int lastConnectionID = TNAT_DBTABLE_Connection.getLastConnectionID();
		long ECTS = TNAT_DBTABLE_Connection.getTimestampOfRequestedConnection(lastConnectionID, "C5");
		
		// An end time of 0 means the last connection was left open. It is closed at the last QoS
		// test start when that test belongs to it, and otherwise at its own start, giving a
		// zero-length connection.
		if (ECTS == 0) {
			//update the ECTS with the last qos Data
			Bundle bundle = (TNAT_DBTABLE_QoS.getLastConnIdAndTestTS());
			int qosConnID = bundle.getInt("CONN_ID", -1);
			long startTS = bundle.getLong("QOS_TS",-1);
			if (qosConnID != lastConnectionID) {
				long SCTS = TNAT_DBTABLE_Connection.getTimestampOfRequestedConnection(lastConnectionID, "C4");
				TNAT_DBTABLE_Connection.updateECTS(SCTS);
			}
			else {
				TNAT_DBTABLE_Connection.updateECTS(startTS);
			}
		}
		
	}

	/**
	 * The reading is stored when the thread finishes, so readers may still see the previous value.
	 */
	private static void startCPUMeasurement() {
		new Thread(new Runnable() {
			public void run() {
				TNAT_INTERNAL_Globals.setLastCPU(TUDeviceMetrics.getDeviceCPU());
			}
		}).start();
	}
	
}
