/*
 * Initializes the native SDK. It picks a run mode from the configuration, checks the supplied
 * keys, and obtains a deployment key from preferences, from the caller, or from a registration
 * request whose answer arrives as a local broadcast. It then starts the native SDK in service or
 * foreground mode, and reports the final outcome through one local broadcast. State is shared
 * through two static receiver flags, a cached service intent, and two preference entries: the last
 * known deployment key and a retry counter. setConfig must run before any initialize method,
 * because registered receivers make it throw.
 */
package com.pritavex.sdk.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pritavex.nat.sdk.TNAT_SDK;
import com.pritavex.sdk.framework.extended.TutelaSDKConfig;
import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TURegistration;
import com.pritavex.utilities.TUUtilityFunctions;
import com.pritavex.utilities.deviceinformation.TUDeviceInfo;
import com.pritavex.utilities.DeploymentConfig;
import com.pritavex.utilities.TUBroadcastConstants;

import java.util.List;

final class SdkImpl implements TutelaSDK {
    private final String TAG = getClass().getName();
    /**
     * Computed once when the class loads. The switch tests a fixed string, so it yields NAT, and
     * every project switch in this class only has a NAT branch.
     */
    private static final TUT_ENUM_Projects project = selectProject();
    /**
     * Static, so the flags are shared by all instances; setConfig reads them to refuse a
     * configuration once initialization has begun.
     */
    private static boolean deploymentReceiverRegistered = false;
    private static boolean initReceiverRegistered = false;
    /**
     * Each entry is indexed by the persisted retry count, and the array length caps the retries.
     * At count 0 the task sleeps 2000 ms and stores 1; at count 1 it sleeps 4000 ms and stores 2;
     * at count 2 the receiver gives up.
     */
    private final int[] retryDelays = new int[]{2000, 4000};

    private Application application = null;
    /**
     * A default configuration is used until setConfig replaces it; the two-argument
     * initializeWithApiKey takes its referrer from whichever one is current.
     */
    private TutelaSDKConfig config = TutelaSDKConfig.builder().build();
    boolean runInBackground = true;
    private boolean useService = false;

    private static TUT_ENUM_Projects selectProject() {
        String release = "NAT";
        switch (release) {
            case "MAT":
                return TUT_ENUM_Projects.MAT;
            case "NAT":
                return TUT_ENUM_Projects.NAT;
            default:
                return TUT_ENUM_Projects.NAT;
        }
    }

    @Override
    public void initializeWithApiKey(String apiKey, Application app) throws TUException {
        // An incompatible API level returns quietly, with no exception and no status broadcast.
        if (!TUConfiguration.checkAPIVersionCompatibility()) return;
        application = app;
        // The referrer comes from the current config, so a referrer set through setConfig only
        // applies if setConfig ran first.
        initializeWithKeys(apiKey, this.config.getReferrer(), app);
    }

    @Override
    public void initializeWithApiKey(String apiKey, String referrer, Application app) throws TUException {
        if (!TUConfiguration.checkAPIVersionCompatibility()) return;
        application = app;
        initializeWithKeys(apiKey, referrer, app);
    }

    @Override
    public void initializeWithDeploymentKey(String deploymentKey, Application app) throws TUException {
        if (!TUConfiguration.checkAPIVersionCompatibility()) return;
        application = app;
        // In the service modes, a service that is already running ends initialization here, before
        // any key checks. Without a service, isForeground sets runInBackground to false, which
        // startNativeSdk maps to initializeRunningInForeground. If neither flag is set, the
        // previous runInBackground value is kept.
        if (this.config.isBackgroundService() || this.config.isForegroundService()) {
            // A running service ends the call silently: no key check and no status broadcast
            // happen.
            if (app != null && checkServiceRunning(app.getApplicationContext())) return;
            useService = true;
            runInBackground = true;
        } else {
            useService = false;
            if (this.config.isForeground()) {
                runInBackground = false;
            } else if (this.config.isBackground()) {
                runInBackground = true;
            }
        }

        // Check for the DK
        if (deploymentKey == null) {
            broadcastKeyStatus(false);
            throw new TUException("Missing API key. Please initialize with a valid API key.");
        }
        if (deploymentKey.equalsIgnoreCase("Your Tutela Deployment Key")) {
            broadcastKeyStatus(false);
            throw new TUException("Your Tutela API Key is an invalid API key. Please initialize with a valid API key.");
        }
        // Because application was just set to app, broadcastKeyStatus sends nothing in this branch
        // and only the exception reports the problem.
        if (app == null) {
            broadcastKeyStatus(false);
            throw new TUException("Missing application reference. Please initialize with application reference.");
        }

        // If service is not available, the application must have the service manifest declaration
        if (useService && !TUUtilityFunctions.isServiceAvailable(this.application.getApplicationContext(), TutelaSDKService.class)) {
            broadcastKeyStatus(false);
            throw new TUException("Missing TutelaSDKService declaration. Please add the `com.pritavex.sdk.framework.TutelaSDKService` to your app manifest");
        }
        // The supplied key is saved as the last known key before the native SDK starts with it.
        applyDeploymentKey(deploymentKey);
    }

    @Override
    public void setConfig(TutelaSDKConfig tutelaSDKConfig) throws TUException {
        if (tutelaSDKConfig == null)
            throw new TUException("TutelaSDKConfig is null. Please add valid TutelaSDKConfig");
        if (initReceiverRegistered || deploymentReceiverRegistered) {
            throw new TUException("SDK has already been initialized. Please set the configuration before calling initialize methods");
        } else {
            this.config = tutelaSDKConfig;
            // The notification settings are copied into static fields of TutelaSDKService here, so
            // they are in place before any startService call.
            TutelaSDKService.setUseInForegroundService(this.config.isForegroundService());
            TutelaSDKService.setSmallIcon(this.config.getSmallIcon());
            TutelaSDKService.setLargeIcon(this.config.getLargeBitmap());
            TutelaSDKService.setContentText(this.config.getText());
            TutelaSDKService.setContentTitle(this.config.getTitle());
            TutelaSDKService.setPendingIntent(this.config.getLaunchIntent());
            TutelaSDKService.setTicker(this.config.getTicker());
        }
    }

    /**
     * Its mode selection matches initializeWithDeploymentKey, but it is followed by a registration
     * round trip unless a deployment key is already stored.
     */
    private void initializeWithKeys(String key, String referrer, Application application) throws TUException {
        if (this.config.isBackgroundService() || this.config.isForegroundService()) {
            if (application != null && checkServiceRunning(application.getApplicationContext())) return;
            useService = true;
            runInBackground = true;
        } else {
            useService = false;
            if (this.config.isForeground()) {
                runInBackground = false;
            } else if (this.config.isBackground()) {
                runInBackground = true;
            }
        }

        // This check comes after mode selection, and it throws without a status broadcast.
        if (application == null)
            throw new TUException("Missing application reference. Please initialize with application reference.");

        // Check for the API key
        if (key == null) {
            broadcastKeyStatus(false);
            throw new TUException("Missing API key. Please initialize with a valid API key.");
        }
        if (key.equalsIgnoreCase("Your Tutela API Key")) {
            broadcastKeyStatus(false);
            throw new TUException("Your Tutela API Key is an invalid API key. Please initialize with a valid API key.");
        }

        // If service is not available, the application must have the service manifest declaration
        if (useService && !TUUtilityFunctions.isServiceAvailable(application.getApplicationContext(), TutelaSDKService.class)) {
            broadcastKeyStatus(false);
            throw new TUException("Missing TutelaSDKService declaration. Please add the `com.pritavex.sdk.framework.TutelaSDKService` to your app manifest");
        }

        // Request the DK from Tutela. Start the native SDK when it comes back.
        String DK = getDeploymentKey();
        // A stored, non-empty deployment key skips the network registration entirely.
        if (DK != null && !DK.equals("")) {
            applyDeploymentKey(DK);
        } else {
            // The receiver is registered before the registration request goes out, so the callback
            // broadcast cannot arrive while nothing is listening.
            registerDeploymentKeyReceiver(application.getApplicationContext());
            // A non-null referrer selects API-key registration; otherwise registration by
            // registration ID is used, the same choice the retry task makes later.
            if (referrer != null) {
                TURegistration.registerDevicesWithAPIKey(application, key, referrer, useService);
            } else {
                TURegistration.registerDevicesWithRegistrationID(application, key, useService);
            }
        }
    }

    private void applyDeploymentKey(String deploymentKey) throws TUException {
        // Null or empty keys are not saved, so the value read back on the next line falls back to
        // whatever was stored before, which may be null.
        if (deploymentKey != null && !deploymentKey.equals("")) {
            saveDeploymentKey(deploymentKey);
        }
        startNativeSdk(getLastKnownDeploymentKey());
    }

    private String getLastKnownDeploymentKey() {
        return TUConfiguration.getValueFromPreferenceKey(application.getApplicationContext(), "lastKnownDKKey");
    }

    private void saveDeploymentKey(String deploymentKey) {
        TUConfiguration.setValueFromPreferenceKey(application.getApplicationContext(), "lastKnownDKKey", deploymentKey);
    }

    private String getDeploymentKey() {
        return TUConfiguration.getDeploymentKey(application.getApplicationContext());
    }

    private void startNativeSdk(String deploymentKey) throws TUException {
        // The completion receiver is registered before native initialization starts, so its result
        // broadcast is caught.
        registerInitReceiver();
        switch (project) {
            case NAT:
                // Service mode is forced whenever a service is used; otherwise only a false
                // runInBackground selects foreground initialization.
                if (useService || runInBackground)
                    TNAT_SDK.initializeRunningInService(deploymentKey, application);
                else
                    TNAT_SDK.initializeRunningInForeground(deploymentKey, application);
                break;
        }
    }

    private void registerInitReceiver() {
        if (!initReceiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            switch (project) {
                case NAT:
                    intentFilter = new IntentFilter(TNAT_SDK.getInitializationCompleteAction());
                    break;
            }
            // The static flag makes repeated starts register this receiver only once.
            LocalBroadcastManager.getInstance(application.getApplicationContext()).registerReceiver(initCompleteReceiver, intentFilter);
            initReceiverRegistered = true;
        }
    }

    /**
     * Failures are swallowed, and the flag stays set if unregistering throws.
     */
    private void unregisterInitReceiver() {
        try {
            if (initReceiverRegistered) {
                LocalBroadcastManager.getInstance(application.getApplicationContext()).unregisterReceiver(initCompleteReceiver);
                initReceiverRegistered = false;
            }
        } catch (Exception ignored) {
        }
    }

    private final BroadcastReceiver initCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver unregisters first, so it acts only on the first completion broadcast it
            // gets after registration.
            unregisterInitReceiver();
            boolean success = false;

            try {
                // Read the initialization result for the current release
                switch (project) {
                    case NAT:
                        success = intent.getBooleanExtra(
                                TNAT_SDK.getInitializationComplete_SuccessExtra(),
                                false);
                        // In non-service mode this extra suppresses TNAT_SDK.start; in service
                        // mode the service is started regardless.
                        boolean appStartedFromDSC = intent.getBooleanExtra(TNAT_SDK.getIncomingDSC_Extra(), false);
                        if (success) {
                            if (useService) {
                                startTutelaService(context, project);
                            } else {
                                if (!appStartedFromDSC) {
                                    TNAT_SDK.start();
                                }
                            }
                        }
                        break;
                }

                // The native result is relayed as a single INITIALIZATION_COMPLETE_ACTION
                // broadcast. Any exception while handling it is reported as a failure instead.
                broadcastKeyStatus(success);
            } catch (Exception e) {
                e.printStackTrace();
                broadcastKeyStatus(false);
            }

        }
    };

    /**
     * Static and built lazily from the application context, so the start and stop paths reuse one
     * intent for the same service component.
     */
    private static Intent serviceIntent = null;

    private void startTutelaService(Context app, TUT_ENUM_Projects releaseType) {
        try {
            if (serviceIntent == null) {
                serviceIntent = new Intent(app.getApplicationContext(), TutelaSDKService.class);
            }

            // The release type is set before startService, so it is already in place when the
            // service is started.
            TutelaSDKService.setReleaseType(releaseType);
            app.startService(serviceIntent);

        } catch (Exception e) {
            Log.e(TAG, "Error Starting TutelaSDK service: " + e.getMessage());
        }
    }

    @Override
    public void stopTutelaService(Context cont) {
        // Stopping works even if the service was never started in this process, because the intent
        // is created on demand.
        if (serviceIntent == null) {
            serviceIntent = new Intent(cont.getApplicationContext(), TutelaSDKService.class);
        }
        cont.stopService(serviceIntent);
    }

    @Override
    public boolean isTutelaServiceActive(Context cont) {
        return checkServiceRunning(cont);
    }

    private void broadcastKeyStatus(boolean successful) {
        // Without an application there is no context for LocalBroadcastManager, so nothing is
        // sent.
        if (application == null) return;

        if (!successful)
            Log.e(TAG, "Deployment key check failed");

        Intent deploymentKeyBroadcast = new Intent(INITIALIZATION_COMPLETE_ACTION);
        deploymentKeyBroadcast.putExtra(INITIALIZATION_COMPLETE_EXTRA, successful);
        LocalBroadcastManager.getInstance(application.getApplicationContext()).sendBroadcast(deploymentKeyBroadcast);
    }

    private void registerDeploymentKeyReceiver(Context cont) {
        if (!deploymentReceiverRegistered) {
            IntentFilter initBroadcast = new IntentFilter(TUBroadcastConstants.getDeploymentKeyCallbackReceived());
            LocalBroadcastManager.getInstance(cont).registerReceiver(deploymentKeyReceiver, initBroadcast);
            deploymentReceiverRegistered = true;
        }
    }

    private void unregisterDeploymentKeyReceiver(Context cont) {
        try {
            if (deploymentReceiverRegistered) {
                LocalBroadcastManager.getInstance(cont).unregisterReceiver(deploymentKeyReceiver);
                deploymentReceiverRegistered = false;
            }
        } catch (Exception ignored) {
        }
    }

    private final BroadcastReceiver deploymentKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Check if the retry amount is exhausted
            Bundle extras = intent.getExtras();
            // The registration result is read as a serialized DeploymentConfig; a missing value
            // takes the failure path below.
            DeploymentConfig tutInit = (DeploymentConfig) extras.getSerializable(TUBroadcastConstants.getDeploymentKeySuccess());
            if (tutInit == null || !tutInit.getSuccessful()) {
                boolean success = false;
                if (tutInit != null) {
                    success = tutInit.getSuccessful();
                    int retryCountListInt = retryDelays.length;
                    // The counter lives in preferences, so its value carries over between
                    // successive callbacks.
                    int retryAttempts = getRetryAttempts(tutInit.getApplication().getApplicationContext());

                    // Keep retrying to get a successful response
                    if (retryAttempts < retryCountListInt) {
                        // Returning here leaves the receiver registered, ready for the next
                        // registration answer.
                        retryTokenCheck(tutInit);
                        return;
                    }
                    // Resetting the counter means a later initialization gets the full set of
                    // retries again.
                    resetRetryAttempts(tutInit.getApplication().getApplicationContext());
                }
                // Reached retry count or unsuccessful DK request for other reasons
                unregisterDeploymentKeyReceiver(context);
                broadcastKeyStatus(success);
            } else {
                resetRetryAttempts(tutInit.getApplication().getApplicationContext());
                try {
                    // The receiver is unregistered only if applyDeploymentKey returns normally;
                    // after a TUException it stays registered.
                    applyDeploymentKey(tutInit.getDeploymentKey());
                    unregisterDeploymentKeyReceiver(context);
                } catch (TUException e) {
                    Log.e(TAG, e.getMessage());
                    broadcastKeyStatus(false);
                }
            }
        }

        private void retryTokenCheck(DeploymentConfig tutInit) {
            AsyncTask<DeploymentConfig, Void, DeploymentConfig> tokenCheckRetry = new RetryTokenCheckTask();
            // The task receives a new DeploymentConfig built from the same fields as the failed
            // result.
            TUUtilityFunctions.executeConcurrentAsync(tokenCheckRetry, new DeploymentConfig[]{new DeploymentConfig(tutInit.getApplication(), tutInit.getDeploymentKey(), tutInit.getKey(), tutInit.isServiceIntegration(), tutInit.isFromCreate(), tutInit.isBroadcastRequested(), tutInit.getReferrer())});
        }
    };

    /**
     * As an inner class the task holds a reference to this SdkImpl; the annotation silences the
     * lint warning about that.
     */
    @SuppressLint("StaticFieldLeak")
    class RetryTokenCheckTask extends AsyncTask<DeploymentConfig, Void, DeploymentConfig> {
        protected DeploymentConfig retryAndRefresh(DeploymentConfig... params) {
            // The count is used as an index into retryDelays; the receiver only starts the task
            // while the count is below the array length, so the index is in range.
            int retryAttempts = getRetryAttempts(params[0].getApplication().getApplicationContext());
            try {
                // The delay runs on the background thread; an interruption is only printed and the
                // retry still proceeds.
                Thread.sleep(retryDelays[retryAttempts]);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Incrementing after the delay means the receiver sees the new count when the next
            // answer arrives.
            incrementRetryAttempts(params[0].getApplication().getApplicationContext());
            return params[0];
        }

        protected void registerDevicesAfterCheck(DeploymentConfig tutInit) {
            // This is called from onPostExecute on the main thread, and it still invokes the base
            // onPostExecute first.
            super.onPostExecute(tutInit);
            try {
                // The registration is sent again, and its answer comes back to
                // deploymentKeyReceiver, which repeats the retry decision.
                if (tutInit.getReferrer() != null) {
                    TURegistration.registerDevicesWithAPIKey(tutInit.getApplication(), tutInit.getKey(), tutInit.getReferrer(), tutInit.isServiceIntegration());
                } else {
                    TURegistration.registerDevicesWithRegistrationID(tutInit.getApplication(), tutInit.getKey(), tutInit.isServiceIntegration());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure to send the registration ends the retry cycle: the counter is reset,
                // the receiver is removed, and failure is reported.
                resetRetryAttempts(tutInit.getApplication().getApplicationContext());
                unregisterDeploymentKeyReceiver(tutInit.getApplication().getApplicationContext());
                broadcastKeyStatus(false);
            }
        }

        @Override
        protected DeploymentConfig doInBackground(DeploymentConfig... deploymentConfigs) {
            return retryAndRefresh(deploymentConfigs);
        }

        @Override
        protected void onPostExecute(DeploymentConfig deploymentConfig) {
            registerDevicesAfterCheck(deploymentConfig);
        }
    }

    /**
     * A missing counter is seeded with "0" and read as 0; a stored value that is not numeric makes
     * Integer.parseInt throw NumberFormatException.
     */
    private int getRetryAttempts(Context cont) {
        String attempts = TUConfiguration.getValueFromPreferenceKey(cont, "GetDKFromKeyRetryAttempts");
        int numAttempts = 0;
        if (attempts == null) {
            TUConfiguration.setValueFromPreferenceKey(cont, "GetDKFromKeyRetryAttempts", "0");
        } else {
            numAttempts = Integer.parseInt(attempts);
        }
        return numAttempts;
    }

    /**
     * A missing value counts as 0, so the first increment stores "1".
     */
    private void incrementRetryAttempts(Context cont) {
        String attempts = TUConfiguration.getValueFromPreferenceKey(cont, "GetDKFromKeyRetryAttempts");
        int numAttempts = 0;
        if (attempts != null) {
            numAttempts = Integer.parseInt(attempts);
        }
        numAttempts++;
        TUConfiguration.setValueFromPreferenceKey(cont, "GetDKFromKeyRetryAttempts", String.valueOf(numAttempts));
    }

    private void resetRetryAttempts(Context cont) {
        TUConfiguration.setValueFromPreferenceKey(cont, "GetDKFromKeyRetryAttempts", "0");
    }

    /**
     * The initialize methods overwrite runInBackground when the config selects a service,
     * foreground or background, so this setting only survives when the config sets none of them.
     */
    @Override
    public void useInForeground(boolean useInForeground) {
        // In startNativeSdk, a false runInBackground selects initializeRunningInForeground.
        this.runInBackground = !useInForeground;
    }

    @Override
    public void setAaid(String aaid, Context context) {
        TUDeviceInfo.setAaid(aaid, context);
    }

    @Override
    public boolean checkLocationPermissions(Activity act) {
        // The check uses the activity's application context, not the activity itself.
        return TUUtilityFunctions.checkLocationAvailability(act.getApplicationContext());
    }

    /**
     * Matches by fully qualified class name against the services the ActivityManager reports; a
     * null or empty list counts as not running.
     */
    protected static boolean isServiceRunning(Class<?> serviceClass, Context cont) {
        ActivityManager manager = (ActivityManager) cont.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> list;
        list = manager.getRunningServices(Integer.MAX_VALUE);
        if (list == null || list.isEmpty()) return false;
        for (ActivityManager.RunningServiceInfo service : list) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Static, so isTutelaServiceActive and both initialize paths share this one check for
     * TutelaSDKService.
     */
    protected static boolean checkServiceRunning(Context cont) {
        return SdkImpl.isServiceRunning(TutelaSDKService.class, cont);
    }
}
