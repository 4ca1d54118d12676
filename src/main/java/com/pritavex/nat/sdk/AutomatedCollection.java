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
import android.util.Log;

import com.pritavex.qos.sdk.TTQoSSDK;
import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.DatabaseUtils;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUBroadcastConstants;
import com.pritavex.utilities.TURegistration;
import com.pritavex.utilities.TUPhoneStateListener;
import com.pritavex.utilities.DeploymentConfig;
import com.pritavex.utilities.TUUtilityFunctions;
import com.pritavex.utilities.applicationdata.TUApplicationDataUsage;
import com.pritavex.utilities.connection.ConnectionMonitor;
import com.pritavex.utilities.connection.TUConnectionInformation;
import com.pritavex.utilities.connection.TUConnectivityState;
import com.pritavex.utilities.deviceinformation.DeviceMetrics;
import com.pritavex.utilities.deviceinformation.BatteryMonitor;
import com.pritavex.utilities.dsc.UpdateManager;
import com.pritavex.utilities.dsc.UpdateManagerFactory;
import com.pritavex.utilities.export.DatabaseExporter;
import com.pritavex.utilities.logger.TULog;
import com.pritavex.utilities.logger.TULogger;
import com.pritavex.utilities.logger.TULoggerConfig;
import com.pritavex.utilities.networkcontrol.NetworkQueueHelper;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * AutomatedCollection coordinates the majority of automatic data collection;
 * once the listeners and/or timers are started, they call back to
 * AutomatedCollection such that the majority of code is inside this main data
 * collection class.
 */
class AutomatedCollection {
    /** String tag for logs. */
    private static final String TAG = "AutomatedCollection";

    /** Boolean indicating whether or no QoS tests are running. */
    protected static boolean qosTestRunning = false;
    /** Boolean indicating whether or not QoS tests are paused. */
    protected static boolean qosPaused = false;

    /**
     * Timer tick variable used for checking whether or not tests should occur.
     */
    static int timerTicks = 0;

    /**
     * Set when deployment key validation fails; while true, the next successful validation result
     * takes the full initialization branch in initializationReceiver even when it did not come
     * from creation.
     */
    static boolean pendingInitialization = false;
    /** The last deployment key passed into SDK initialization. */
    private static String lastDeploymentKey = null;

    /** Boolean indicating whether NAT receivers are registered. */
    private static boolean receiversRegistered = false;
    /** Boolean indicating whether the deployment key receiver is registered. */
    private static boolean tokenReceiverRegistered = false;
    /** Boolean indicating whether the DSC receiver is registered. */
    private static boolean dscReceiverRegistered = false;
    /** Boolean indicating whether the export receiver is registered. */
    private static boolean exportReceiverRegistered = false;
    /** Boolean indicating whether the QoS receiver is registered. */
    private static boolean qosReceiverRegistered = false;
    /**
     * Boolean indicating whether the main connectivity receiver is registered.
     */
    private static boolean connectivityReceiverRegistered = false;

    /** Track the timestamp of the last passive test run. */
    private static long lastPassiveTestTime = 0;
    /** Number of times a connection was blocked in checkIfShould function. */
    private static int connectionRetryCount = 0;
    /** Boolean indicating whether initialization came from a Service. */
    private static boolean initializedFromService = false;
    /** Simple boolean indicating whether the SDK is initialized. */
    private static boolean isInitialized = false;

    /** Last Intent received from QoS update */
    private static Intent lastQosIntent;

    /** Key used to pass a boolean flag, whether we should check the DK. */
    protected static String SHOULD_CHECK_KEY = "TNAT: SHOULD_CHECK";
    /** Key used to pass a boolean flag, whether we should ShutDown. */
    protected static String SHOULD_SHUTDOWN_KEY = "TNAT: SHOULD_SHUTDOWN";

    /** boolean indicating if startup is in progress. */
    protected static boolean startInProgress = false;

    /** Result receiver for QoS results. */
    private static BroadcastReceiver qosResultReceiver = new BroadcastReceiver() {
	// Handles results broadcast by the QoS SDK. Results are dropped while paused, when the same
	// Intent object is delivered again, when no connection row exists yet, or when shouldRunQos
	// rejects them.
	@Override
	public void onReceive(Context context, Intent qosIntent) {

	    // stopQosListening sets this flag before it unregisters the receiver, so results that were
	    // already in flight at that moment are discarded here.
	    if (qosPaused) {
		return;
	    }

	    // No reason to record duplicate test.
	    if (lastQosIntent == qosIntent) {
		lastQosIntent = qosIntent;
		return;
	    }

	    lastQosIntent = qosIntent;

	    // A QoS row must point at a connection row, so results are discarded until the connection
	    // table holds at least one record.
	    if (DbUtilityFunctions.isConnectionTableEmpty()) {
		return;
	    }

	    try {
		ErrorLimitLogger.logInfo(TAG, "QoS results in, attempting to insert.");
		

		Bundle qosExtras = qosIntent.getExtras();

		// Any extra missing from the bundle reads as false, 0 or 0.0 from the Bundle getters, so
		// an incomplete result is stored with zeros rather than rejected.
		boolean ThroughputTestOccurred = qosExtras.getBoolean(TTQoSSDK.getQosTestExtraHasThroughput());
		ErrorLimitLogger.logInfo("NATSDK", "ReceivedData hasThroughput=" + ThroughputTestOccurred + ", at Time: "
		        + System.currentTimeMillis());

		long QoSStartTime = qosExtras.getLong(TTQoSSDK.getQoSTestExtraStartTime());
		long QoSEndTime = qosExtras.getLong(TTQoSSDK.getQosTestExtraEndTime());
		boolean testPassed = qosExtras.getBoolean(TTQoSSDK.getQoSTestExtraPassed());
		long QoSTxBytes = qosExtras.getLong(TTQoSSDK.getQosTestEndTxByteCount());
		long QoSRxBytes = qosExtras.getLong(TTQoSSDK.getQosTestEndRxByteCount());
		long QoSTxPackets = qosExtras.getLong(TTQoSSDK.getQosTestEndTxPacketCount());
		long QoSRxPackets = qosExtras.getLong(TTQoSSDK.getQosTestEndRxPacketCount());

		// The start time is kept in milliseconds for the connection check below and converted to
		// rounded seconds for shouldRunQos and the stored record. The end time is overwritten in
		// place, so below this line QoSEndTime holds seconds.
		long QoSStartTimeSeconds = TUUtilityFunctions.getCurrentTimeSecondsRounded(QoSStartTime);
		QoSEndTime = TUUtilityFunctions.getCurrentTimeSecondsRounded(QoSEndTime);

		double AvgJitt = qosExtras.getDouble(TTQoSSDK.getQosTestAvgJitt());
		double MaxJitt = qosExtras.getDouble(TTQoSSDK.getQosTestMaxJitt());
		double MinJitt = qosExtras.getDouble(TTQoSSDK.getQosTestMinJitt());

		double AvgLat = qosExtras.getDouble(TTQoSSDK.getQosTestAvgLat());
		double MaxLat = qosExtras.getDouble(TTQoSSDK.getQosTestMaxLat());
		double MinLat = qosExtras.getDouble(TTQoSSDK.getQosTestMinLat());

		int PacketsSent = qosExtras.getInt(TTQoSSDK.getQosTestPacketsSent());
		// Packet counts arrive as doubles and longValue truncates toward zero, so 12.9 lost
		// packets is stored as 12.
		long PacketsLost = Double.valueOf(qosExtras.getDouble(TTQoSSDK.getQosTestPacketsLost())).longValue();
		double PacketsLostPercent = qosExtras.getDouble(TTQoSSDK.getQosTestPacketLostPercent());
		long PacketsOutOfSeq = Double.valueOf(qosExtras.getDouble(TTQoSSDK.getQosTestPacketsOutOfSeq())).longValue();
		long PacketsDiscarded = Double.valueOf(qosExtras.getDouble(TTQoSSDK.getQosTestPacketsDiscarded()))
		        .longValue();
		double DiscardPercent = qosExtras.getDouble(TTQoSSDK.getQosTestPacketsDiscardPercent());

		double DlTp = qosExtras.getDouble(TTQoSSDK.getQosTestDlTp());
		double UlTp = qosExtras.getDouble(TTQoSSDK.getQosTestUlTp());
		long DLTP_TestSize = Double.valueOf(qosExtras.getDouble(TTQoSSDK.getQosTestDltpTestSize())).longValue();
		long ULTP_TestSize = Double.valueOf(qosExtras.getDouble(TTQoSSDK.getQosTestUltpTestSize())).longValue();
		int Test_Trigger = qosExtras.getInt(TTQoSSDK.getQosTestTrigger());

		String downloadThroughputDNS = qosExtras.getString(TTQoSSDK.getQoSTestDownloadThroughputDNS());
		String downloadThroughputIP = qosExtras.getString(TTQoSSDK.getQoSTestDownloadThroughputIP());
		String uploadThroughputDNS = qosExtras.getString(TTQoSSDK.getQoSTestUploadThroughputDNS());
		String uploadThroughputIP = qosExtras.getString(TTQoSSDK.getQoSTestUploadThroughputIP());
		String serverResponseDNS = qosExtras.getString(TTQoSSDK.getQoSTestServerResponseDNS());
		String serverResponseIP = qosExtras.getString(TTQoSSDK.getQoSTestServerResponseIP());

		// Format servers as [DNS, IP].
		String formattedDL = "[" + downloadThroughputDNS + "," + downloadThroughputIP + "]";
		String formattedUL = "[" + uploadThroughputDNS + "," + uploadThroughputIP + "]";
		String formattedSR = "[" + serverResponseDNS + "," + serverResponseIP + "]";

		// Because FromConnectionChange is false, this inserts a connection row only when the
		// connection table is empty. True means a row was inserted here, and that insert happens
		// even if shouldRunQos then rejects the result.
		boolean enteredConnData = checkIfShouldInsertConnectionSimple(QoSStartTime, false, false);

		// Results that start before the latest connection, or too soon after the previous test
		// with the same trigger, are dropped here without any insert.
		if (!shouldRunQos(QoSStartTimeSeconds, Test_Trigger)) {

		    return;
		}

		int connID = qosExtras.getInt(TTQoSSDK.getQosConnectionID());

		ConnectionTestResult qosCont = new ConnectionTestResult(connID, ThroughputTestOccurred,
		        QoSStartTimeSeconds, QoSEndTime, testPassed, QoSTxBytes, QoSRxBytes, QoSTxPackets, QoSRxPackets,
		        DLTP_TestSize, ULTP_TestSize, Test_Trigger, AvgJitt, MaxJitt, MinJitt, AvgLat, MaxLat, MinLat,
		        PacketsSent, PacketsLost, PacketsLostPercent, PacketsOutOfSeq, PacketsDiscarded, DiscardPercent,
		        DlTp, UlTp, formattedDL, formattedUL, formattedSR);

		// The running flag is read before insertQoSData so the application usage decision below
		// uses the state from before the insert.
		boolean flag = qosTestRunning;
		boolean inPassiveMode = SdkState.getConfig().passiveModeEnabled;
		InsertDataHelper.insertQoSData(qosCont, inPassiveMode, true);

		// Application data usage.
		if (SdkState.getConfig().appDataUsageCollectionEnabled) {
		    // Application usage is skipped only when this result created the connection row while
		    // a QoS test was flagged as running.
		    if (!enteredConnData || !flag) {
			InsertDataHelper.insertAppUsageData(connID, true, inPassiveMode);
		    }
		}

	    } catch (Exception e) {
		// Every failure while parsing or inserting is logged under the shared error code 190 and
		// the result is lost.
		ErrorLimitLogger.logCodedWithErrorLimit(190, TAG, "Error in QoS Update Receiver", e);
	    }
	}
    };

    /** Last Intent received from an export completion. */
    private static Intent lastExportIntent;

    /**
     * Receiver that waits for an export to complete.
     */
    private static BroadcastReceiver exportCompleteReceiver = new BroadcastReceiver() {

	// Handles the end of an export. On success the exported logs are concluded and the pending
	// flag is cleared; in both outcomes a start-time export finishes the setup that startNat
	// deferred.
	@Override
	public void onReceive(Context thisContext, Intent exportExtras) {
	    String msg = "Export Complete broadcast received";
	    // Make sure duplicate export intents are not being sent;
	    if (exportExtras == lastExportIntent) {
		Log.e(TAG, "DUPLICATE EXPORT INTENT RECEIVED");
		return;
	    }
	    lastExportIntent = exportExtras;

	    ErrorLimitLogger.logInfo(TAG, msg);
	    boolean success = exportExtras.getBooleanExtra(
		    TUBroadcastConstants.getExportCompleteSuccess_Extra(), false);
	    boolean fromStart = exportExtras.getBooleanExtra(
		    TUBroadcastConstants.getExportFromStart(), false);

	    // Each logger is concluded while the SDK runs and is exported and cleared when it is
	    // stopped; a logger that getLogger does not return is skipped.
	    if (success) {
		// Logging.
		if (SdkState.getConfig().exportErrorLogsWithData) {
		    // Application Logs.
		    TULogger natAppLogger = TULog.getLogger("TNATAppLogs");

		    if (natAppLogger != null) {
			if (TNAT_SDK.isRunning()) {
			    natAppLogger.concludeLogs(true);
			}
			else {
			    natAppLogger.exportAndClearLogs(true);
			}
		    }

		    // NAT SDK Logs.
		    TULogger natSdkLogger = TULog.getLogger("TNATLogs");

		    if (natSdkLogger != null) {
			if (TNAT_SDK.isRunning()) {
			    natSdkLogger.concludeLogs(true);
			}
			else {
			    natSdkLogger.exportAndClearLogs(true);
			}
		    }

		}

		// The pending flag is cleared only on success; a failed export stays pending so
		// handleConnectivityChange tries again once on Wifi.
		PreferenceStore.setExportPending(SdkState.getContext(), false);

		// Handle from Start. (Initialize).
		if (fromStart) {
		    try {
			ConfigurationContainer.setUpNatConfiguration(SdkState.getContext());
			setUpReceiversAndListeners();
			if (TUConnectionInformation.getConnectivityState(SdkState.getContext()) == TUConnectivityState.None) {
			}
		    }
		    catch (Exception e1) {
			ErrorLimitLogger.logDebug(TAG, "Exception: " + e1.toString());
		    }
		}
		else {
		    // After a normal export, a connection row is inserted at the current time as a
		    // connection change so that newly collected data starts on a fresh connection record.
		    AutomatedCollection.checkIfShouldInsertConnection(System.currentTimeMillis(), true, null, fromStart, true);
		}

	    }
	    else {
		// Handle From Start. (Initialize).
		if (fromStart) {
		    try {
			ConfigurationContainer.setUpNatConfiguration(SdkState.getContext());
			setUpReceiversAndListeners();

		    }
		    catch (Exception e1) {
			ErrorLimitLogger.logDebug(TAG, "Exception: " + e1.toString());
		    }
		}

		// exportDatabase stops QoS listening before a direct export, so the failure path turns it
		// back on.
		AutomatedCollection.startQosListening();
	    }
	}
    };

    /**
     * Last Intent received from a connectivity update. Used to throw out
     * duplicate updates.
     */
    private static Intent lastConnectivityIntent;

    /**
     * Receiver for the 'connectivity change' intent.
     */
    private static BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
	// Handles connectivity changes. The first broadcast after a start records the connection
	// directly; later ones are de-duplicated, dropped if older than the last recorded connection,
	// and otherwise handled once a location is known.
	@Override
	public void onReceive(Context thisContext, Intent connExtras) {

	    Bundle intentExtras = connExtras.getExtras();
	    // Missing extras default to type 0 and time 0; the connect time is converted to rounded
	    // seconds for the snapshot.
	    int ConnType = intentExtras.getInt(TUBroadcastConstants.getConnectivityChangedType_Extra(), 0);
	    TUConnectivityState connState = TUConnectivityState.fromRepNumber(ConnType);

	    long connectTimeInMilliSeconds = intentExtras.getLong(
		    TUBroadcastConstants.getConnectivityChangedTime_Extra(), 0);
	    ConnectionSnapshot connData = InsertDataHelper.createContainerForConnState(TUUtilityFunctions
		    .getCurrentTimeSecondsRounded(connectTimeInMilliSeconds), connState);

	    try {

		// QoS is paused first so that no test result spans the change; the early-return branches
		// below turn it back on.
		stopQosListening();

		// Handle from Start.
		if (!isInitialized) {
		    isInitialized = true;
		    Log.e(TAG, "Checking if should insert connection: Time: " + connectTimeInMilliSeconds
			    + " From Connection Change: " + true + " From start: " + true
			    + " From connectivity receiver: " + true + "From method: connectivity Receiver");

		    checkIfShouldInsertConnection(connectTimeInMilliSeconds, true, connData, true, false);
		    startExportTimer();
		    startQosListening();
		    return;
		}

		// Avoid duplicates.
		if (lastConnectivityIntent == connExtras) {
		    lastConnectivityIntent = connExtras;
		    startQosListening();
		    return;
		}
		else {
		    lastConnectivityIntent = connExtras;
		}

		// New connections must be recorded first.
		if (!AutomatedCollection.isConnectionRecorded(TUUtilityFunctions
		        .getCurrentTimeSecondsRounded(connectTimeInMilliSeconds))) {
		    startQosListening();
		    return;
		}

		// On disconnect no location is needed and the connection row is inserted directly. The id
		// returned by getCurrentConnectionId is not used here.
		if (connState == TUConnectivityState.None) {
		    getCurrentConnectionId();
		    checkIfShouldInsertConnection(connectTimeInMilliSeconds, true, connData, false, false);
		}
		else {
		    // The default error code marks an unknown latitude or longitude; a location is fetched
		    // first unless both coordinates are known.
		    if (TUUtilityFunctions.checkLocationAvailability(SdkState.getApplication())) {
			// A last known location exists.
			if ((LocationTracker.getLastKnownLatitude() != TUException.getDefaultErrorCode())
			        && (LocationTracker.getLastKnownLongitude() != TUException.getDefaultErrorCode())) {
			    handleConnectivityIntent(connExtras, connData, false);
			}
			else {
			    // The fetch completes asynchronously and passes a null snapshot, so the connection
			    // row is built from the connectivity state at the time the location arrives.
			    fetchLocationAndInsert(connExtras, false);
			}
		    }
		    else {
			fetchLocationAndInsert(connExtras, false);
		    }
		}

	    }
	    catch (Exception e) {
		ErrorLimitLogger.logCodedWithErrorLimit(190, TAG, "Error in Connectivity Receiver onReceive", e);
	    }
	}
    };

    /**
     * Listener for Dynamic Configuration updates.
     */
    private static BroadcastReceiver dscRefreshReceiver = new BroadcastReceiver() {
	// Handles the dynamic configuration refresh broadcast. It has no effect unless dynamic
	// configuration is enabled.
	@Override
	public void onReceive(Context context, Intent intent) {
	    try {
		ErrorLimitLogger.logInfo(TAG, "New DSC received, sync to new prefs and restart functionality");

		Bundle extras = intent.getExtras();
		// Missing extras read as false, which counts as a failed download.
		boolean ableToDownload = extras.getBoolean(UpdateManager.SUCCESS_DOWNLOADING);
		boolean sameSigs = extras.getBoolean(UpdateManager.SAME_SIGNATURE_AS_LAST);

                if (SdkState.getConfig().dynamicConfigurationEnabled) {

                    // A failed download resets the pending update only while the SDK is stopped;
                    // while it runs the current configuration is kept.
                    if (!ableToDownload) {
                        if (!TNAT_SDK.isRunning()) {
                            ConfigurationContainer.resetPendingUpdate();
                        }
                    }
                    else {
                        // sameSigs tells the reload that the downloaded configuration is
                        // unchanged.
                        ConfigurationContainer.reloadConfiguration(SdkState.getContext(), sameSigs);
                    }
                }
	    }
	    catch (Exception e) {
		ErrorLimitLogger.logErrorWithThrowable(TAG, "Error receiving DSC", e);
	    }
	}
    };

    /**
     * Receiver that allows for TU to asynchronously notify the NAT SDK that it
     * has finished initializing, and is now ready for NAT SDK tasks to run.
     */
    private static BroadcastReceiver initializationReceiver = new BroadcastReceiver() {

	// Handles the deployment key validation result. Failures are retried while retry delays
	// remain, then the SDK is either initialized, started, or shut down and reported as failed.
	@Override
	public void onReceive(Context cont, Intent intent) {
	    Context context = cont.getApplicationContext();
	    // Any validation result ends the start that startNat was waiting for, so the flag is
	    // cleared before anything else.
	    startInProgress = false;
	    SdkState.setContext(context);
	    DeploymentConfig tutInit = null;
	    try {
		Bundle initExtras = intent.getExtras();
		tutInit = (DeploymentConfig) initExtras.getSerializable(TUBroadcastConstants.getDkValidationSuccessful());

		// A broadcast without a validation result is ignored and the token receiver stays
		// registered.
		if (tutInit == null)
		    return;

		// A failed validation is retried while the stored attempt count is below the number of
		// retry delays. With three delays, attempts 0, 1 and 2 retry, and the next failure resets
		// the counter and continues to the failure handling below.
		if (!tutInit.getSuccessful()) {
		    Bundle check = checkDeploymentKey(SdkState.getApplication(), tutInit.getDeploymentKey());
		    if (check.getBoolean(SHOULD_CHECK_KEY)) {
			if (TokenCheck.getRetryAttempts(tutInit.getApplication().getApplicationContext()) < TokenCheck
			        .getRetryDelays().length) {
			    TokenCheck.checkTokenWithRetry(tutInit);
			    return;
			}

			TokenCheck.resetRetryAttempts(tutInit.getApplication().getApplicationContext());
		    }
		}

		// A final result has arrived, so the token receiver is no longer needed until the next
		// validation request.
		unregisterTokenReceiver();

		String deploymentKey = tutInit.getDeploymentKey();

		SdkState.setServiceIntegrationRunning(tutInit.isServiceIntegration());

		// Creation-time results, or any result after an earlier failure, take the initialization
		// branch.
		if (tutInit.isFromCreate() || pendingInitialization) {
		    if (tutInit.getSuccessful()) {
			pendingInitialization = false;
			if (TNAT_SDK.isInitialized()) {
			    // A null or changed key drops the current update manager and refreshes the
			    // configuration if one is due. startInProgress then blocks startNat and is
			    // reported to the listener as a pending configuration.
			    if (lastDeploymentKey == null || !lastDeploymentKey.equals(deploymentKey)) {

				// Make sure we grab the old instance. take it out.
				SdkState.setUpdateManager(null);

				if (SdkState.getConfig().dynamicConfigurationEnabled && isDscRefreshDue()) {
				    ConfigurationContainer.refreshConfiguration(SdkState.getContext(), true, false,
				            false);
				    startInProgress = true;
				}
			    }
			    sendInitializationBroadcast(context, tutInit.getSuccessful(), startInProgress);
			    return;
			}
			else {
			    // The update manager is created before setUpSdk so the refresh check below has one
			    // to read.
			    SdkState.setUpdateManager(UpdateManagerFactory.getAnUpdateManager(SdkState.getContext()));
			    setUpSdk(context);

			    if (SdkState.getConfig().dynamicConfigurationEnabled) {
				registerDscReceiver();
				if (isDscRefreshDue())
				    startInProgress = ConfigurationContainer.refreshConfiguration(
				            SdkState.getContext(), true, true, false);
			    }

			    sendInitializationBroadcast(context, tutInit.getSuccessful(), startInProgress);

			    // Delay the first export on a fresh install.
			    long lastExportTime = PreferenceStore.getLastExportTime(SdkState.getContext());
			    if (lastExportTime == 0l)
				PreferenceStore.setLastExportTime(SdkState.getContext(), System.currentTimeMillis());

			}
		    }
		    else {
			// The failure is remembered so the next successful validation re-enters the
			// initialization branch; QoS and NAT are torn down and the listener is told that
			// initialization failed.
			pendingInitialization = true;
			// clean up existing tk.
			unInitializeQos();
			stopNat(false);
			sendInitializationBroadcast(context, tutInit.getSuccessful(), false);
		    }
		}
		else {
		    // A successful non-creation result starts NAT with an export, except under service
		    // integration. This branch returns before the background check registration below.
		    if (tutInit.getSuccessful()) {
			if (!SdkState.isServiceIntegrationRunning()) {
			    setUpSdk(SdkState.getApplication());
			    startNat(true);
			}
			return;
		    }
		    pendingInitialization = true;
		    unInitializeQos();
		    stopNat(false);
		    sendInitializationBroadcast(context, tutInit.getSuccessful(), false);
		    return;
		}
		// This line is reached only from the creation or pending branch, either after a fresh
		// setup or after a failed validation.
		TNAT_SDK_BackgroundCheck.register(tutInit.getApplication(), SdkState.getBackgroundCheck());
	    }
	    catch (Exception e) {
		// All failures here are printed and swallowed; the listener receives no initialization
		// broadcast in that case.
		e.printStackTrace();
	    }

	}
    };

    /**
     * This method sets up the SDK singleton state.
     * 
     * Called on creation
     */
    private static void setUpSdk(Context context) {

	// The QoS SDK is initialized only once; later calls reuse it.
	if (TTQoSSDK.isInitialized() == false) {
	    TTQoSSDK.initialize(context);
	}
	SdkState.setInitialized(true);
	// initializedFromService holds whichever of initialize or initializeRunningInService ran last.
	SdkState.setServiceIntegrationRunning(initializedFromService);
	// The deployment token is set before initLogging, which passes it to the logger configuration.
	SdkState.setDeploymentToken(TUConfiguration.getDeploymentKey(context));
	initLogging();
	setNatManagers();
	SdkState.setDbUtilities(new DatabaseUtils());
	LocationTracker.registerLocationService();

	// The databases are initialized before the export flag is reset and before
	// recoverConnectionEnd reads the connection table.
	DbUtilityFunctions.initializeDatabases();

	// A previous process may have ended mid-export, so the in-progress flag is cleared at every
	// setup.
	PreferenceStore.setExportInProgress(SdkState.getContext(), false);
	NetworkQueueHelper.startQueueExecutions();

	recoverConnectionEnd();
    }

    /**
     * This method determines whether a DSC refresh is due.
     * 
     * @return A boolean value indicating whether or not a Dynamic
     *         Configuration update should occur.
     */
    protected static boolean isDscRefreshDue() {
	// Any failure while reading the refresh times counts as "not due".
	try {
	    long time = getTimeUntilDscRefresh(SdkState.getContext());
	    // The refresh is due only when the remaining time was clamped to 0, that is, when the full
	    // refresh interval has passed.
	    return (time == 0);
	}
	catch (Exception e) {
	    return false;
	}
    }

    /**
     * This method determines the remaining time (in seconds) before a DSC
     * refresh occurs.
     * 
     * @return The number of seconds until the next DSC refresh occurs
     */
    protected static long getTimeUntilDscRefresh(Context cont) {
	// The refresh frequency is subtracted from elapsed seconds, so it must be in seconds as well.
	UpdateManager um = ConfigurationContainer.getUpdateManager(cont, false, false);

	// Get our update times.
	long dscPullTime = um.getLastRefreshTime().getTime();
	long dscUpdateFreq = ConfigurationContainer.getAutomaticRefreshTime();

	// Get the offset difference.
	long timeElapsed = TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis() - dscPullTime);
	// Example: a frequency of 3600 and a last pull 1000 seconds ago leave 2600; a pull 5000
	// seconds ago gives -1400, which is clamped to 0.
	long timeRemaining = dscUpdateFreq - timeElapsed;

	if (timeRemaining < 0) {
	    return 0;
	}

	// More time
	return timeRemaining;
    }

    /** The telemetry snapshot object. */
    private static TelemetrySnapshot telemetrySnapshot = null;

    /**
     * This method checks whether the SDK is initialized, and initializes the
     * QoS SDK if only that one is missing.
     * 
     * @throws TUException
     *             Neither SDK is initialized.
     */
    protected static void checkInitialized() throws TUException {

	// Checks that the SDK is initialized; if only the QoS SDK is missing it is initialized here.
	// Throws only when both are missing.
	String msg = "Initialization Check: ";

	// NAT initialized without QoS: QoS is re-initialized and the check passes.
	if (SdkState.isInitialized() && !TTQoSSDK.isInitialized()) {
	    TTQoSSDK.initialize(SdkState.getContext());
	    msg += "passed";
	}
	else {
	    // Only the case where both are missing throws; QoS initialized without NAT passes without
	    // any change.
	    if (!SdkState.isInitialized() && !TTQoSSDK.isInitialized()) {
		TUException test = new TUException("Initialization Exception. Please initialize the SDK.");
		test.getException();
		throw new TUException("Initialization Exception");
	    }
	}

	ErrorLimitLogger.logInfo(TAG, msg);

    }

    /**
     * Initializes the SDK, and then runs all necessary initialization tasks,
     * such as setting up initial preference states.
     * 
     * @param deploymentKey
     *            A String deployment token containing the customer's deployment
     *            token.
     * 
     * @param application
     *            The application that NAT SDK should be running on.
     * 
     */
    protected static void initialize(String deploymentKey, Application application) throws TUException {
	// The flag is set before initializeWithOptions because setUpSdk copies it into SdkState.
	initializedFromService = false;
	initializeWithOptions(deploymentKey, application, false, true);
    }

    /**
     * Initializes the SDK when running within a Service.
     * 
     * @param deploymentKey
     *            The deployment key obtained on customer sign up.
     * 
     * @param application
     *            The application to run on.
     * 
     * @throws TUException
     *             A serious error occurred during initialization.
     */
    protected static void initializeRunningInService(String deploymentKey, Application application)
	    throws TUException {
	// Same as initialize, but marks the SDK as running inside a Service.
	initializedFromService = true;
	initializeWithOptions(deploymentKey, application, true, true);
    }

    /**
     * Initializes the SDK.
     * 
     * @param deploymentKey
     *            The deployment key obtained on customer sign up.
     * 
     * @param application
     *            The application to run NAT SDK on.
     * 
     * @param fromService
     *            Set to true if the SDK is being initialized from an Android
     *            Service, false otherwise.
     * 
     * @param fromCreate
     *            Boolean indicating if this is running on startup.
     * 
     * @throws TUException
     *             A serious error occurred during initialization.
     */
    private static void initializeWithOptions(String deploymentKey, Application application,	boolean fromService, boolean fromCreate) throws TUException {

	// The application and its context are stored first; every later step reads them from SdkState.
	SdkState.setApplication(application);
	SdkState.setContext(application.getApplicationContext());

	ErrorLimitLogger.resetErrorCountIfExpired(System.currentTimeMillis());

	// With the kill switch active, failure is reported and nothing is registered or set up.
	if (PreferenceStore.isKillSwitchActivated(SdkState.getApplication().getApplicationContext())) {
	    sendInitializationBroadcast(application.getApplicationContext(), false, false);
	    return;
	}

	TUUtilityFunctions.checkAllPermissionStrings(SdkState.getApplication().getApplicationContext(),
	        SystemConfiguration.getRequiredPermissions());
	TNAT_SDK_BackgroundCheck.setInBackground(false);

	// Main application context for the Service registration.
	registerTokenReceiver(SdkState.getApplication().getApplicationContext());

	// Check for the deployment key expiration.
	lastDeploymentKey = TUConfiguration.getValueFromPreferenceKey(application.getApplicationContext(),
	        "DeploymentKey");
	Bundle check = checkDeploymentKey(SdkState.getApplication(), deploymentKey);

	// Validate the key if needed, otherwise set up directly.
	if (check.getBoolean(SHOULD_CHECK_KEY)) {
	    TURegistration.isTokenValidNonBlocking(application, deploymentKey, fromService, fromCreate, true);
	}
	// A key that expired and then failed its check is refused, as resumeOnForeground does.
	else if (check.getBoolean(SHOULD_SHUTDOWN_KEY)) {
	    unregisterTokenReceiver();
	    sendInitializationBroadcast(application.getApplicationContext(), false, false);
	}
	else {
	    unregisterTokenReceiver();
	    setUpSdk(SdkState.getApplication());
	    sendInitializationBroadcast(application.getApplicationContext(), true, false);
	}
    }

    /**
     * Determines whether the deployment key must be checked on this system.
     * 
     * @param cont
     *            The context to check and update.
     * @param key
     *            The deployment key.
     * @return A bundle with flags.
     */
    protected static Bundle checkDeploymentKey(Context cont, String key) {

	// Decides whether to validate the key again or shut down. Same key, not expired and not
	// failed: no check. Same key with exactly one of expired or failed: check. Same key, expired
	// and failed: stop NAT and flag a shutdown. Any other key: check.
	boolean keyFailedLastValidation = TURegistration.getTokenExpiredPreference(cont);
	boolean keyReportedAsExpired = isDeploymentKeyExpired(cont, System.currentTimeMillis());
	String lastCheckedKey = TUConfiguration.getDeploymentKey(cont);
	boolean shouldCheck = false;
	boolean shouldShutDown = false;

	// First insert.
	if (lastCheckedKey == null)
	    lastCheckedKey = "First Insert";

	// Evaluate whether or not the deployment key should be checked.
	if (lastCheckedKey.equals(key) && !keyReportedAsExpired && !keyFailedLastValidation) {
	    shouldCheck = false;
	}
	else if (lastCheckedKey.equals(key) && keyReportedAsExpired && !keyFailedLastValidation) {
	    shouldCheck = true;
	}
	else if (lastCheckedKey.equals(key) && !keyReportedAsExpired && keyFailedLastValidation) {
	    shouldCheck = true;
	}
	else if (lastCheckedKey.equals(key) && keyReportedAsExpired && keyFailedLastValidation) {
	    // This branch also stops NAT as a side effect before returning the shutdown flag; a
	    // failure to unregister the background check is only printed.
	    try {
		checkBackgroundAndStop();
	    }
	    catch (TUException e) {
		e.printStackTrace();
	    }
	    shouldShutDown = true;
	}
	else { // Is new
	    shouldCheck = true;
	}

	Bundle returnBund = new Bundle();
	returnBund.putBoolean(SHOULD_CHECK_KEY, shouldCheck);
	returnBund.putBoolean(SHOULD_SHUTDOWN_KEY, shouldShutDown);
	return returnBund;
    }

    /**
     * 
     * @return A boolean value indicating whether the deployment key is expired.
     */
    protected static boolean isDeploymentKeyExpired(Context cont, long currentTime) {
	// Expired only when the current time is strictly after the expiration time.
	long expirationTime = getDeploymentKeyExpirationMillis(cont);
	return (currentTime > expirationTime);
    }

    /**
     * Gets the time at which the deployment token expires.
     * 
     * @return The token expiration time, in millis.
     */
    protected static long getDeploymentKeyExpirationMillis(Context cont) {
	long expirationTime = TURegistration.getDeploymentKeyExpirationTimeInSeconds(cont);
	// The stored expiration is in seconds; 90 seconds becomes 90000 milliseconds.
	expirationTime *= 1000;
	return expirationTime;
    }

    /**
     * Send the initialization broadcast.
     * 
     * @param cont
     *            The context to broadcast from.
     * @param success
     *            A boolean indicating whether initialization was successful.
     */
    private static void sendInitializationBroadcast(Context cont, boolean success, boolean DSCrequested) {

	// Sent through LocalBroadcastManager, so only receivers registered in this process receive it.
	// DSCrequested tells the listener that a configuration refresh is still pending.
	Intent initBroadcast = new Intent(TNAT_SDK.getInitializationCompleteAction());
	initBroadcast.putExtra(TNAT_SDK.getInitializationComplete_SuccessExtra(), success);
	initBroadcast.putExtra(TNAT_SDK.getIncomingDSC_Extra(), DSCrequested);
	LocalBroadcastManager.getInstance(cont).sendBroadcast(initBroadcast);

    }

    /**
     * This method registers the receiver that listens for the deployment key
     * validation result.
     */
    private static void registerTokenReceiver(Context cont) {
	// The flag prevents the same receiver from being registered twice.
	if (!tokenReceiverRegistered) {
	    IntentFilter initBroadcast = new IntentFilter(TUBroadcastConstants.getDkValidationComplete());
	    LocalBroadcastManager.getInstance(cont).registerReceiver(initializationReceiver, initBroadcast);

	    tokenReceiverRegistered = true;
	}
    }

    /**
     * This method unregisters the token intent receiver.
     */
    private static void unregisterTokenReceiver() {
	// Unregister failures are swallowed, and the flag stays true when one occurs.
	try {
	    if (tokenReceiverRegistered) {
		LocalBroadcastManager.getInstance(SdkState.getContext()).unregisterReceiver(initializationReceiver);
		tokenReceiverRegistered = false;
	    }
	}
	catch (Exception e1) {
	}

    }

    /**
     * Starts NAT SDK functionality.
     * 
     * @param shouldExport
     *            Indicates whether an export should immediately occur following
     *            start.
     * 
     * @throws TUException
     *             Setting up receivers and listeners failed.
     */
    protected static void startNat(boolean shouldExport) throws TUException {

	// While a validation result or configuration refresh is awaited, start requests are ignored.
	if (startInProgress) {
	    return;
	}

	// startNat can be called multiple times.
	ErrorLimitLogger.logInfo(TAG, "Attempting to start NAT");
	// A running SDK is stopped first; stopNat also clears isInitialized and startInProgress, so
	// the next connectivity broadcast takes the start path.
	if (SdkState.isRunning()) {
	    stopNat(false);
	}

	// The kill switch is checked after stopping, so an active switch leaves the SDK stopped.
	if (PreferenceStore.isKillSwitchActivated(SdkState.getContext()))
	    return;

        // Register the background check if not registered yet.
        if (!SdkState.isRegistered()) {
            TNAT_SDK_BackgroundCheck.register(SdkState.getApplication(), SdkState.getBackgroundCheck());
        }

	// Set before other SDK operations.
	SdkState.setRunning(true);

	// The device row is checked before the device id update so a device record exists for the new
	// session.
	checkDeviceInfo(TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis()), false);
	SystemConfiguration.updateDeviceId(SdkState.getContext(), TUUtilityFunctions.getCurrentTimeSecondsRounded(System
	        .currentTimeMillis()));

	// Reload in case of a DSC change.
	SdkState.setConfig(new ConfigurationContainer());

	// QoS listening and the export receiver are set up before exportDatabase, so the export
	// completion broadcast is received and can finish the deferred setup.
	startQosListening();
	registerExportReceiver();

	// fromStart is true, so the export receiver performs the configuration and receiver setup when
	// the export ends, whether it succeeded or was rejected.
	if (shouldExport)
	    exportDatabase(false, true);
	checkAppVersionUpdated();

	// When exporting, setup continues once the export completes.
	if (!shouldExport) {
	    ConfigurationContainer.setUpNatConfiguration(SdkState.getContext());
	    setUpReceiversAndListeners();

	    // When there is no connection, a connection row is inserted directly as a connection
	    // change.
	    if (TUConnectionInformation.getConnectivityState(SdkState.getContext()) == TUConnectivityState.None) {
		checkIfShouldInsertConnectionSimple(System.currentTimeMillis(), true, false);
	    }
	}
    }

    /**
     * Register the receiver that listens for Dynamic Configuration Updates.
     */
    private static void registerDscReceiver() {
	// The flag prevents a second registration of the same receiver.
	if (!dscReceiverRegistered) {

	    IntentFilter dscRefresh = new IntentFilter(UpdateManager.REFRESHBROADCASTACTION);
	    LocalBroadcastManager.getInstance(SdkState.getContext()).registerReceiver(dscRefreshReceiver, dscRefresh);
	    dscReceiverRegistered = true;
	}
    }

    /**
     * Unregister the DSCIntent receiver.
     */
    private static void unregisterDscReceiver() {

	// Unregisters only when the flag says the receiver was registered.
	if (dscReceiverRegistered && dscRefreshReceiver != null) {
	    LocalBroadcastManager.getInstance(SdkState.getContext()).unregisterReceiver(dscRefreshReceiver);
	    dscReceiverRegistered = false;
	}
    }

    /**
     * Sets the telephony manager object.
     */
    private static void setNatManagers() {
	ErrorLimitLogger.logInfo(TAG, "Setting NAT Managers");

	enableTelephonyManager();
    }

    /**
     * Sets up receivers, listeners, and location services.
     * 
     * @throws TUException
     *             A network exceptions occured.
     */
    private static void setUpReceiversAndListeners() throws TUException {
	// Registers receivers, starts telephony listening and connects location services, in that
	// order.
	ErrorLimitLogger.logInfo(TAG, "Setting up receivers and listeners");

	registerReceivers();
	setUpTelephonyManager();

	LocationTracker.connectToLocationServices();
    }

    /**
     * Registers the export receiver.
     */
    private static void registerExportReceiver() {
	// The flag prevents a second registration; startNat calls this on every start.
	if (!exportReceiverRegistered) {

	    // export receiver.
	    ErrorLimitLogger.logInfo(TAG, "register Export Complete Receiver");
	    IntentFilter exportResultsIn = new IntentFilter(TUBroadcastConstants.getExportComplete_Action());
	    LocalBroadcastManager.getInstance(SdkState.getContext()).registerReceiver(exportCompleteReceiver,
		    exportResultsIn);

	    exportReceiverRegistered = true;
	}
    }

    /**
     * Unregister the export receiver.
     */
    public static void unregisterExportReceiver() {

	if (exportReceiverRegistered && exportCompleteReceiver != null) {
	    ErrorLimitLogger.logInfo(TAG, "unregister Export Complete Receiver");
	    LocalBroadcastManager.getInstance(SdkState.getContext()).unregisterReceiver(exportCompleteReceiver);

	    exportReceiverRegistered = false;
	}
    }

    /**
     * Registers the NAT SDK broadcast receivers (scan results, connectivity,
     * device information, connection monitoring, DSC).
     */
    private static void registerReceivers() {
	try {
	    ErrorLimitLogger.logInfo(TAG, "register receivers ");

	    // The Wifi scan receiver is registered with the platform context, not
	    // LocalBroadcastManager, because the scan broadcast comes from the system.
	    if (SdkState.getConfig().wifiScanCollectionEnabled) {
		IntentFilter WifiScanFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		SdkState.getContext().registerReceiver(SdkState.getWifiScanReceiver(), WifiScanFilter);
	    }

	    // The connectivity receiver is registered once, guarded by its flag.
	    if (!connectivityReceiverRegistered) {
		IntentFilter connectivityReceiverFilter = new IntentFilter(
		        TUBroadcastConstants.getConnectivityChanged_Action());
		LocalBroadcastManager.getInstance(SdkState.getContext()).registerReceiver(connectivityReceiver,
		        connectivityReceiverFilter);
		connectivityReceiverRegistered = true;
	    }

	    BatteryMonitor.register(SdkState.getContext());

	    ConnectionMonitor.startMonitoring(SdkState.getContext());
	    registerDscReceiver();

	    // This is set only when every registration above completed; while it is false,
	    // stopReceivers unregisters nothing.
	    receiversRegistered = true;
	}
	catch (Exception e) {
	    ErrorLimitLogger.logCodedWithErrorLimit(190, TAG, "Error in registerReceivers()", e);
	}
    }

    /**
     * Register the telephony manager and start listening.
     */
    private static void setUpTelephonyManager() {
	ErrorLimitLogger.logInfo(TAG, "setup Telephony manager  ");
	enableTelephonyManager();
	// enableTelephonyManager runs first so a telephony manager exists before listening starts.
	SdkState.getPhoneStateListener().startListening();
    }

    /**
     * Gets the SDKs TelephonyManager instance.
     */
    private static void enableTelephonyManager() {
	// The telephony manager is obtained once and reused.
	if (SdkState.getTelephonyManager() == null) {
	    ErrorLimitLogger.logInfo(TAG, "enable  Telephony manager  ");
	    TUPhoneStateListener.initializeTelephonyManager(SdkState.getContext());
	    SdkState.setTelephonyManager(TUPhoneStateListener.getTelephonyManager());
	}
    }

    /**
     * Initializes the Wifi manager.
     */
    protected static void enableWifiManager() {
	ErrorLimitLogger.logInfo(TAG, "enable  wifi  manager  ");
	SdkState.setWifiManager((WifiManager) SdkState.getContext().getSystemService(Context.WIFI_SERVICE));
    }

    /**
     * Initialize logging.
     */
    protected static void initLogging() {
	try {
	    Context contextIn = SdkState.getContext();
	    // An empty token is refetched from the stored configuration before the logger is built.
	    if (SdkState.getDeploymentToken().equals(""))
		SdkState.setDeploymentToken(TUConfiguration.getDeploymentKey(contextIn));

	    String deploymentKeyIn = SdkState.getDeploymentToken();
	    String sdkReportingNameIn = "TNATLogs";
	    String sdkVerIn = String.valueOf(SystemConfiguration.getSdkVersion());
	    String dbVerIn = String.valueOf(SystemConfiguration.getDatabaseVersion());

	    TULoggerConfig initWith = new TULoggerConfig(contextIn, deploymentKeyIn, sdkReportingNameIn, sdkVerIn,
	            dbVerIn);

	    ErrorLimitLogger.setLogger(TULog.init(initWith));

	}
	catch (Exception e) {
	    e.printStackTrace();
	    // A logging failure is rethrown unchecked, which aborts setUpSdk at this step.
	    throw new RuntimeException("Logging initialization failure.", e);
	}
    }

    /**
     * Refreshes the device information in the background, then processes the
     * current connection through a runnable run on the calling thread.
     */
    protected static synchronized void runTestsAsync(boolean doTP, long connectTime,
	    TNAT_SDK_TEST_TRIGGER_ENUM trigger) {
	// Only the CPU reading runs on another thread; the connection is processed on the calling
	// thread before this method returns, while the class lock is held.
	refreshDeviceInfoAsync();

	class TestRunnable implements Runnable {

	    boolean doThroughputTest = false;
	    long connectTimeMillis = 0l;
	    TNAT_SDK_TEST_TRIGGER_ENUM testTrigger;

	    TestRunnable(boolean doThroughputTest, long ConnectTime, TNAT_SDK_TEST_TRIGGER_ENUM trigger) {
		this.doThroughputTest = doThroughputTest;
		connectTimeMillis = ConnectTime;
		testTrigger = trigger;
	    }

	    @Override
	    public void run() {
		processConnection(doThroughputTest, connectTimeMillis, testTrigger);
	    }
	}

	Runnable testRunnable = new TestRunnable(doTP, connectTime, trigger);
	testRunnable.run();
    }

    /**
     * This method starts the repeating export timer, provided that the timer is
     * indeed set to be executed from the configuration container (per dynamic
     * configuration/initial default).
     */
    private static void startExportTimer() {

	if (SdkState.getConfig().periodicExportEnabled) {
	    ErrorLimitLogger.logInfo(TAG, "start export timer   ");
	    // Minutes to milliseconds in int arithmetic: 30 becomes 1,800,000. The value must be
	    // positive, because Timer.schedule rejects a period of 0, and must stay at or below 35,791
	    // minutes to fit in an int.
	    int delay = SdkState.getConfig().exportFrequency * 60 * 1000;

	    // The first export waits for the rest of the current interval, or runs at once if an
	    // export is already overdue.
	    long startDelay = getExportDelayRemaining();
	    SdkState.getExportTimer().schedule(new TimerTask() {
		@Override
		public void run() {
		    try {
			exportDatabase(false, false);
		    }
		    catch (TUException e) {
			e.printStackTrace();
		    }
		    catch (Exception e) {
			ErrorLimitLogger.logErrorWithThrowable(TAG, "Error starting Export Timer", e);
		    }
		}
	    }, startDelay, delay);
	}

    }

    /**
     * Starts the timer that triggers throughput and server response tests.
     * 
     * @param shouldDoTPTest
     *            Whether or not the throughput test should occur.
     * @param shouldDoSRTest
     *            Whether or not the server response test should occur.
     * @param delay
     *            The length of time that will elapse before the timer fires.
     */
    private static void scheduleTestTimer(final boolean shouldDoTPTest, final boolean shouldDoSRTest, long delay) {
	// The tick counter counts seconds and starts at the delay. Example: a 60,000 ms delay sets
	// ticks to 60, so a 60-second throughput frequency fires on the first tick.
	timerTicks = (int) (delay / 1000l);
	SdkState.getTestTimer().schedule(new TimerTask() {
	    @Override
	    public void run() {
		try {
		    // The counter is wrapped before it can overflow int.
		    if (timerTicks == Integer.MAX_VALUE - 1)
			timerTicks = 0;

		    // When a throughput test is due it takes precedence; a server response test due on the
		    // same tick is skipped. A frequency of 0 throws on the modulo, and that error is
		    // logged on every tick.
		    if (shouldDoTPTest) {
			if (timerTicks % SdkState.getConfig().throughputTestFrequency == 0) {
			    runTestsAsync(true, 0, TNAT_SDK_TEST_TRIGGER_ENUM.OnThroughputTimer);
			}
			else if (shouldDoSRTest
			        && timerTicks % SdkState.getConfig().serverResponseTestFrequency == 0) {
			    runTestsAsync(false, 0, TNAT_SDK_TEST_TRIGGER_ENUM.OnServerResponseTimer);
			}
		    }
		    else if (shouldDoSRTest && timerTicks % SdkState.getConfig().serverResponseTestFrequency == 0) {
			runTestsAsync(false, 0, TNAT_SDK_TEST_TRIGGER_ENUM.OnServerResponseTimer);
		    }
		    timerTicks++;
		}
		catch (Exception e) {
		    String error = "Error inside data collection loop";
		    ErrorLimitLogger.logErrorWithThrowable(TAG, error, e);
		}
	    }
	}, delay, 1000);
    }

    /**
     * This method resets the NAT timers and the execution loop. This occurs on
     * a connection change.
     * 
     * @param trigger
     *            The TNAT_SDK_TEST_TRIGGER_ENUM test trigger.
     * @param connectTime
     *            The time, in milliseconds, at which a connection was detected.
     */
    protected static void resetAndRestart(TNAT_SDK_TEST_TRIGGER_ENUM trigger, long connectTime) {
	try {
	    if (!SdkState.isRunning())
		return;

	    ErrorLimitLogger.logInfo(TAG, "Resetting timers and execution loop. Likely from connection change.");

	    resetTimers();
	    startTestsForTrigger(trigger, connectTime);

	}
	catch (Exception e) {
	    ErrorLimitLogger.logCodedWithErrorLimit(190, TAG, "Error in resetandRestart()", e);
	}
    }

    /**
     * Starts tests for a given trigger.
     * 
     * @param trigger
     *            The TNAT_SDK_TEST_TRIGGER_ENUM test trigger.
     * @param connectTime
     *            The time, in milliseconds, at which a connection was detected.
     */
    protected static void startTestsForTrigger(TNAT_SDK_TEST_TRIGGER_ENUM trigger, long connectTime) {
	// Starts any immediate test for the trigger, then schedules the periodic test timer if
	// periodic throughput or server response tests are enabled.
	boolean testRunning = false;
	// OnStart functionality condition check.
	if (trigger.equals(TNAT_SDK_TEST_TRIGGER_ENUM.OnStart) || trigger.equals(TNAT_SDK_TEST_TRIGGER_ENUM.OnExport)
	        || trigger.equals(TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange)
	        || trigger.equals(TNAT_SDK_TEST_TRIGGER_ENUM.LocationChange)) {
	    // These triggers test immediately, so the timer is then delayed to avoid repeating the
	    // test on its first tick.
	    runTestsAsync(true, connectTime, trigger);
	    testRunning = true;
	}

	// Set up the boolean values that represent QoS test situational
	// information.
	boolean TP = SdkState.getConfig().periodicThroughputTestEnabled;
	boolean SR = SdkState.getConfig().periodicServerResponseTestEnabled;

	// Entire condition, decides whether we should schedule a timer.
	if (TP || SR) {
	    long delay = 0;
	    if (testRunning) {
		// The delay is the shorter of the enabled frequencies. Example: server response 30 and
		// throughput 300 give a 30,000 ms delay and ticks starting at 30, so the first tick runs a
		// server response test.
		if (TP && SR) {
		    if (SdkState.getConfig().serverResponseTestFrequency < SdkState.getConfig().throughputTestFrequency) {
			delay = SdkState.getConfig().serverResponseTestFrequency;
		    }
		    else {
			delay = SdkState.getConfig().throughputTestFrequency;
		    }
		}
		else if (TP) {
		    delay = SdkState.getConfig().throughputTestFrequency;
		}
		else {
		    delay = SdkState.getConfig().serverResponseTestFrequency;
		}
		delay = (delay * 1000l);
	    }
	    // With no immediate test the delay is 0, the ticks start at 0, and 0 modulo any frequency
	    // is 0, so the first tick tests at once.
	    scheduleTestTimer(TP, SR, delay);
	}
    }

    /**
     * Resets the timers to their default values.
     */
    private static void resetTimers() {
	timerTicks = 0;
	cancelTestTimer();
    }

    /**
     * Cancels the sampling timer.
     */
    private static void cancelTestTimer() {
	// A cancelled java.util.Timer cannot schedule again, so it is replaced with a new instance.
	if (SdkState.getTestTimer() != null) {
	    SdkState.getTestTimer().cancel();
	    SdkState.getTestTimer().purge();
	    SdkState.setTestTimer(new Timer());
	}
    }

    /**
     * Cancels the export timer and purges it.
     */
    private static void cancelExportTimer() {
	// Same as the test timer: the cancelled export timer is replaced because it cannot be reused.
	if (SdkState.getExportTimer() != null) {
	    SdkState.getExportTimer().cancel();
	    SdkState.getExportTimer().purge();
	    SdkState.setExportTimer(new Timer());
	}
    }

    /**
     * Processes the current connection and runs the QoS tests for it.
     * 
     * @param DoTpTest
     *            Whether to run a throughput test.
     * @param ConnectTime
     *            The connection time in milliseconds, or 0 for now.
     * @param trigger
     *            The test trigger.
     */
    protected static synchronized void processConnection(boolean DoTpTest, long ConnectTime,
	    TNAT_SDK_TEST_TRIGGER_ENUM trigger) {
	ErrorLimitLogger.logInfo("Processing Connection", "Do TP: " + DoTpTest + ", Trigger: " + trigger.toString());

	try {
	    ErrorLimitLogger.logInfo(TAG, "Processing the current connection");

	    // Nothing is collected once the data file exceeds its size limit.
	    if (DatabaseUtils.checkFileSizeLimits(SdkState.getContext(), "TNData", SdkState.getDbUtilities()))
		return;

	    long unixTimeStamp = System.currentTimeMillis();
	    // A connect time of 0 means "now".
	    if (ConnectTime == 0)
		ConnectTime = unixTimeStamp;

	    checkDeviceInfo(TUUtilityFunctions.getCurrentTimeSecondsRounded(unixTimeStamp), false);

	    boolean connSame = isConnectionSame();

	    // A changed connection is confirmed over several calls before a row is inserted: the first
	    // three calls only count, and the fourth resets the count and inserts a new connection
	    // row.
	    if (!connSame) {
		if (connectionRetryCount < 3) {
		    connectionRetryCount++;
		    return;
		}
		connectionRetryCount = 0;
		checkIfShouldInsertConnection(ConnectTime, true, null, false, true);
	    }
	    else {
		// On the same connection a row is inserted only when the table is empty; in that case no
		// test runs on this call.
		boolean alreadyInsertedConn = checkIfShouldInsertConnection(ConnectTime, false, null, false, false);

		if (alreadyInsertedConn) {
		    Log.e(TAG, "Just checked if should insert connection: Time: " + ConnectTime
			    + " From Connection Change: " + false + " From start: " + false
			    + " First connectivity receiver: " + false + "From method: process Connection");
		    connectionRetryCount = 0;
		}
		else {
		    InsertDataHelper insertInto = new InsertDataHelper();
		    runQosTests(insertInto, DoTpTest, trigger);
		    String msg = "";

		    if (TUConnectionInformation.isOnWifi(SdkState.getContext())) {
			msg = "Wifi AP";
		    }
		    else if (TUConnectionInformation.isOnMobile(SdkState.getContext())) {
			msg = "Mobile AP";
		    }
		    else {
			msg = "Unknown Connection";
		    }

		    msg = msg + " : connection processed";

		    ErrorLimitLogger.logInfo(TAG, msg);
		}
	    }
	}
	catch (Exception e1) {
	    ErrorLimitLogger.logCodedWithErrorLimit(190, TAG, "Error in processConnection()" + e1.getMessage(), e1);
	}
    }

    /**
     * This method controls inserting device information.
     * 
     * @param timeStamp
     *            The current system timestamp.
     */
    protected static synchronized void checkDeviceInfo(long timeStamp, boolean forceNewRow) {
	ErrorLimitLogger.logInfo(TAG, "check if should insert device info   ");

	// Insert a device row only when the device table is empty or when forced.
	if (DbUtilityFunctions.isTableEmpty(DeviceTable.TABLE_NAME) || forceNewRow) {
	    String devID = SystemConfiguration.updateDeviceId(SdkState.getContext(), timeStamp);
	    InsertDataHelper.insertDeviceData(devID, timeStamp);
	}
	else {

	    if (!ensureDeviceId()) {
		ErrorLimitLogger.logInfo(TAG + "exportDb()", "Device Id Could not be updated properly.");
	    }
	}
    }

    /**
     * Checks whether a connection record should be inserted, and if so, builds
     * a connection snapshot based on the current networking information and
     * inserts it.
     * 
     * @param FromConnectionChange
     *            if this call is being made from a connection change.
     * @param fromStart
     *            if this call is being made from start.
     */
    protected static synchronized boolean checkIfShouldInsertConnection(long unixTimeStampInMilliSeconds,
	    boolean FromConnectionChange, ConnectionSnapshot conninfo, boolean fromStart, boolean fromConnReceiver) {
	ErrorLimitLogger.logInfo(TAG, "In checkIfShouldInsertConnectionInfo(): FromConnectionChange - "
	        + FromConnectionChange);

	// Calls that are not connection changes proceed only when the connection table is empty.
	if (!FromConnectionChange)
	    if (!DbUtilityFunctions.isConnectionTableEmpty())
		return false;

	// Dont insert multiple times.
	if (SdkState.isConnectionEntryPending())
	    return false;

	if (DbUtilityFunctions.isConnectionTableEmpty())
	    SdkState.setConnectionEntryPending(true);

	// With no snapshot given, one is built from the current connectivity state at the given time
	// in rounded seconds.
	if (conninfo == null) {
	    TUConnectivityState connState = TUConnectionInformation.getConnectivityState(SdkState.getContext());
	    SdkState.setConnectionContainer(InsertDataHelper.createContainerForConnState(TUUtilityFunctions
		    .getCurrentTimeSecondsRounded(unixTimeStampInMilliSeconds), connState));
	}
	else {
	    SdkState.setConnectionContainer(conninfo);
	}

	if (!FromConnectionChange && !DbUtilityFunctions.isConnectionTableEmpty() && !SdkState.isConnectionEntryPending()) {
	    return false;
	}

	// Application deltas are reset so that usage is counted from the new connection onward.
	resetApplicationDeltas();
	SystemConfiguration.isDeviceIdChanged(SdkState.getContext(), TUUtilityFunctions
	        .getCurrentTimeSecondsRounded(unixTimeStampInMilliSeconds));

	InsertDataHelper.insertConnectionData(SdkState.getConnectionContainer(), unixTimeStampInMilliSeconds,
	        fromStart, fromConnReceiver);

	// True means a connection row insert was requested on this call.
	return true;
    }

    /**
     * Checks whether a connection record should be inserted, without a given
     * connection snapshot.
     */
    protected static synchronized boolean checkIfShouldInsertConnectionSimple(long unixTimeStampInMilliSeconds,
	    boolean FromConnectionChange, boolean firstConnectionInReceiver) {
	return checkIfShouldInsertConnection(unixTimeStampInMilliSeconds, FromConnectionChange, null,
	        firstConnectionInReceiver, false);
    }

    /**
     * Stops QoS tests.
     */
    protected static void stopQosListening() {
	// The pause flag is set first so results already in flight are dropped; queued throughput and
	// server response operations are then removed.
	qosPaused = true;
	NetworkQueueHelper.stopQueueExecutions();

	TTQoSSDK.stopThroughputAndServerResponseTests();
	NetworkQueueHelper.removeDuplicates("THROUGHPUT_TEST");
	NetworkQueueHelper.removeDuplicates("SERVER_RESPONSE_TEST");
	if (qosReceiverRegistered && qosResultReceiver != null) {

	    LocalBroadcastManager.getInstance(SdkState.getContext()).unregisterReceiver(qosResultReceiver);

	    qosReceiverRegistered = false;
	}
    }

    /**
     * Starts QoS tests.
     */
    protected static void startQosListening() {
	// Mirrors stopQosListening; the flag keeps the receiver from being registered twice.
	qosPaused = false;
	TTQoSSDK.startThroughputAndServerResponseTests();
	NetworkQueueHelper.startQueueExecutions();

	if (!qosReceiverRegistered) {
	    IntentFilter NewQoSUpdatesIn = new IntentFilter(TTQoSSDK.getQoSTestAction());
	    LocalBroadcastManager.getInstance(SdkState.getContext()).registerReceiver(qosResultReceiver, NewQoSUpdatesIn);

	    qosReceiverRegistered = true;
	}
    }

    /**
     * Run QoS tests.
     * 
     * @param insertInto
     *            The QoS object.
     * @param DoTpTest
     *            Whether to run a throughput test.
     * @param trigger
     *            The test trigger that called the function.
     */
    private static synchronized void runQosTests(InsertDataHelper insertInto, boolean DoTpTest,
	    TNAT_SDK_TEST_TRIGGER_ENUM trigger) {

	// No test of any kind runs without location availability.
	if (!isLocationAvailable()) {
	    return;
	}

	boolean inPassiveMode = SdkState.getConfig().passiveModeEnabled;
	ErrorLimitLogger.logInfo(TAG, "run actual QOS tests: " + " inPassiveMode " + inPassiveMode + "Trigger: "
	        + trigger.toString() + " Do TP: " + DoTpTest);

	// Location-change tests run only once the network filter's count threshold is reached.
	if (trigger.equals(TNAT_SDK_TEST_TRIGGER_ENUM.LocationChange)) {
	    if (!TNAT_SDK_NetworkFilter.isCountThresholdReached(SdkState.getContext(),
		    DoTpTest)) {
		return;
	    }
	}

	int connid = AutomatedCollection.getCurrentConnectionId();
	if (inPassiveMode) {
	    insertPassiveQos(System.currentTimeMillis(), false, false, trigger, connid);
	}
	else {
	    if (TUConnectionInformation.isOnWifi(SdkState.getContext())) {
		// Behind a captive portal active tests cannot reach their servers, so passive data is
		// recorded instead.
		if (!TUUtilityFunctions.checkIfOnCaptivePortal(SdkState.getContext(), false)) {
		    insertInto.queueQoSTest(DoTpTest, trigger.getValue());
		}
		else {
		    // Behind a captive portal only passive data is collected.
		    insertPassiveQos(System.currentTimeMillis(), false, false, trigger, connid);
		}
	    }
	    else if (TUConnectionInformation.isOnMobile(SdkState.getContext())) {
		// On mobile, connection-change tests require qosTestOnConnectivityChange and location-change
		// tests require qosTestOnLocationChange; when the flag is off nothing is recorded. Timer triggers
		// always run.
		if (trigger.equals(TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange)) {
		    if (SdkState.getConfig().qosTestOnConnectivityChange)
			runMobileTests(insertInto, DoTpTest, trigger);
		}
		else if (trigger.equals(TNAT_SDK_TEST_TRIGGER_ENUM.LocationChange)) {
		    if (SdkState.getConfig().qosTestOnLocationChange)
			runMobileTests(insertInto, DoTpTest, trigger);
		}
		else // Timers.
		{
		    runMobileTests(insertInto, DoTpTest, trigger);
		}
	    }
	    else {
		// Passive QoS for an unknown connection.
		insertPassiveQos(System.currentTimeMillis(), false, false, trigger, connid);
	    }
	}
    }

    /**
     * Run all mobile tests(throughput,serverResponse,passive).
     * 
     * @param insertInto
     *            The InsertDataHelper object.
     * @param doTP
     *            Whether to run a throughput test.
     * @param Trigger
     *            The test trigger that called the function.
     */
    private static boolean runMobileTests(InsertDataHelper insertInto, boolean doTP, TNAT_SDK_TEST_TRIGGER_ENUM Trigger) {
	boolean success = false;
	ErrorLimitLogger.logInfo(TAG, "run mobile test  doTP  " + doTP);
	// A throughput test needs both throughputTestOverCellular and doTP; otherwise a throughput
	// request falls through to a non-throughput test when serverResponseTestOverCellular is set.
	if (SdkState.getConfig().throughputTestOverCellular && doTP) {
	    success = insertInto.queueQoSTest(true, Trigger.getValue());
	}
	else if (SdkState.getConfig().serverResponseTestOverCellular) {
	    success = insertInto.queueQoSTest(false, Trigger.getValue());
	}
	else {
	    // Passive collection only.
	    int connid = AutomatedCollection.getCurrentConnectionId();
	    insertPassiveQos(System.currentTimeMillis(), false, false, Trigger, connid);
	}

	// False when only passive data was recorded.
	return success;
    }

    /**
     * Inserts passive QoS into the database.
     * 
     * @param currentTimeInMillis
     *            The current system time, in milliseconds.
     * @param TPOccurred
     *            Whether or not a throughput test occurred.
     * @param testPassed
     *            Whether or not the test passed.
     * @param trig
     *            The test trigger enum from which the test was initiated.
     * @param connid
     *            The connection ID from the associated connection record.
     */
    protected static synchronized void insertPassiveQos(long currentTimeInMillis, boolean TPOccurred,
	    boolean testPassed, TNAT_SDK_TEST_TRIGGER_ENUM trig, int connid) {

	// Passive records always come from a main-thread caller, so QoS listening is paused while the
	// record is written.
	insertQosAndAdu(currentTimeInMillis, TPOccurred, testPassed, trig, true, connid);
    }

    /**
     * Inserts QoS and application data usage records into the database.
     * 
     * @param currentTimeInMillis
     *            The current system time, in milliseconds.
     * @param TPOccurred
     *            Whether or not a throughput test occurred.
     * @param testPassed
     *            Whether or not the test passed.
     * @param trig
     *            The test trigger enum from which the test was initiated.
     * @param fromMainThread
     *            Whether the call is being made from a main thread.
     * @param connId
     *            The connection ID from the associated connection record.
     */
    protected static synchronized void insertQosAndAdu(long currentTimeInMillis, boolean TPOccurred,
	    boolean testPassed, TNAT_SDK_TEST_TRIGGER_ENUM trig, boolean fromMainThread, int connId) {
	// Passive records are also dropped without location availability, before QoS is paused.
	if (!isLocationAvailable())
	    return;

	// Active QoS results are paused while this record is built so the two do not interleave.
	if (fromMainThread)
	    stopQosListening();

	// Without a connection record the test is not run.
	if (DbUtilityFunctions.isConnectionTableEmpty()) {
	    ErrorLimitLogger.logInfo(TAG, "PassiveTest Dropped - Conn table is empty and therefore the test "
		    + "is abandoned.");
	    if (fromMainThread)
		startQosListening();
	    return;
	}

	ErrorLimitLogger.logInfo(TAG, "insert QOS and ADU" + ", testPassed: " + testPassed + " about to insert a passive"
	        + " QOS test triggered by: " + trig.name());

	if (!TNAT_SDK_NetworkFilter.shouldRunTest(SdkState.getContext(),
	        TNAT_SDK_NetworkFilter.NetworkTestTypeTag.PassiveTAG)) {
	    ErrorLimitLogger.logInfo(TAG, "PassiveTest NOT passed network test and is therefore abandoned.");

	    if (fromMainThread)
		startQosListening();
	    return;
	}

	// Drop passive tests that arrive out of order.
	if (currentTimeInMillis >= lastPassiveTestTime) {
	    lastPassiveTestTime = currentTimeInMillis;
	}
	else {
	    ErrorLimitLogger.logInfo(TAG, "PassiveTest NOT passed due to wrong ordering of passive tests and "
		    + "therefore it is abandoned");
	    if (fromMainThread)
		startQosListening();
	    return;
	}

	// TrafficStats totals are device-wide counts since boot, not deltas.
	final long QoSTxBytes = TrafficStats.getTotalTxBytes();
	final long QoSRxBytes = TrafficStats.getTotalRxBytes();
	final long QoSTxPackets = TrafficStats.getTotalTxPackets();
	final long QoSRxPackets = TrafficStats.getTotalRxPackets();

	// have to be seconds.
	long currentTimeInSeconds = TUUtilityFunctions.getCurrentTimeSecondsRounded(currentTimeInMillis);

	// Start and end are the same second because a passive record has no duration.
	final ConnectionTestResult qosCont = new ConnectionTestResult(connId, TPOccurred, currentTimeInSeconds,
	        currentTimeInSeconds, testPassed, QoSTxBytes, QoSRxBytes, QoSTxPackets, QoSRxPackets, trig.getValue());

	// A negative error code means no CPU reading is available yet; the reading is then taken on a
	// new thread before the insert, instead of blocking the caller.
	if (SdkState.getAverageDeviceCPU() >= 0) {
	    InsertDataHelper.insertQoSData(qosCont, true, fromMainThread);

	    // Refresh device data on a new thread
	    refreshDeviceInfoAsync();
	}
	else {
	    Thread newThreadToInsert = new Thread(new Runnable() {

		public void run() {
		    SdkState.setAverageDeviceCPU(DeviceMetrics.getCpuUsage());
		    InsertDataHelper.insertQoSData(qosCont, true, fromMainThread);
		}
	    });
	    newThreadToInsert.start();
	}

	// Application Data.
	if (SdkState.getConfig().appDataUsageCollectionEnabled)
	    InsertDataHelper.insertAppUsageData(connId, fromMainThread, true);

	// Update filter after insert.
	TNAT_SDK_NetworkFilter.recordTestTime(SdkState.getContext(), currentTimeInSeconds);

	if (fromMainThread)
	    startQosListening();

    }

    /**
     * This method gets the current connection ID for use in testing.
     * 
     * @return An integer representative of a connection id, or -1 if an error
     *         occurred.
     */

    public static synchronized int getCurrentConnectionId() {

	// Reconciles the cached id with the table. A -1 in the table wins over a valid cached id;
	// otherwise the smaller id is returned. Examples: cached 5 with table 7 gives 5, cached 7 with
	// table 5 gives 5, cached 5 with table -1 gives -1.
	int stateConnId = SdkState.getLastConnectionId();
	int tableConnId = ConnectionTable.getLastConnectionId();
	if (stateConnId == -1) {
	    if (tableConnId == -1)
		return -1;
	    return tableConnId;
	}
	else {
	    if (stateConnId < tableConnId)
		return stateConnId;
	    if (tableConnId == -1)
		return -1;

	    return tableConnId;
	}
    }

    /**
     * Checks whether the SDK version has increased since the last run.
     * 
     * @return Boolean indicating whether the SDK is newly updated.
     */
    private static boolean checkAppVersionUpdated() {
	ErrorLimitLogger.logInfo(TAG, "Checking to see if app version has updated.");

	String currentSDKVersion = SystemConfiguration.getSdkVersion();
	String userPreferenceSDKVersion = PreferenceStore.getSdkVersion(SdkState.getContext());
	boolean newVersionUpdate = TUUtilityFunctions.versionStringIncreased(currentSDKVersion, userPreferenceSDKVersion);
	if (newVersionUpdate) {
	    // The databases are reset before the new version is stored, so an interruption during the
	    // reset repeats it on the next start.
	    DbUtilityFunctions.resetDatabases();
	    ErrorLimitLogger.logDebug(TAG, "Updating app version.");
	    PreferenceStore.setSdkVersion(SdkState.getContext(), currentSDKVersion);
	    // After the reset the device table is empty, so this inserts a new device row.
	    checkDeviceInfo(TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis()), false);
	    return true;
	}
	else {
	    return false;
	}
    }

    /**
     * Unregisters the background check and stops SDK functioning, inserting a
     * passive test if the SDK was running.
     * 
     * @throws TUException
     *             Unregistering the background check failed.
     */
    public static void checkBackgroundAndStop() throws TUException {
	TNAT_SDK_BackgroundCheck.unregister(SdkState.getApplication(), SdkState.getBackgroundCheck());
	boolean insertPassive = false;
	// A closing passive test is inserted only when the SDK was running.
	if (SdkState.isRunning())
	    insertPassive = true;
	stopNat(insertPassive);
    }

    /**
     * Stops NAT SDK functionality.
     * 
     * @param insertPassiveTest
     *            Boolean indicating whether a passive test should be inserted on
     *            stop.
     */
    protected static void stopNat(boolean insertPassiveTest) {
	try {
	    // Nothing is stopped when neither SDK is initialized, and the running flag is left
	    // unchanged.
	    checkInitialized();
	}
	catch (Exception e) {// If not initialized, just fail.
	    return;
	}

	try {
	    ErrorLimitLogger.logInfo(TAG, "Attempting to stop NAT");

	    SdkState.setRunning(false);
	    // Clearing the class flag makes the next connectivity broadcast take the start path.
	    isInitialized = false;

	    startInProgress = false;

	    stopReceivers();
	    stopListeners();

	    resetTimers();
	    cancelExportTimer();

	    long time = System.currentTimeMillis();

	    // Done for scenarios when the SDK is explicitly turned off.
	    stopQosListening();

	    // The database is obtained first so the connection lookup below has it open.
	    DbUtilityFunctions.getDatabase();
	    // The connection row covering the stop time is the one the OnStop passive record is
	    // attached to.
	    int lastConnid = DbUtilityFunctions.endOpenConnection(TUUtilityFunctions.getCurrentTimeSecondsRounded(time));

	    if (insertPassiveTest) {
		insertQosAndAdu(time, false, true, TNAT_SDK_TEST_TRIGGER_ENUM.OnStop, true, lastConnid);
		// The passive insert resumes QoS listening when it ends; the stopped SDK pauses it again.
		stopQosListening();
	    }

	    PreferenceStore.setExportInProgress(SdkState.getContext(), false);

	    // Need to stop DSC.
	    ConfigurationContainer.stopRefresh();

	}
	catch (Exception e) {
	    // Failures are logged without the exception; any steps after the failing one are skipped.
	    ErrorLimitLogger.logWarning(TAG, "Error in stop(): ");
	}
    }

    /**
     * Stops NAT SDK functions and listeners.
     */
    private static void stopListeners() {
	try {
	    ErrorLimitLogger.logInfo(TAG, "stop listener ");
	    if (SdkState.getTelephonyManager() != null) {
		// No more phone state listener, unregister.
		SdkState.getTelephonyManager().listen(SdkState.getPhoneStateListener(), PhoneStateListener.LISTEN_NONE);
		LocationTracker.stopLocationServices();
	    }
	}
	catch (Exception e) {
	    String error = "Error stopping listeners";
	    ErrorLimitLogger.logErrorWithThrowable(TAG, error, e);
	}
    }

    /**
     * Stops NAT SDK broadcast receivers.
     */
    private static void stopReceivers() {
	try {
	    // Receivers are unregistered only when registerReceivers completed; each receiver also
	    // checks its own flag.
	    if (receiversRegistered) {
		ErrorLimitLogger.logInfo(TAG, "stop receivers  ");
		unregisterTokenReceiver();

		unregisterExportReceiver();
		// Unregister wifi receiver.
		if (SdkState.getConfig().wifiScanCollectionEnabled && SdkState.getWifiScanReceiver() != null)
		    SdkState.getContext().unregisterReceiver(SdkState.getWifiScanReceiver());
		BatteryMonitor.unregister(SdkState.getContext());
		ConnectionMonitor.stopMonitoring(SdkState.getContext());

		if (connectivityReceiverRegistered && connectivityReceiver != null) {

		    LocalBroadcastManager.getInstance(SdkState.getContext()).unregisterReceiver(connectivityReceiver);
		    connectivityReceiverRegistered = false;
		}
		unregisterDscReceiver();
		receiversRegistered = false;
	    }
	}
	catch (Exception e) {
	    String error = "Error stopping receivers";
	    ErrorLimitLogger.logWarning(TAG, error);
	}
    }

    /**
     * Decides whether an export should take place. The export is canceled if
     * the database is empty or failed, or if the connection or device table is
     * empty.
     * 
     * @param force
     *            Export regardless of the export interval and network type.
     * @return Whether the export should be performed.
     */
    protected static synchronized boolean shouldExport(boolean force) {

	// force skips the export interval check but not the empty-table checks.
	boolean validateExport = isExportDue();
	if (!validateExport && !force)
	    return false;

	// check if the database table is empty.
	int isEmpty = DatabaseUtils.isDatabaseEmpty(SdkState.getDatabase());
	boolean isConnDBEmpty = DbUtilityFunctions.isConnectionTableEmpty();

	boolean isDevDBEmpty = DbUtilityFunctions.isTableEmpty(DeviceTable.TABLE_NAME);

	String msg = "TriggerDBExport Started";
	ErrorLimitLogger.logInfo(TAG, msg);

	boolean performExport = false;
	boolean isWifi = TUConnectionInformation.isOnWifi(SdkState.getContext());
	boolean isMobile = TUConnectionInformation.isOnMobile(SdkState.getContext());

	ErrorLimitLogger.logInfo(TAG + "exportDb()", "isEmpty" + String.valueOf(isEmpty) + ", Wifi:"
	        + String.valueOf(isWifi) + ", Mobile: " + String.valueOf(isMobile));

	switch (isEmpty) {
	    // database is empty prevent export.
	        case 1:
		    performExport = false;
		    msg = "No need to export DB is empty";
		    ErrorLimitLogger.logInfo(TAG + " exportDb() case 1", msg);
		    break;
	        // database has failed.
	        case -1:
		    performExport = false;
		    msg = "Export has failed.";
		    ErrorLimitLogger.logInfo(TAG + " exportDb() case 2", msg);
		    break;
	        case 0:
		    if (!isDevDBEmpty && !isConnDBEmpty) {
			// The export is marked pending as soon as there is data, even if the network type
			// prevents it now, so a later Wifi connection retries it.
			PreferenceStore.setExportPending(SdkState.getContext(), true);
		    }
		    else {

			ErrorLimitLogger.logInfo("AutomatedCollection shouldExport(): ",
			        "Export canceled: Device Table empty: " + isDevDBEmpty + " Conn Table empty: "
			                + isConnDBEmpty);
			return false;
		    }

		    // force also ignores the Wifi and cellular export settings.
		    if (force)
			performExport = true;
		    else if (isWifi && SdkState.getConfig().exportOnWifi)
			performExport = true;
		    else if (isMobile && SdkState.getConfig().exportOnCellular)
			performExport = true;
		    else {
			performExport = false;
			msg = "Export failed. Wifi/Export:" + isWifi + "/" + SdkState.getConfig().exportOnWifi
			        + " Cell/Export:" + isMobile + "/" + SdkState.getConfig().exportOnCellular;
			ErrorLimitLogger.logInfo(TAG + " exportDb() case 0", msg);
		    }
		    break;
	    }

	return performExport;
    }

    /**
     * Validate DB export.
     * 
     * @return True if enough time has passed since the last export.
     */
    protected static boolean isExportDue() {
	long timeDuration = getTimeSinceLastExport();
	// The 1000l literal makes the multiplication long. A frequency of 0 means every call is due.
	long delayInMilliseconds = SdkState.getConfig().exportFrequency * 60 * 1000l;

	if (delayInMilliseconds == 0)
	    return true;
	else if (timeDuration >= (delayInMilliseconds * SdkConfig.getExportDueFraction()))
	    return true;

	return false;
    }

    /**
     * Get time since last export.
     * 
     * @return long, time since last export.
     */
    private static long getTimeSinceLastExport() {
	// With no export on record the stored time is 0, so the elapsed time equals the current epoch
	// time and an export is due.
	long lastExportTime = PreferenceStore.getLastExportTime(SdkState.getContext());
	return System.currentTimeMillis() - lastExportTime;
    }

    /**
     * Milliseconds left in the full export interval, without the pass threshold. Example: a
     * 60-minute frequency with 20 minutes elapsed leaves 2,400,000 ms; an overdue export gives 0.
     */
    private static long getExportDelayRemaining() {
	long timeDuration = getTimeSinceLastExport();
	long delayInMilliseconds = SdkState.getConfig().exportFrequency * 60 * 1000l;

	if (timeDuration < delayInMilliseconds)
	    return delayInMilliseconds - timeDuration;

	return 0;
    }

    /**
     * This method interfaces with the database export library to transfer the
     * database data to a relatively non-temporary file format (.JSON).
     * 
     * @param force
     * @param fromStart
     * @return Boolean indicating whether the export occurred successfully.
     * @throws TUException
     *             An exception occured during export.
     * */
    protected static synchronized boolean exportDatabase(boolean force, boolean fromStart) throws TUException {

	try {

	    // If we shouldn't export, make sure to pass back the correct
	    // values.
	    if (!shouldExport(force)) {
		// A rejected export still sends a failure result, so a start-time export receiver finishes
		// setup and resumes QoS.
		ExportTask.sendExportResult(false, fromStart);
		ErrorLimitLogger.logInfo(TAG + "exportDb()", "Export request was rejected");
		return false;
	    }

	    ErrorLimitLogger.logInfo(TAG + "exportDb()", "performExport: true");

	    if (!ensureDeviceId()) {
		ExportTask.sendExportResult(false, fromStart);
		ErrorLimitLogger.logInfo(TAG + "exportDb()", "Export request was rejected");
		return false;
	    }

	    ErrorLimitLogger.logInfo(TAG + "exportDb()", "Calling TUExport now");

	    // While running, the export is queued on the network queue; when stopped it is performed
	    // directly on this thread.
	    if (SdkState.isRunning()) {
		ErrorLimitLogger.logInfo(TAG, "Adding to Queue: Export Database at time: "
		        + System.currentTimeMillis());
		ExportTask exportRunnable = new ExportTask(force, fromStart);
		NetworkQueueHelper.enqueueOperation(exportRunnable, "EXPORT_DATABASE_DATA");
	    }
	    // SDK is not running: export directly.
	    else {
		PreferenceStore.setExportInProgress(SdkState.getContext(), true);

		int connid;

		long CurrentUnixTS = System.currentTimeMillis();

		boolean lastConnectionOpen = DbUtilityFunctions.isLastConnectionOpen();

		if (SdkState.isRunning() || lastConnectionOpen) {

		    // An open last connection is closed at the current time; otherwise endOpenConnection
		    // finds no open connection and gives -1.
		    if (lastConnectionOpen)
			connid = ConnectionTable.updateEndTimestamp(TUUtilityFunctions
			        .getCurrentTimeSecondsRounded(CurrentUnixTS));
		    else
			connid = DbUtilityFunctions.endOpenConnection(TUUtilityFunctions
			        .getCurrentTimeSecondsRounded(CurrentUnixTS));

		    // Without a connection row the export is reported as failed.
		    if (connid == -1) {
			ExportTask.sendExportResult(false, fromStart);
			return false;
		    }

		    // Exports other than the start-time export add a closing OnExport passive record
		    // first.
		    if (!fromStart)
			insertQosAndAdu(CurrentUnixTS, false, true, TNAT_SDK_TEST_TRIGGER_ENUM.OnExport, true,
			        connid);
		}

		DbUtilityFunctions.updateDeviceUploadTimestamp(TUUtilityFunctions.getCurrentTimeSecondsRounded(CurrentUnixTS));

		// QoS is stopped before the direct export; the export receiver resumes it on failure.
		stopQosListening();
		DatabaseExporter.exportDatabase(SdkState.getContext(), "TNData", SdkState.getDatabase(), SdkState.getDeploymentToken(),
		        "", false, fromStart);
		PreferenceStore.setExportInProgress(SdkState.getContext(), false);
	    }

	    ErrorLimitLogger.logInfo(TAG + "exportDb()", "Called TUExport");
	    return true;

	}
	catch (Exception e) {
	    ErrorLimitLogger.logErrorWithThrowable(TAG + "exportDb()", "Something happened mid export", e);
	    PreferenceStore.setExportInProgress(SdkState.getContext(), false);
	    ExportTask.sendExportResult(false, fromStart);
	    return false;
	}
    }

    /**
     * Ensure that there is a device id.
     */
    protected static boolean ensureDeviceId() {

	String getDevIDFromDB = DeviceTable.getDeviceId();

	// A new row and id have to be generated to avoid overwrites.
	if (getDevIDFromDB.equals(String.valueOf(TUException.getDefaultErrorCode()))) {
	    long timeStamp = TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis());
	    DatabaseUtils.deleteAllRows(SdkState.getDatabase(), DatabaseTables.deviceTable);
	    String devID = SystemConfiguration.updateDeviceId(SdkState.getContext(), timeStamp);
	    InsertDataHelper.insertDeviceData(devID, timeStamp);

	    getDevIDFromDB = DeviceTable.getDeviceId();
	}

	// If the id is still null, empty or the error code, it is replaced in place and the result of
	// that update is returned.
	if (getDevIDFromDB == null || getDevIDFromDB.equals("")
	        || getDevIDFromDB.equals(String.valueOf(TUException.getDefaultErrorCode())) == true) {
	    String devID = SystemConfiguration.updateDeviceId(SdkState.getContext(), TUUtilityFunctions
		    .getCurrentTimeSecondsRounded(System.currentTimeMillis()));
	    boolean updateSuccessful = DeviceTable.setDeviceId(devID);
	    cleanDeviceTable();

	    return updateSuccessful;
	}

	cleanDeviceTable();
	return true;
    }

    /**
     * Cleans device duplicates from the table.
     */
    private static void cleanDeviceTable() {

	SQLiteDatabase db = DbUtilityFunctions.getDatabase();
	// The loop ends only when the device table has one row or fewer.
	while (DatabaseUtils.getRowCount(db, DatabaseTables.deviceTable) > 1)
	    DbUtilityFunctions.deleteLastRow(DeviceTable.TABLE_NAME, "_id");
    }

    /**
     * This method reviews the last time the QoS test occurred, the most recent
     * connection time, and the test trigger in order to determine whether a QoS
     * test should occur.
     * 
     * @param QoSTestStartTimeInSeconds
     *            The start time of the QoS test.
     * @param Test_Trigger
     *            The test trigger ID.
     * @return Boolean indicating whether a QoS test should occur.
     */
    protected static boolean shouldRunQos(long QoSTestStartTimeInSeconds, int Test_Trigger) {
	// Get last Connection
	long lastConnectionTime = ConnectionTable.getLastStartTimestamp();

	// All comparisons here are in seconds. Without any connection row the result is dropped.
	if (lastConnectionTime == TUException.getDefaultErrorCode()) {
	    return false;
	}

	// Drop unless started after connection time.
	if ((QoSTestStartTimeInSeconds < lastConnectionTime))
	    return false;

	// check if should run test
	long lastQoSTime = QosTable.getLastQosTimestamp();

	// first one, automatically allow
	if (lastQoSTime == TUException.getDefaultErrorCode())
	    return true;

	// Drop unless started after last test time.
	if (QoSTestStartTimeInSeconds < lastQoSTime)
	    return false;

	int oldTrig = QosTable.getLastQosTrigger();

	if (oldTrig == -1)
	    return true;

	TNAT_SDK_TEST_TRIGGER_ENUM oldTrigEnum = TNAT_SDK_TEST_TRIGGER_ENUM.getTriggerFromInt(oldTrig);
	TNAT_SDK_TEST_TRIGGER_ENUM trig = TNAT_SDK_TEST_TRIGGER_ENUM.getTriggerFromInt(Test_Trigger);

	// For the same trigger, the test must be outside its period window.
	if (oldTrigEnum.equals(trig)) {
	    int period = 0;
	    switch (trig) {
	        case OnServerResponseTimer:
		    period = SdkState.getConfig().serverResponseTestFrequency;
		    break;
	        case OnThroughputTimer:
		    period = SdkState.getConfig().throughputTestFrequency;
		    break;
	        case LocationChange:
		    period = SdkState.getConfig().locationUpdateTime;
		    break;
	        // Connection-change, connection-end and any other trigger types are never
	        // rate-limited.
	        case ConnectionChange:
		    return true;
	        case ConnectionEnd:
		    return true;
	        default:
		    return true;
	    }

	    // Note: For window checks, have to use seconds.
	    long deltaQoSTime = QoSTestStartTimeInSeconds - lastQoSTime;

	    if ((deltaQoSTime < period) || (deltaQoSTime == 0)) {
		return false;
	    }
	}

	// A different trigger from the last test is always accepted.
	return true;
    }

    /**
     * Fetch location and insert.
     * 
     * @param connectivityIntent
     *            The connection change intent.
     * @param isInitializing
     *            Whether only the location should be updated.
     */
    private synchronized static void fetchLocationAndInsert(final Intent connectivityIntent, final boolean isInitializing) {
	// Get location data.
	new TelemetrySnapshot(SdkState.getContext(), new TelemetryInfo.TelemetryCallback() {

	    @Override
	    public void onSnapshotReady(TelemetrySnapshot ttObject) {

		LocationTracker.setLastKnownAltitude(ttObject.getAltitude());
		LocationTracker.setLastKnownLatitude(ttObject.getLatitude());
		LocationTracker.setLastKnownLongitude(ttObject.getLongitude());
		LocationTracker.setLastKnownHorizontalAccuracy(ttObject.getHorizontalAccuracy());
		LocationTracker.setLastKnownVerticalAccuracy(ttObject.getVerticalAccuracy());

		if (!isInitializing)
		    handleConnectivityIntent(connectivityIntent, null, false);
	    }
	}, TTObjectFieldFlags.TTObjectConnection, TTObjectFieldFlags.TTObjectWiFi, TTObjectFieldFlags.TTObjectCellular,
	        TTObjectFieldFlags.TTObjectLocation);
    }

    /**
     * This method compares a saved Connection ID row with the current network
     * information on the device, and determines whether a new row must be
     * inserted.
     * 
     * @return A boolean indicating that the connection is the same, and should
     *         be processed.
     */
    private static boolean isConnectionSame() {
	// returns success, BSSID, CID from the
	// last connection record inserted.
	Bundle bund = ConnectionTable.getLastConnectionInfo();
	// With no connection record the connection counts as the same, so no new row is forced.
	boolean success = bund.getBoolean("SUCCESS");

	// No connection record found.
	if (!success)
	    return true;

	String BSSID = bund.getString("BSSID");
	String CID = bund.getString("CID");

	if (TUConnectionInformation.isOnWifi(SdkState.getContext())) {

	    // Compare the current AP to that in the connection database.
	    String bssid = TUConnectionInformation.getDeviceBssid(SdkState.getContext());
	    // On Wifi the current BSSID must match the stored one exactly.
	    return bssid.equals(BSSID);

	}
	else {
	    // On mobile the stored CID is only checked to be a real value; it is not compared with the
	    // current cell.
	    if (TUConnectionInformation.isOnMobile(SdkState.getContext()))
		return ((CID != null) && (!CID.equals(String.valueOf(TUException
		        .getDefaultTestNotPerformedCode()))));

	    // Neither wifi nor mobile: the last record must also have had no connection.
	    else
		return ((BSSID != null) && (CID != null)) && BSSID.equals("")
		        && CID.equals(String.valueOf(TUException.getDefaultTestNotPerformedCode()));
	}
    }

    /**
     * Check if this specific connection has been recorded.
     * 
     * @param connectTime
     *            The local time the connection occurred.
     * @return Whether the connection has been recorded.
     */
    public static boolean isConnectionRecorded(long connectTime) {
	// With no record, true unless the lookup reported an error. Otherwise true when the connect
	// time, in seconds, is at or after the last connection's start.
	Bundle bund = ConnectionTable.getLastConnectionTimes();
	boolean success = bund.getBoolean("SUCCESS");
	boolean error = bund.getBoolean("ERROR");

	if (!success) {
	    return !error;
	}
	long SCTS = bund.getLong("SCTS", -1);

	return (connectTime >= SCTS);
    }

    /**
     * This method finds the connection that corresponds to a QoS test, per the
     * given start time.
     * 
     * @param qosStartTime
     *            The QoS test start time, in seconds.
     * @param connID
     *            The lowest connection ID to consider.
     * @param inPassive
     *            Whether the test was passive; if not, the search starts from
     *            the last connection in the database.
     * @return the ID of the connection that the QoS test occurred on, or -1 if
     *         no such connection can be found.
     */
    public static int findQosConnection(long qosStartTime, int connID, boolean inPassive) {

	long SCTS = -1;
	long ECTS = -1;

	// Connection ids start at 1, so -1 and 0 are treated as 1.
	if (connID == -1 || connID == 0)
	    connID = 1;

	int lastDBConnId = connID;

	// A passive test checks only connID; an active test is searched from the newest connection
	// down to connID.
	if (!inPassive)
	    lastDBConnId = ConnectionTable.getLastConnectionId();

	for (int id = lastDBConnId; id >= connID; id--) {
	    // get connection data for QoS record
	    SCTS = ConnectionTable.getConnectionTimestamp(id, "C4");
	    ECTS = ConnectionTable.getConnectionTimestamp(id, "C5");

	    // Any missing row in the range ends the search with -1.
	    if (SCTS == TUException.getDefaultErrorCode() || ECTS == TUException.getDefaultErrorCode()) {
		ErrorLimitLogger.logDebug(TAG, "QOS DROPPED - no record in DB for connID: " + connID);
		return -1;
	    }

	    // The test started within this connection (an end of 0 means still open).
	    if ((SCTS <= qosStartTime) && ((ECTS >= qosStartTime) || (ECTS == 0))) {
		return id;
	    }
	}

	// The stored times are seconds, so they are multiplied by 1000 for Date.
	ErrorLimitLogger.logDebug(TAG, "QOS DROPPED - qosStartTime: " + new Date(qosStartTime * 1000l).toString()
	        + " SCTS:" + new Date(SCTS * 1000l).toString() + " ECTS:" + new Date(ECTS * 1000l));
	return -1;
    }

    /**
     * The actual connectivity change event.
     * 
     * @param fromStart
     *            Whether the call is coming from start.
     */
    public static void handleConnectivityChange(long connectTime, TUConnectivityState connState,
	    ConnectionSnapshot connData, boolean fromStart) {
	try {

	    getCurrentConnectionId();

	    // Export a pending export once back on Wifi.
	    if ((connState == TUConnectivityState.Wifi || connState == TUConnectivityState.WifiRoaming)
	            && PreferenceStore.isExportPending(SdkState.getContext()))
		exportDatabase(false, false);

	    String msg = "Connectivity Change broadcast received";
	    ErrorLimitLogger.logInfo(TAG, msg);

	    // The device row is checked before the connection row is inserted.
	    checkDeviceInfo(TUUtilityFunctions.getCurrentTimeSecondsRounded(connectTime), false);

	    checkIfShouldInsertConnection(connectTime, true, connData, fromStart, true);

	}
	catch (Exception e) {
	    ErrorLimitLogger.logErrorWithThrowable(TAG, "Error in handleConnectivityChangeEvent", e);
	}

    }

    /**
     * This method handles the connectivity change.
     * 
     * @param connChangeExtras
     *            Extra information sent with the intent.
     */
    public static void handleConnectivityIntent(Intent connChangeExtras, ConnectionSnapshot connData, boolean fromStart) {
	try {
	    Bundle intentExtras = connChangeExtras.getExtras();
	    // Missing extras default to time 0 and type 0.
	    long connectTime = intentExtras
		    .getLong(TUBroadcastConstants.getConnectivityChangedTime_Extra(), 0);
	    int ConnType = intentExtras.getInt(TUBroadcastConstants.getConnectivityChangedType_Extra(),0);
	    TUConnectivityState connState = TUConnectivityState.fromRepNumber(ConnType);

	    handleConnectivityChange(connectTime, connState, connData, fromStart);

	}
	catch (Exception e1) {
	    ErrorLimitLogger.logCodedWithErrorLimit(190, TAG, "Error in Connectivity Receiver", e1);
	}

    }

    /**
     * This method resets the change values in this SDK for application data
     * usage.
     */
    protected static synchronized void resetApplicationDeltas() {

	if (SdkState.getConfig().appDataUsageCollectionEnabled) {
	    ErrorLimitLogger.logInfo(TAG, "  reset Application Based Deltas  ");
	    try {
		// The serial executor keeps these tasks from overlapping, so a reset cannot interleave
		// with an earlier snapshot.
		TUUtilityFunctions.executeConcurrentAsyncSerial(new ApplicationDataTask());
	    }
	    catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * This method stores the current data usage information for a handset.
     */
    static class ApplicationDataTask extends AsyncTask<Object, Object, Object> {
	@Override
	protected Object doInBackground(Object... params) {
	    // Tracking is reset and then read again, giving a new baseline for usage deltas.
	    TUApplicationDataUsage.resetActivityTracking();
	    TUApplicationDataUsage.getActivityInformation(SdkState.getContext(),
		    SdkState.getConfig().includeSystemApps, SdkState.getConfig().systemAppsToInclude);
	    return null;
	}
    }

    /**
     * Function to delete logs manually.
     */
    public static void clearLogs() {
	ErrorLimitLogger.logInfo(TAG, "   clear logs   ");
	DatabaseUtils.clearTables(SdkState.getDatabase(), true, false);
	long unixTimeStamp = TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis());
	stopQosListening();
	// If the clear left the device table empty, this inserts a new device row.
	checkDeviceInfo(unixTimeStamp, false);
	resetApplicationDeltas();
    }

    /**
     * Resumes on foreground re-entry.
     * 
     * @param mainApplicationContext
     *            The main application context.
     * @param deploymentKey
     *            The developer's deployment key.
     * @throws TUException
     */
    public static void resumeOnForeground(Context mainApplicationContext, String deploymentKey) throws TUException {

	// Only acts when the background flag is set; clearing it first means repeated calls do
	// nothing.
	if (TNAT_SDK_BackgroundCheck.isInBackground()) {
	    ErrorLimitLogger.logInfo(TAG, "resuming SDK on foreground re-entry");
	    TNAT_SDK_BackgroundCheck.setInBackground(false);

	    boolean isInitialized = false;

	    try {
		checkInitialized();
		isInitialized = true;
	    }
	    catch (TUException e) {
		isInitialized = false;
	    }

	    // If neither SDK is initialized, the full initialization runs again as a creation start.
	    if (!isInitialized) {
		initializeWithOptions(deploymentKey, SdkState.getApplication(),
		        SdkState.isServiceIntegrationRunning(), true);
	    }
	    else {
		Bundle check = checkDeploymentKey(SdkState.getApplication(), deploymentKey);

		// Validate the key again; the receiver continues the startup.
		if (check.getBoolean(SHOULD_CHECK_KEY)) {
		    // The receiver is registered again because it was removed after the last result;
		    // fromCreate is false, so a success takes the non-creation branch unless a failure is
		    // pending.
		    registerTokenReceiver(mainApplicationContext);
		    TURegistration.isTokenValidNonBlocking(SdkState.getApplication(), deploymentKey,
			    SdkState.isServiceIntegrationRunning(), false, true);
		}
		// Key expired: shut down.
		else if (check.getBoolean(SHOULD_SHUTDOWN_KEY)) {
		    // The shutdown flag comes from checkDeploymentKey, which has already stopped NAT in
		    // this case.
		    unInitializeQos();
		    stopNat(false);
		    sendInitializationBroadcast(mainApplicationContext, false, false);
		}
		// Start up. Do everything but initialize. TK checked.
		else if (!SdkState.isServiceIntegrationRunning() && !SdkState.isRunning()) {
		    setUpSdk(SdkState.getContext());
		    startNat(true);
		}
	    }
	}
    }

    /**
     * Calls the uninitialize for TTQoS.
     */
    protected static void unInitializeQos() {
	TTQoSSDK.unInitializeSDK();
	// The NAT initialized flag is cleared together with the QoS SDK.
	SdkState.setInitialized(false);
    }

    /**
     * Will collect all passed in sources.
     * 
     * @param listener
     *            a listener to listener for location update responses.
     * @throws TUException
     *             If the listener is null.
     * @param fields
     *            The telemetry fields to collect.
     */
    public synchronized static void fetchLocationData(TelemetryInfo.TelemetryCallback listener,
	    TTObjectFieldFlags... fields)
	    throws TUException {

	if (listener == null) {
	    throw new TUException("Null Listener Exception. Please provide a listener.");
	}

	// Once a snapshot exists it is handed to every later caller instead of collecting again.
	if (telemetrySnapshot != null) {
	    listener.onSnapshotReady(telemetrySnapshot);
	    return;
	}

	telemetrySnapshot = new TelemetrySnapshot(SdkState.getContext(), listener, fields);
	// The recursive call finds the new snapshot and passes it to the listener at once.
	fetchLocationData(listener, fields);

    }

    /**
     * Recover connection end time.
     */
    protected static void recoverConnectionEnd() {

	int lastConnectionID = ConnectionTable.getLastConnectionId();
	long ECTS = ConnectionTable.getConnectionTimestamp(lastConnectionID, "C5");

	// An end time of 0 means the last connection was left open by an earlier run. It is closed at
	// the last QoS end time when that QoS belongs to it, otherwise at its own start time.
	if (ECTS == 0) {
	    Bundle bundle = QosTable.getLastQosConnectionInfo();

	    int qosConnID = bundle.getInt("CID", -1);
	    long qosEndTS = bundle.getLong("CD", -1);

	    if (qosConnID != lastConnectionID) {
		long SCTS = ConnectionTable.getConnectionTimestamp(lastConnectionID, "C4");
		ConnectionTable.updateEndTimestamp(SCTS);
	    }
	    else {
		ConnectionTable.updateEndTimestamp(qosEndTS);
	    }
	}
    }

    /**
     * Refresh the device information asynchronously.
     */
    private static void refreshDeviceInfoAsync() {
	// The not-performed code is stored first, so readers see "no reading" until the thread stores
	// the CPU usage.
	SdkState.setAverageDeviceCPU(TUException.getDefaultTestNotPerformedCode());

	Thread newThreadToInsert = new Thread(new Runnable() {
	    public void run() {
		SdkState.setAverageDeviceCPU(DeviceMetrics.getCpuUsage());
	    }
	});

	newThreadToInsert.start();
    }

    /**
     * This method determines whether location services is available on this device.
     * 
     * @return Whether location services is available on this device.
     */
    private static boolean isLocationAvailable() {
	return TUUtilityFunctions.checkLocationAvailability(SdkState.getContext());
    }

}
