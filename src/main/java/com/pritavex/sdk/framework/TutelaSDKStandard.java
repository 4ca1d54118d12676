package com.pritavex.sdk.framework;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pritavex.nat.sdk.TNAT_SDK;
import com.pritavex.sdk.framework.extended.TutelaSDKConfig;
import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUInitialization_Object;
import com.pritavex.utilities.TURegistration;
import com.pritavex.utilities.TUSDKCallbacks;
import com.pritavex.utilities.TUUtilityFunctions;
import com.pritavex.utilities.deviceinformation.TUDeviceInfo;

import java.util.List;

final class TutelaSDKStandard implements TutelaSDK {
	
	private final String TAG = getClass().getName();
	/*
	* Project on which this class is built for. Currently NAT.
	*/
	private static final TUT_ENUM_Projects project = resolveProject();
	
	/**
	 * Static, so the flags hold across instances. setConfig refuses changes while either receiver
	 * is registered, which lasts from initialization until its result arrives.
	 */
	private static boolean deploymentKeyReceiverRegistered = false;
	private static boolean initReceiverRegistered = false;
	
	//the List of times to sleep retry to register for the DK
	private final int[] retryCountList = {2000, 4000};

	private Application application = null;

	/**
	 * Default used when setConfig is never called; initialization reads its mode flags and
	 * referrer.
	 */
	private TutelaSDKConfig config = TutelaSDKConfig.builder().build();

	/**
	* The flag that instructs the SDK how to start when no service is used:
	* if false the NAT SDK is initialized running in the foreground,
	* if true it is initialized running in a service.
	*/
	boolean runInForeground = true;
	
	/**
	* The flag used to dictate if the SDK should be started as a service.
	*/
	private boolean useService = false;
	
	
	//BroadcastReceiver to be notified when the deployment key check is complete.
	private final BroadcastReceiver deploymentKeyReceiver = new BroadcastReceiver(){
		// On success the persisted retry counter is reset and the SDK starts with the received
		// key. On failure it retries while the stored count is below retryCountList.length: two
		// entries give at most two retries, after 2000 and then 4000 ms. Once retries run out, or
		// when no init object arrives, the counter is reset, the receiver removed and failure
		// broadcast.
		@Override
		public void onReceive(final Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			TUInitialization_Object tutInit = (TUInitialization_Object)extras.getSerializable(TUSDKCallbacks.getDeploymentKeyReceivedSuccessExtra());
			if(tutInit != null && tutInit.wasSuccessFull()){
				resetRetryAttempts(tutInit.getApplication().getApplicationContext());
				try {
					applyDeploymentKey(tutInit.getDeploymentKey());
					// Unregistered once applyDeploymentKey returns; if it throws, the receivers
					// are unregistered and failure is broadcast.
					unregisterDeploymentKeyReceiver(context);
				} catch (TUException e) {
					Log.e(TAG, e.getMessage());
					unregisterInitReceiver();
					unregisterDeploymentKeyReceiver(context);
					broadcastDeploymentKeyStatus(false);
				}				
			}else{
				boolean success = false;
				if(tutInit != null){
					success = tutInit.wasSuccessFull();
					//check in the retry count is exeeded, continue to retry if it is not
					int retryCountListInt = retryCountList.length;
					int count=getRetryAttempts(tutInit.getApplication().getApplicationContext());
					if(count<retryCountListInt){
						retryRegistration(tutInit);
						// Returning here keeps the receiver registered, so the retried
						// registration reports back to this same method.
						return;
					}else{
						resetRetryAttempts(tutInit.getApplication().getApplicationContext());
					}
				}
				unregisterDeploymentKeyReceiver(context);
				broadcastDeploymentKeyStatus(success);
			}
		}
		private void retryRegistration(TUInitialization_Object tutInit){
			//retry the registration in the background after a delay
			AsyncTask<TUInitialization_Object, Void, TUInitialization_Object> tokenCheckRetry = new retryRegRequest();
			// Passes a fresh copy carrying the same application, keys, flags and referrer.
			TUUtilityFunctions.executeConcurrentAsync(tokenCheckRetry, new TUInitialization_Object[] {new TUInitialization_Object(tutInit.getApplication(), tutInit.getDeploymentKey(), 
					tutInit.getKey(), tutInit.getIfFromService(), tutInit.isFromCreate(), tutInit.shouldBroadcast(), tutInit.getReferrer())});
			
		}
	};
	
	/**
	 * Waits retryCountList[count] ms, where count is the persisted attempt number (0 waits 2000, 1
	 * waits 4000), then increments it. It then re-sends the registration on the main thread,
	 * choosing the call by referrer exactly as initialize does.
	 */
	class retryRegRequest extends AsyncTask<TUInitialization_Object, Void, TUInitialization_Object> {
		@Override
		protected TUInitialization_Object doInBackground(final TUInitialization_Object... params) {
			int count=getRetryAttempts(params[0].getApplication().getApplicationContext());
			try {
				Thread.sleep(retryCountList[count]);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
			// Incremented even when the sleep is interrupted, so each retry uses up an attempt.
			increaseRetryAttemptCount(params[0].getApplication().getApplicationContext());
			return params[0];
		}
		@Override
		protected void onPostExecute(TUInitialization_Object tutInit){
			super.onPostExecute(tutInit);
			// resend details
			try {
				if(tutInit.getReferrer() != null){
					TURegistration.registerDevicesWithAPIKey(tutInit.getApplication(), tutInit.getKey(), tutInit.getReferrer(), tutInit.getIfFromService());
				}else{
					TURegistration.registerDevicesWithRegistrationID(tutInit.getApplication(), tutInit.getKey(), tutInit.getIfFromService());
				}
			} catch (Exception e) {
				e.printStackTrace();
				resetRetryAttempts(tutInit.getApplication().getApplicationContext());
				unregisterDeploymentKeyReceiver(tutInit.getApplication().getApplicationContext());
				broadcastDeploymentKeyStatus(false);
			}
			
		}
			
	}
	
	//BroadcastReceiver to be notified when the TNAT is initialized and ready for reporting.
	private final BroadcastReceiver natInitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Removed first so each registration handles one broadcast; a later startNatSdk
			// registers it again.
			unregisterInitReceiver();
			try {
				boolean success = false;
				switch (project) {
				case NAT:
					// A missing extra counts as failure. In service mode the service is started
					// instead of calling TNAT_SDK.start() here.
					success = intent.getBooleanExtra(TNAT_SDK.getInitializationComplete_SuccessExtra(), false);
					if (success) {
						if (useService) {
							startTutelaService(context, project);					
						} else {
							TNAT_SDK.start();
						}
					}
					break;
				case MAT:
					break;
				default:
					break;
				}
				// let the client know
				broadcastDeploymentKeyStatus(success);
			} catch (Exception tue) {
				tue.printStackTrace();
				broadcastDeploymentKeyStatus(false);
			}					
		}			
	};
	
	
	/**
	 * Static and built from the application context once, so starting and stopping use the same
	 * intent.
	 */
	private static Intent serviceIntent = null;
	
	private void startTutelaService (Context context, final TUT_ENUM_Projects projectToStart) {
		try {
			if (serviceIntent == null)
				serviceIntent = new Intent(context.getApplicationContext(), TutelaSDKService.class);
			
			//We set the tutelaSDK project to start in the background after initialization. The service will start our NAT in this case
			TutelaSDKService.a(projectToStart);
			context.startService(serviceIntent);
		} catch (Exception e) {
			Log.e(TAG, "Error Starting TutelaSDK service: " + e.getMessage());
		}
	}

	@Override
	public void stopTutelaService (Context cont) {
		if (serviceIntent == null)
			serviceIntent = new Intent(cont.getApplicationContext(), TutelaSDKService.class);	
		cont.stopService(serviceIntent);
	}

	@Override
	public boolean isTutelaServiceActive (Context cont) {
		return isTutelaServiceRunning(cont);		
	}
	
	
	@Override
	public void initializeWithApiKey(String tutelaApiKey, Application app)
			throws TUException {
		if(!TUConfiguration.checkAPIVersionCompatibility()){
			return;
		}
		// Must be set before initialize, because the broadcast and preference helpers read this
		// field.
		application = app;
		initialize(tutelaApiKey, config.getReferrer(), app);
	}
	
	@Override
	public void initializeWithApiKey(String tutelaApiKey, String referrer, Application application) throws TUException{
		if(!TUConfiguration.checkAPIVersionCompatibility()){
			return;
		}
		this.application = application;
		initialize(tutelaApiKey, referrer, application);
	}

	@Override
	public void initializeWithDeploymentKey(String deploymentKey,
			Application app) throws TUException {
		if(!TUConfiguration.checkAPIVersionCompatibility()){
			return;
		}
		application = app;

		// Service modes return early if the service already runs. If no mode flag is set,
		// runInForeground keeps its earlier value, initially true.
		if (config.isBackgroundService() || config.isForegroundService()) {
			if (application != null && isTutelaServiceRunning(application.getApplicationContext())) return;
			useService = true;
			runInForeground = true;
		} else {
			useService = false;
			if (config.isForeground()) {
				runInForeground = false;
			}
			else if (config.isBackground()) {
				runInForeground = true;
			}
		}

		//check for all needed values for initialization
		if(deploymentKey == null){
			// broadcastDeploymentKeyStatus does nothing while application is null, so with a null
			// app the failure broadcast at the app check is not delivered.
			broadcastDeploymentKeyStatus(false);
			throw new TUException("Missing API key. Please initialize with a valid API key.");
		}
		
		if(deploymentKey.equalsIgnoreCase("Your Tutela Deployment Key")){
			broadcastDeploymentKeyStatus(false);
			throw new TUException("Your Tutela API Key is an invalid API key. Please initialize with a valid API key.");
		}

		if(app == null){
			broadcastDeploymentKeyStatus(false);
			throw new TUException("Missing application reference. Please initialize with application reference.");
		}
		
		if (useService && !TUUtilityFunctions.isServiceAvailable(application.getApplicationContext(), TutelaSDKService.class)) {
			broadcastDeploymentKeyStatus(false);
			throw new TUException("Missing TutelaSDKService declaration. Please add the `com.pritavex.sdk.framework.TutelaSDKService` to your app manifest");
		}
		
		applyDeploymentKey(deploymentKey);
	}
	
	@Override
	public void setConfig (final TutelaSDKConfig tutelaSDKConfig) throws TUException {
		
		if (tutelaSDKConfig == null) throw new TUException("TutelaSDKConfig is null. Please add valid TutelaSDKConfig");
		//do not allow to set config after an initialization has been made
		if(initReceiverRegistered || deploymentKeyReceiverRegistered){
			throw new TUException("SDK has already been initialized. Please set the configuration before calling initialize methods");
		}
		
		//Store the config
		this.config = tutelaSDKConfig; 
		
		//We pass the needed values of the config to the TutelaSDKService so the notification for the service is created correctly
		TutelaSDKService.f(config.isForegroundService());
		TutelaSDKService.k(config.getSmallIcon());
		TutelaSDKService.a(config.getLargeBitmap());
		TutelaSDKService.c(config.getText());
		TutelaSDKService.a(config.getTitle());
		TutelaSDKService.a(config.getLaunchIntent());
		TutelaSDKService.b(config.getTicker());
	}

	private void initialize(String key, String referrer, Application application) throws TUException {
		if (application == null) {
			// we need application immediately.
			throw new TUException(
					"Missing application reference. Please initialize with application reference.");
		}

		if (config.isBackgroundService() || config.isForegroundService()) {
			if (isTutelaServiceRunning(application.getApplicationContext())) return;
			useService = true;
			runInForeground = true;
		} else {
			useService = false;
			if (config.isForeground()) runInForeground = false;
			else if (config.isBackground()) {
				runInForeground = true;
			
			}
		}
		
		//check for all needed values for initialization

		if (key == null) {
			broadcastDeploymentKeyStatus(false);
			throw new TUException(
					"Missing API key. Please initialize with a valid API key.");
		}

		if (key.equalsIgnoreCase("Your Tutela API Key")) {
			broadcastDeploymentKeyStatus(false);
			throw new TUException(
					"Your Tutela API Key is an invalid API key. Please initialize with a valid API key.");
		}
		if (useService && !TUUtilityFunctions.isServiceAvailable(application.getApplicationContext(), TutelaSDKService.class)) {
			broadcastDeploymentKeyStatus(false);
			throw new TUException("Missing TutelaSDKService declaration. Please add the `com.pritavex.sdk.framework.TutelaSDKService` to your app manifest");
		}
		
		//Check if we previously have a deployment key for the onboarding process
		String DK=getDeploymentKey();
		// A null or empty stored key means none has been issued yet, so one is requested.
		// Otherwise the stored key is used with no network request.
		if (DK == null || DK.equals("")) {
			
			// Registered before the request is sent so an early reply still reaches the receiver.
			registerDeploymentKeyReceiver(application.getApplicationContext()); // used BroadcastReceiver to trigger the start of TNAT Onboarding.
			// if we do not we get the deployment key from Tutela.
			if(referrer != null){
				TURegistration.registerDevicesWithAPIKey(application, key, referrer, useService);
			}else{
				TURegistration.registerDevicesWithRegistrationID(application, key, useService);				
			}
		} else {
			applyDeploymentKey(DK);
		}
	}
	/**
	 * A null or empty key is not saved. The SDK always starts with the value stored under
	 * "lastKnownDKKey", which stays null if nothing was ever saved.
	 */
	private void applyDeploymentKey(String deploymentKey) throws TUException {
		if (deploymentKey != null && !deploymentKey.equals("")) {
			saveDeploymentKey(deploymentKey);
		}
		startNatSdk(getLastKnownDeploymentKey());
	}
	private String getLastKnownDeploymentKey(){
		String test=TUConfiguration.getValueFromPreferenceKey(application.getApplicationContext(), "lastKnownDKKey");
		return test;
	}
	private void saveDeploymentKey(String deploymentKey) {
		TUConfiguration.setValueFromPreferenceKey(application.getApplicationContext(), "lastKnownDKKey", deploymentKey);
	}
	private String getDeploymentKey(){
		return TUConfiguration.getDeploymentKey(application.getApplicationContext());
	}
	/**
	 * Registers the completion receiver before starting initialization so the completion broadcast
	 * is not missed. Service mode or runInForeground true uses initializeRunningInService; only
	 * the plain foreground config uses initializeRunningInForeground.
	 */
	private void startNatSdk(String deploymentKey) throws TUException {
		//register for our receiver
		registerInitReceiver();
		switch (project) {
			case NAT:
				if (useService || runInForeground) {
					TNAT_SDK.initializeRunningInService(deploymentKey, application);
				} else {
					TNAT_SDK.initializeRunningInForeground(deploymentKey, application);
				}
				break;
			case MAT:
				break;
			default:
				break;
		}
	}
	/**
	 * Guarded so a second initialization does not register twice. For MAT the filter has no action
	 * and matches nothing.
	 */
	private void registerInitReceiver() {
		if(!initReceiverRegistered){
			IntentFilter intentFilter = new IntentFilter();
			switch (project) {
				case NAT:
					intentFilter = new IntentFilter(TNAT_SDK.getInitializationCompleteAction());
					break;
				case MAT:
					break;
				default:
					break;
			}
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(application.getApplicationContext());
			lbm.registerReceiver(natInitReceiver, intentFilter);
			initReceiverRegistered = true;
		}
	}
	private void unregisterInitReceiver() {
		try{
			if(initReceiverRegistered){
				LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(application.getApplicationContext());
				lbm.unregisterReceiver(natInitReceiver);
				initReceiverRegistered = false;		
			}
		}catch(Exception e){
			//safely ignore, usually just a complaint that the receiver was not registered fast enough or that it was already unregistered.
		}		
	}
	
	/**
	 * Local broadcast, delivered only inside this app's process. Receivers read the boolean extra
	 * "tutelaSdkDeploymentKeyStatusExtra".
	 */
	private void broadcastDeploymentKeyStatus(boolean successful) {
		if (application == null)
			return;
		if (!successful)
			Log.e(TAG, "Deployment key check failed");
		
		Intent deploymentKeyBroadcast = new Intent("tutelaSdkDeploymentKeyBroadcast");
		deploymentKeyBroadcast.putExtra("tutelaSdkDeploymentKeyStatusExtra", successful);
		
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(application.getApplicationContext());
		lbm.sendBroadcast(deploymentKeyBroadcast);
	}
	private void registerDeploymentKeyReceiver(Context cont){
		if(!deploymentKeyReceiverRegistered){
			IntentFilter initBroadcast = new IntentFilter(TUSDKCallbacks.getDeploymentKeyReceivedAction());
			
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(cont);
			lbm.registerReceiver(deploymentKeyReceiver, initBroadcast);
			deploymentKeyReceiverRegistered = true;
		}
	}
	private void unregisterDeploymentKeyReceiver(Context cont){
		try{
			if(deploymentKeyReceiverRegistered){
				LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(cont);
				lbm.unregisterReceiver(deploymentKeyReceiver);
				deploymentKeyReceiverRegistered = false;		
			}
		}catch(Exception e){
			//safely ignore, usually just a complaint that the receiver was not registered fast enough or that it was already unregistered.
		}
	}
	
	/**
	 * A missing value stores "0" and returns 0. The counter lives in preferences, so it survives
	 * process restarts.
	 */
	private int getRetryAttempts(Context cont){
		int numAttempts=0;
		String attempts= TUConfiguration.getValueFromPreferenceKey(cont, "GetDKFromKeyRetryAttempts");
		if (attempts == null) {
			TUConfiguration.setValueFromPreferenceKey(cont, "GetDKFromKeyRetryAttempts", "0");
		} else {
			numAttempts = Integer.parseInt(attempts);
		}
		return numAttempts;
	}
	private void increaseRetryAttemptCount(Context cont){
		int count=0;
		String attempts= TUConfiguration.getValueFromPreferenceKey(cont, "GetDKFromKeyRetryAttempts");
		if(attempts != null){
			 count = Integer.parseInt(attempts);
		}
		//increase the count by one and store
		count+=1;
		TUConfiguration.setValueFromPreferenceKey(cont, "GetDKFromKeyRetryAttempts", String.valueOf(count));
	}
	private void resetRetryAttempts(Context cont){
		TUConfiguration.setValueFromPreferenceKey(cont, "GetDKFromKeyRetryAttempts", "0");
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see com.pritavex.sdk.framework.TutelaSDK#useInForeground(boolean)
	 */
	@Override
	public void useInForeground (final boolean useInForeground) {
		// The flag is stored inverted: true selects initializeRunningInForeground in startNatSdk.
		// Initialization overwrites it whenever the config sets a service, foreground or
		// background mode.
		runInForeground = !useInForeground;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pritavex.sdk.framework.TutelaSDK#setAaid(java.lang.String, android.content.Context)
	 */
	@Override
	public void setAaid (final String aaid, final Context context) {
		TUDeviceInfo.setAaid(aaid, context);
	}
	

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public boolean checkLocationPermissions (Activity act) {
		return TutelaSDKPermissionRequest.checkTutPermission(act, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	
	/*
	 * Returns the TUT_ENUM_Projects project currently being built against.
	 */
	private static TUT_ENUM_Projects resolveProject() {
		// The project is fixed to NAT, so every MAT branch in this class does nothing.
		String currentProjectName = "NAT";
		switch (currentProjectName){
		case "NAT":
			return TUT_ENUM_Projects.NAT;
		case "MAT":
			return TUT_ENUM_Projects.MAT;
		default:
			return TUT_ENUM_Projects.NAT;

		}
	}
	
	/**
	 * Checks if service is running.
	 * 
	 * @param serviceClass the class of the service to be checked.
	 * @param cont the application context.
	 * @return the result of the check.
	 */
	protected static boolean isServiceRunning (final Class<?> serviceClass, final Context cont) {
		ActivityManager manager = (ActivityManager) cont.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> list = manager.getRunningServices(Integer.MAX_VALUE);
		if (list == null || list.isEmpty()) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo service : list) {
			// Compares fully qualified class names.
			if (serviceClass.getName().equals(service.service.getClassName())) return true;
		}
		return false;
	}

	/**
	 * Checks if TutelaSDKService is running.
	 * 
	 * @param cont the application context.
	 * @return the result of the check.
	 */
	protected static boolean isTutelaServiceRunning (final Context cont) {
		boolean serviceRunning = isServiceRunning(TutelaSDKService.class, cont);
		return serviceRunning;
	}

}
