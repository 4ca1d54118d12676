/*
 * Holds the SDK's process-wide state as static fields behind static accessors: configuration,
 * context, database handles, system managers, timers, the current connection snapshot and assorted
 * flags. Most accessors plainly read or write a field. Three of them create their value on first
 * use: getDatabase calls DbUtilityFunctions.initializeDatabases, getWifiManager calls
 * AutomatedCollection.enableWifiManager, and getBackgroundCheck builds its instance. The context
 * must be set before the first database access, because initialization reads it. Only some
 * accessors are synchronized and only two fields are volatile, so the rest give no cross-thread
 * guarantees.
 */
package com.pritavex.nat.sdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.pritavex.utilities.DatabaseUtils;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUPhoneStateListener;
import com.pritavex.utilities.dsc.UpdateManager;
import com.pritavex.utilities.googleplayservices.TUGooglePlayLocationServices;

import java.util.Timer;

class SdkState {
	public static final String logTag = "TNATLogs";
	/**
	 * Built once when the class loads, with the load time passed in, and never replaced since
	 * there is no setter.
	 */
	private static final BroadcastReceiver wifiScanReceiver = new WifiScanReceiver(System.currentTimeMillis());
	private static ConfigurationContainer config = new ConfigurationContainer();
	private static boolean running = false;
	private static String deploymentToken = "";
	/**
	 * Starts at -1 until a connection ID is stored. The field is volatile and its accessors are
	 * synchronized, so updates are visible across threads.
	 */
	private static volatile int lastConnectionId = -1;
	
	private static TUGooglePlayLocationServices locationServices = null;
	
	private static TelephonyManager telephonyManager = null;
	private static TUPhoneStateListener phoneStateListener = new TUPhoneStateListener();

	private static Context thisContext = null;
	private static SQLiteDatabase database;
	private static TNAT_DB_Helper dbHelper = null;
	private static WifiManager wifiManager;
	/**
	 * Starts at -1 until a connection type is set; this is a separate value from the connType held
	 * in connectionContainer.
	 */
	private static int connType = -1;
	private static String lastConnSsid = "";
	private static String lastConnProvider = "";
	private static String lastBssid = "";
	private static Timer testTimer = new Timer();
	private static Timer exportTimer = new Timer();
	private static boolean isInitialized = false;
	/**
	 * Starts as an all-default snapshot, so callers get a non-null object before any connection is
	 * recorded.
	 */
	private static ConnectionSnapshot connectionContainer = new ConnectionSnapshot();
	private static DatabaseUtils dbUtilities = new DatabaseUtils();
	/**
	 * Captured from the device-wide TrafficStats totals when the class loads. The setters let
	 * callers move this baseline.
	 */
	private static long initialTxBytes = TrafficStats.getTotalTxBytes();
	private static long initialRxBytes = TrafficStats.getTotalRxBytes();
	private static UpdateManager updateManager = null;
	private static boolean registered = false;
	private static Application application;
	private static boolean trackingEnabled = true;

	/**
	 * The last CPU reading; the TUException default error code until one is taken.
	 */
	private static double averageDeviceCpu = TUException.getDefaultErrorCode();

	private static boolean serviceIntegrationRunning = true;
	/**
	 * Volatile and read or written only through synchronized accessors, so a flag set on one
	 * thread is seen on others.
	 */
	private static volatile boolean connectionEntryPending = false;
	
	private static TNAT_SDK_BackgroundCheck backgroundCheck = null;
	
	
	
	public static double getAverageDeviceCPU() {
		return averageDeviceCpu;
	}

	public static void setAverageDeviceCPU(double averageDeviceCpu) {
		SdkState.averageDeviceCpu = averageDeviceCpu;
	}

	
	public static synchronized boolean isConnectionEntryPending() {
		return connectionEntryPending;
	}

	
	public static synchronized void setConnectionEntryPending(boolean connectionEntryPending) {
		SdkState.connectionEntryPending = connectionEntryPending;
	}

	public static UpdateManager getUpdateManager() {
		return updateManager;
	}

	public static void setUpdateManager(UpdateManager anUpdateManager) {
		updateManager = anUpdateManager;
	}

	public static synchronized int getLastConnectionId() {
		return lastConnectionId;
	}

	
	public static synchronized void setLastConnectionId(int lastKnownConnectionId) {
		lastConnectionId = lastKnownConnectionId;
	}


	public static long getInitialTxBytes() {
		return initialTxBytes;
	}

	public static void setInitialTxBytes(long initialTXBytes) {
		SdkState.initialTxBytes = initialTXBytes;
	}

	public static long getInitialRxBytes() {
		return initialRxBytes;
	}

	public static void setInitialRxBytes(long initialRXBytes) {
		SdkState.initialRxBytes = initialRXBytes;
	}

	public static TUPhoneStateListener getPhoneStateListener() {
		return phoneStateListener;
	}

	protected static ConnectionSnapshot getConnectionContainer() {
		return connectionContainer;
	}

	protected static void setConnectionContainer(ConnectionSnapshot connContainer) {
		SdkState.connectionContainer = connContainer;
	}

	protected static String getLastBssid() {
		return lastBssid;
	}

	protected static void setLastBssid(String bSSID) {
		lastBssid = bSSID;
	}

	protected static int getConnType() {
		return connType;
	}

	protected static void setConnType(int connType) {
		SdkState.connType = connType;
	}

	public static String getLastConnSsid() {
		return lastConnSsid;
	}

	public static void setLastConnSsid(String lastConnSSID) {
		SdkState.lastConnSsid = lastConnSSID;
	}

	public static String getLastConnProvider() {
		return lastConnProvider;
	}

	public static void setLastConnProvider(String lastConnProvider) {
		SdkState.lastConnProvider = lastConnProvider;
	}

	protected static BroadcastReceiver getWifiScanReceiver() {
		return wifiScanReceiver;
	}

	protected static Timer getTestTimer() {
		return testTimer;
	}

	protected static void setTestTimer(Timer eTimer) {
		testTimer = eTimer;
	}

	protected static Timer getExportTimer() {
		return exportTimer;
	}

	protected static void setExportTimer(Timer eTimer) {
		exportTimer = eTimer;
	}

	protected static ConfigurationContainer getConfig() {
		return config;
	}

	protected static void setConfig(ConfigurationContainer config) {
		SdkState.config = config;
	}

	protected static Context getContext() {
		return thisContext;
	}

	protected static void setContext(Context thisCont) {
		thisContext = thisCont;
	}

	protected static TelephonyManager getTelephonyManager() {
		return telephonyManager;
	}

	protected static void setTelephonyManager(TelephonyManager telephonyManager) {
		SdkState.telephonyManager = telephonyManager;
	}

	protected static TUGooglePlayLocationServices getLocationServices() {
		return locationServices;
	}

	protected static void setLocationServices(TUGooglePlayLocationServices locList) {
		locationServices = locList;
	}

	protected static boolean isRunning() {
		return running;
	}

	protected static void setRunning(boolean isRunning) {
		running = isRunning;
	}

	/**
	 * Synchronized so that only one thread can start initialization at a time. initializeDatabases
	 * catches its own exceptions, so the result can still be null when opening fails. Calling
	 * setDatabase(null), as resetDatabases does, makes the next call here reopen the database.
	 */
	protected static synchronized SQLiteDatabase getDatabase() {
		if (database == null) {
			DbUtilityFunctions.initializeDatabases();
		}
		return database;
	}

	protected static void setDatabase(SQLiteDatabase db) {
		database = db;
	}

	/**
	 * Not synchronized. It relies on enableWifiManager having stored a manager through
	 * setWifiManager; otherwise null is returned.
	 */
	protected static WifiManager getWifiManager() {
		if (wifiManager == null) {
			AutomatedCollection.enableWifiManager();
		}
		return wifiManager;
	}

	protected static void setWifiManager(WifiManager wifi) {
		wifiManager = wifi;
	}

	protected static TNAT_DB_Helper getDbHelper() {
		return dbHelper;
	}

	protected static void setDbHelper(TNAT_DB_Helper dbHelper) {
		SdkState.dbHelper = dbHelper;
	}

	protected static void setInitialized(boolean isInit) {
		isInitialized = isInit;
	}

	protected static boolean isInitialized() {
		return isInitialized;
	}

	protected static String getDeploymentToken() {
		return deploymentToken;
	}

	protected static void setDeploymentToken(String deploymentToken) {
		SdkState.deploymentToken = deploymentToken;
	}

	protected static DatabaseUtils getDbUtilities() {
		return dbUtilities;
	}

	protected static void setDbUtilities(DatabaseUtils tudbUtilityFunctions) {
		SdkState.dbUtilities = tudbUtilityFunctions;
	}

	protected static boolean isRegistered() {
		return registered;
	}

	protected static void setRegistered(boolean reg) {
		registered = reg;
	}

	public static Application getApplication() {
		return application;
	}

	public static void setApplication(Application natApp) {
		application = natApp;
	}

	public static boolean isServiceIntegrationRunning() {
		return serviceIntegrationRunning;
	}

	public static void setServiceIntegrationRunning(boolean isRunningServiceIntegration) {
		SdkState.serviceIntegrationRunning = isRunningServiceIntegration;
	}

	
	/**
	 * Synchronized so that concurrent first calls create only one instance; later calls return
	 * that same instance.
	 */
	protected static synchronized TNAT_SDK_BackgroundCheck getBackgroundCheck() {
		if(backgroundCheck ==null) {
			backgroundCheck = new TNAT_SDK_BackgroundCheck();
		}
		return backgroundCheck;
	}
	
	


}
