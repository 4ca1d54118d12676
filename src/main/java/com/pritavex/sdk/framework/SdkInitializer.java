package com.pritavex.sdk.framework;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pritavex.nat.sdk.TNAT_SDK;
import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TURegistration;
import com.pritavex.utilities.TUUtilityFunctions;
import com.pritavex.utilities.deviceinformation.TUDeviceInfo;
import com.pritavex.utilities.DeploymentConfig;
import com.pritavex.utilities.TUBroadcastConstants;

/**
 * Entry point class for initializing the framework SDK.
 */
public class SdkInitializer {

    /**
     * Default referrer.
     */
    private static final String DEFAULT_REFERRER = "thecrowd";

    /**
     * The project type of this build.
     */
    private static final TUT_ENUM_Projects projectType = resolveProjectType();

    /**
     * Whether we have already registered for Deployment Key broadcasts.
     */
    private static boolean deploymentKeyReceiverRegistered = false;
    /**
     * Whether we have already registered for project-specific initialization broadcasts.
     */
    private static boolean initReceiverRegistered = false;

    /**
     * Logging TAG for this class.
     */
    private static final String TAG = "Tutela";

    /**
     * How long to wait between retry attempts when fetching a Deployment Key from the API Key.
     */
    private static final int[] retryDelaysMs = {2000, 4000};

    /**
     * The application reference used to initialize any project-specific library
     * (ie. TNAT_SDK).
     */
    private static Application application = null;

    /**
     * Whether the SDK should run in the background.
     */
    private static boolean runInBackground = true;

    /**
     * Whether the SDK should run as a service.
     */
    private static boolean serviceMode = false;

    /**
     * Initialize the Tutela SDK with the provided API Key. Uses a default referrer: "thecrowd".
     *
     * @param APIKey The API Key used to initialize.
     * @throws TUException Initialization error.
     */
    public static void initializeWithApiKey(String APIKey, Application application)
            throws TUException {
        // A non-null default referrer sends this overload down the API key registration path
        // rather than the registration ID path.
        initializeWithApiKey(APIKey, DEFAULT_REFERRER, application);

    }

    /**
     * Initialize the Tutela SDK with the provided API Key.
     *
     * @param apiKey The Tutela API Key used to initialize the SDK.
     * @throws TUException Initialization error.
     */
    public static void initializeWithApiKey(String apiKey, String referrer, Application application)
            throws TUException {
        // The application is stored before validation so failure results can still be broadcast
        // through it.
        SdkInitializer.application = application;
        initializeWithApiKeyInternal(apiKey, referrer, application, runInBackground);
    }

    /**
     * Initialize the Tutela SDK with the provided Deployment Key.
     *
     * @param deploymentKey The Deployment Key used to initialize the SDK.
     * @throws TUException Initialization error.
     */
    public static void initializeWithDeploymentKey(String deploymentKey, Application application)
            throws TUException {
        // The application is stored first so the failure broadcasts below have a context to send
        // through.
        SdkInitializer.application = application;

        if (deploymentKey == null) {
            broadcastDeploymentKeyResult(false);
            String invalidKeyError = "Missing API key. Please initialize with a valid API key.";

            throw new TUException(invalidKeyError);
        } else if (deploymentKey.equalsIgnoreCase("Your Tutela Deployment Key")) {
            broadcastDeploymentKeyResult(false);
            String invalidKeyError = "Your Tutela API Key is an invalid API key. Please initialize with a valid API key.";
            throw new TUException(invalidKeyError);
        }

        // When application is null, the failure broadcasts from the key checks above are dropped,
        // because broadcastDeploymentKeyResult returns early without an application.
        if (application == null) {
            broadcastDeploymentKeyResult(false);
            String invalidKeyError = "Missing application reference. Please initialize with application reference.";
            throw new TUException(invalidKeyError);
        }
        startWithDeploymentKey(deploymentKey, application);
    }

    /**
     * Initialize the Tutela SDK as a service using the provided Deployment Key.
     *
     * @param deploymentKey The Deployment Key used to initialize the SDK.
     * @throws TUException Initialization error.
     */
    public static void initializeWithDeploymentKeyAndService(String deploymentKey,
                                                             Application application)
            throws TUException {
        SdkInitializer.application = application;
        // serviceMode is set before any validation and is never cleared in this class. A failed
        // call still leaves later initializations in service mode.
        serviceMode = true;

        // The application is checked before the key, with no broadcast.
        // broadcastDeploymentKeyResult would drop the result anyway, because application is null.
        if (application == null) {
            String invalidKeyError = "Missing application reference. Please initialize with application reference.";
            throw new TUException(invalidKeyError);
        }

        if (deploymentKey == null) {
            broadcastDeploymentKeyResult(false);
            String invalidKeyError = "Missing API key. Please initialize with a valid API key.";
            throw new TUException(invalidKeyError);
        } else if (deploymentKey.equalsIgnoreCase("Your Tutela Deployment Key")) {
            broadcastDeploymentKeyResult(false);
            String invalidKeyError = "Your Tutela API Key is an invalid API key. Please initialize with a valid API key.";
            throw new TUException(invalidKeyError);
        }

        if (!TUUtilityFunctions.isServiceAvailable(application.getApplicationContext(),
                TutelaSDKService.class)) {
            broadcastDeploymentKeyResult(false);
            String serviceNotInManifestError = "Missing TutelaSDKService declaration. Please add the `com.pritavex.sdk.framework.TutelaSDKService` to your app manifest";
            throw new TUException(serviceNotInManifestError);
        }
        startWithDeploymentKey(deploymentKey, application);
    }

    /**
     * Initialize the Tutela SDK as a service using the provided Deployment Key. Use this
     * initialization method if you would like the service to run in the foreground instead of the
     * background.
     *
     * @param deploymentKey The Deployment Key used to initialize the SDK.
     * @param smallIcon     Small Icon to be used as the status notification icon.
     * @param bigIcon       Large Icon to be used as the status notification icon.
     * @param contentTitle  The status notification title.
     * @param contentText   The status notification content text.
     * @throws TUException Initialization error.
     */
    public static void initializeInForeground(String deploymentKey, Application application,
                                              int smallIcon, Bitmap bigIcon, String contentTitle,
                                              String contentText) throws TUException {
        // These notification settings are applied before the key and application are validated,
        // and they stay set even if initialization throws.
        TutelaSDKService.setUseInForegroundService(true);

        TutelaSDKService.setSmallIcon(smallIcon);
        TutelaSDKService.setLargeIcon(bigIcon);
        TutelaSDKService.setContentText(contentText);
        TutelaSDKService.setContentTitle(contentTitle);

        initializeWithDeploymentKeyAndService(deploymentKey, application);
    }

    /**
     * Enable or disable running the Tutela SDK in the foreground. As a default, this library runs
     * in the background when initialized.
     *
     * @param useInForeground Whether the SDK should run in the foreground.
     */
    public static void useInForeground(boolean useInForeground) {

        // This is read when an API key initialization starts and when initializeSdk runs, so it
        // must be set before initializing.
        runInBackground = !useInForeground;
    }

    /**
     * Set an AAID (Android Advertising ID).
     *
     * @param AAID The AAID to set.
     */
    public static void setAaid(String AAID, Context context) {
        TUDeviceInfo.setAaid(AAID, context);
    }

    /**
     * Helper method to check location permissions required by the Tutela SDK. Requires Build >=
     * MARSHMALLOW.
     *
     * @param act context.
     * @return availability.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkLocationPermissions(Activity act) {
        // The permission check uses the application context rather than the activity itself.
        return TUUtilityFunctions.checkLocationAvailability(act.getApplicationContext());
    }

    /**
     * Set the project type (TUT_ENUM_Projects) depending on the library being used.
     *
     * @return Tutela project type.
     */
    private static TUT_ENUM_Projects resolveProjectType() {
        // release is fixed, so this always resolves to NAT.
        String release = "NAT";

        TUT_ENUM_Projects projectType;
        switch (release) {
            case "NAT":
                projectType = TUT_ENUM_Projects.NAT;
                break;
            case "MAT":
                projectType = TUT_ENUM_Projects.MAT;
                break;
            default:
                projectType = TUT_ENUM_Projects.NAT;
        }
        return projectType;
    }

    /**
     * Broadcast Receiver for project initialization broadcast.
     */
    private static final BroadcastReceiver initCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver unregisters itself first, so it handles one completion per
            // registration. The next initializeSdk call registers it again.
            unregisterInitReceiver(application);
            try {
                boolean isSuccess = false;

                switch (projectType) {
                    case NAT:
                        // A missing success extra counts as failure, so neither the service nor
                        // TNAT_SDK.start() is run.
                        isSuccess = intent.getBooleanExtra(TNAT_SDK.getInitializationComplete_SuccessExtra(), false);
                        if (isSuccess) {
                            if (serviceMode) {
                                startTutelaService(context, projectType);
                            } else {
                                TNAT_SDK.start();
                            }
                        }
                        break;

                }
                Log.d(TAG, "Deployment Key check: " + isSuccess);

                // The result is broadcast whether or not initialization succeeded. If an exception
                // is thrown above, a failure is broadcast.
                broadcastDeploymentKeyResult(isSuccess);
            } catch (Exception e) {
                e.printStackTrace();
                broadcastDeploymentKeyResult(false);
            }
        }
    };

    /**
     * Intent used to start and stop the Tutela service.
     */
    private static Intent serviceIntent = null;

    private static void startTutelaService(Context app, TUT_ENUM_Projects releaseType) {
        try {
            // One intent is built from the application context and reused, so start and stop
            // target the same service.
            if (serviceIntent == null) {
                serviceIntent = new Intent(app.getApplicationContext(), TutelaSDKService.class);
            }

            // The release type is set before startService so the service can read it when it
            // starts.
            TutelaSDKService.setReleaseType(releaseType);
            app.startService(serviceIntent);
        } catch (Exception e) {
            Log.e(TAG, "Error Starting TutelaSDK service: " + e.getMessage());
        }
    }

    /**
     * Stop a Tutela service running in the background.
     */
    public static void stopTutelaService(Context cont) {
        // Stopping also works if the service was never started from here, because the intent is
        // built on demand.
        if (serviceIntent == null) {
            serviceIntent = new Intent(cont.getApplicationContext(), TutelaSDKService.class);
        }
        cont.stopService(serviceIntent);
    }


    /**
     * Broadcast Receiver for Deployment Key broadcasts.
     */
    private static final BroadcastReceiver deploymentKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            DeploymentConfig tutInit = (DeploymentConfig) extras.getSerializable(TUBroadcastConstants.getDeploymentKeySuccess());
            if (tutInit != null && tutInit.getSuccessful()) {
                // Resetting on success gives any later Deployment Key fetch the full set of
                // retries.
                resetRetryAttempts(tutInit.getApplication().getApplicationContext());
                try {
                    startWithDeploymentKey(tutInit.getDeploymentKey(), application);
                    // The receiver is unregistered only after startWithDeploymentKey returns
                    // normally. If it throws, the receiver stays registered and a later callback
                    // is handled again.
                    unregisterDeploymentKeyReceiver(context);
                } catch (TUException exception) {
                    Log.e(TAG, exception.getMessage());
                    broadcastDeploymentKeyResult(false);
                }
            } else {
                // A broadcast without a DeploymentConfig is reported as a failure straight away,
                // and no retry is attempted.
                boolean success = false;
                if (tutInit != null) {
                    success = tutInit.getSuccessful();
                    int retryCountListInt = retryDelaysMs.length;
                    //No Deployment Key yet: retry the check with the backend while attempts remain.
                    int retryAttempts = getRetryAttempts(tutInit.getApplication().getApplicationContext());

                    // With two delays there are at most two retries per fetch. Counts of 0 and 1
                    // retry, while a count of 2 resets the counter to 0 and falls through to
                    // report failure.
                    if (retryAttempts < retryCountListInt) {
                        retryTokenCheck(tutInit);
                        // Returning here keeps the receiver registered, so the callback produced
                        // by the retried registration is still delivered to it.
                        return;
                    } else {
                        resetRetryAttempts(tutInit.getApplication().getApplicationContext());
                    }
                }

                unregisterDeploymentKeyReceiver(context);
                broadcastDeploymentKeyResult(success);
            }
        }

        private void retryTokenCheck(DeploymentConfig tutInit) {
            AsyncTask<DeploymentConfig, Void, DeploymentConfig> tokenCheckRetry = new TokenCheckRetryTask();
            // The retry task gets a new DeploymentConfig built from the same fields, including the
            // referrer that picks the registration call afterwards.
            TUUtilityFunctions.executeConcurrentAsync(tokenCheckRetry, new DeploymentConfig[]{
                    new DeploymentConfig(tutInit.getApplication(),
                            tutInit.getDeploymentKey(),
                            tutInit.getKey(),
                            tutInit.isServiceIntegration(),
                            tutInit.isFromCreate(),
                            tutInit.isBroadcastRequested(),
                            tutInit.getReferrer()
                    )
            });
        }
    };

    static class TokenCheckRetryTask extends AsyncTask<DeploymentConfig, Void, DeploymentConfig> {
        /**
         * The count comes from preferences, so it survives process restarts between retries.
         */
        protected DeploymentConfig retryAndFetchKey(DeploymentConfig... params) {
            int retryAttempts = getRetryAttempts(params[0].getApplication().getApplicationContext());
            try {
                // The delay index is the persisted attempt count. The receiver only schedules a
                // retry while that count is below retryDelaysMs.length, so the index stays in
                // range: the first retry waits 2000 ms and the second waits 4000 ms.
                Thread.sleep(retryDelaysMs[retryAttempts]);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The count is incremented only after the sleep. The next failed callback therefore
            // sees the new value and either picks the next delay or gives up.
            incrementRetryAttempts(params[0].getApplication().getApplicationContext());
            return params[0];
        }

        protected void registerDevicesAfterCheck(DeploymentConfig tutInit) {
            super.onPostExecute(tutInit);
            try {
                // This matches initializeWithApiKeyInternal. A non-null referrer registers with
                // the API key, and a null referrer registers with the registration ID.
                if (tutInit.getReferrer() != null) {
                    TURegistration.registerDevicesWithAPIKey(tutInit.getApplication(),
                            tutInit.getKey(),
                            tutInit.getReferrer(),
                            tutInit.isServiceIntegration());
                } else {
                    TURegistration.registerDevicesWithRegistrationID(tutInit.getApplication(),
                            tutInit.getKey(),
                            tutInit.isServiceIntegration());
                }
            } catch (Exception e) {
                e.printStackTrace();
                resetRetryAttempts(tutInit.getApplication().getApplicationContext());
                unregisterDeploymentKeyReceiver(tutInit.getApplication().getApplicationContext());
                broadcastDeploymentKeyResult(false);
            }
        }

        @Override
        protected void onPostExecute(DeploymentConfig tutInit) {
            registerDevicesAfterCheck(tutInit);
        }

        @Override
        protected DeploymentConfig doInBackground(DeploymentConfig[] params) {
            return retryAndFetchKey(params);
        }
    }

    /**
     * Register with the API Key. If we have a saved/last-known Deployment Key this will automatically initialize the SDK.
     *
     * @param key           The Tutela API Key used to initialize the SDK.
     * @param referrer      The referrer for this app, or null.
     * @param isBackground  Whether this will run in the foreground or background.
     * @throws TUException Initialization error.
     */
    private static void initializeWithApiKeyInternal(String key, String referrer,
                                                     Application application,
                                                     boolean isBackground)
            throws TUException {

        if (application == null) {
            String invalidApplicationError = "Missing application reference. Please initialize with application reference.";
            throw new TUException(invalidApplicationError);
        }
        if (key == null) {
            broadcastDeploymentKeyResult(false);
            String invalidKeyError = "Missing API key. Please initialize with a valid API key.";
            throw new TUException(invalidKeyError);
        } else if (key.equalsIgnoreCase("Your Tutela API Key")) {
            broadcastDeploymentKeyResult(false);
            String invalidKeyError = "Your Tutela API Key is an invalid API key. Please initialize with a valid API key.";
            throw new TUException(invalidKeyError);
        }

        // serviceMode is only true here if a service initializer ran earlier in this process,
        // because the API key path never sets it.
        if (serviceMode && !TUUtilityFunctions.isServiceAvailable(
                application.getApplicationContext(), TutelaSDKService.class)) {
            broadcastDeploymentKeyResult(false);
            String serviceNotInManifestError = "Missing TutelaSDKService declaration. Please add the `com.pritavex.sdk.framework.TutelaSDKService` to your app manifest";
            throw new TUException(serviceNotInManifestError);
        }

        String DK = getDeploymentKey(application.getApplicationContext());
        // An empty stored Deployment Key is treated like a missing one, and the key is fetched
        // again with the API key.
        if (DK != null && !DK.equals("")) {
            //Start with the last-known Deployment Key.
            startWithDeploymentKey(DK, application);
        } else {
            //Fetch Deployment Key using the provided Tutela API key.
            registerDeploymentKeyReceiver(application.getApplicationContext());
            //registering with the Tutela platform: The deployment key parsing takes place on the receiver for this method of registration.
            if (referrer != null) {
                // The Deployment Key receiver is registered before this call so the callback from
                // registration can be caught. The isBackground value is passed on as the
                // service-integration flag.
                TURegistration.registerDevicesWithAPIKey(application, key, referrer,
                        isBackground);
            } else {
                TURegistration.registerDevicesWithRegistrationID(application, key, isBackground);
            }
        }
    }

    /**
     * Initializes the SDK with a Deployment Key.
     *
     * @param deploymentKey The Deployment Key used to initialize the SDK.
     * @throws TUException Initialization error.
     */
    private static void startWithDeploymentKey(String deploymentKey, Application context)
            throws TUException {
        // Only a non-empty key overwrites the saved one. A null or empty key falls back to
        // whatever was saved before, which may itself be null.
        if (deploymentKey != null && !deploymentKey.equals("")) {
            saveLastKnownDeploymentKey(deploymentKey, context);
        }
        // The key is read back from preferences rather than taken from the argument, so the saved
        // value is always what gets initialized.
        initializeSdk(context, getLastKnownDeploymentKey(context));
    }

    /**
     * Fetches and returns the last-known deployment key.
     *
     * @return Last-known deployment key.
     */
    private static String getLastKnownDeploymentKey(Context context) {
        return TUConfiguration.getValueFromPreferenceKey(context, "lastKnownDKKey");
    }

    /**
     * Saves the deployment key so it is not necessary to query the Tutela platform each time the
     * app or the service is started.
     *
     * @param deploymentKey The Deployment Key to save.
     */
    private static void saveLastKnownDeploymentKey(String deploymentKey,
                                                   Context context) {
        TUConfiguration.setValueFromPreferenceKey(context, "lastKnownDKKey", deploymentKey);
    }

    /**
     * Returns the stored Deployment Key.
     *
     * @return The stored Deployment Key, if any.
     */
    private static String getDeploymentKey(Context context) {
        return TUConfiguration.getDeploymentKey(context);
    }

    /**
     * Initialize the SDK using the provided Deployment Key.
     *
     * @param deploymentKey The Deployment Key used to initialize the SDK.
     * @throws TUException SDK initialization error.
     */
    private static void initializeSdk(Application application, String deploymentKey)
            throws TUException {

        // The receiver must be registered before TNAT_SDK is initialized so the completion
        // broadcast is not missed. The flag keeps repeated calls from registering it twice.
        registerInitReceiver(application);

        switch (projectType) {

            case NAT:
                // Service mode, or the default background setting, selects the in-service variant.
                // Only a prior useInForeground(true) without service mode selects the foreground
                // variant.
                if (serviceMode || runInBackground) {
                    TNAT_SDK.initializeRunningInService(deploymentKey, application);
                } else {
                    TNAT_SDK.initializeRunningInForeground(deploymentKey, application);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Register the project initialization broadcast.
     *
     * @param context context to use.
     */
    private static void registerInitReceiver(Context context) {
        if (!initReceiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            switch (projectType) {
                case NAT:
                    // Only NAT supplies a real action. Any other type registers an empty filter.
                    intentFilter = new IntentFilter(TNAT_SDK.getInitializationCompleteAction());
                    break;
                default:
                    break;
            }

            // LocalBroadcastManager only delivers broadcasts sent within this process.
            LocalBroadcastManager.getInstance(context).registerReceiver(initCompleteReceiver, intentFilter);
            initReceiverRegistered = true;
        }
    }

    /**
     * Unregister the project initialization broadcast.
     */
    private static void unregisterInitReceiver(Context context) {
        try {
            if (initReceiverRegistered) {
                // The flag is cleared only after a successful unregister, and any exception leaves
                // it unchanged.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(initCompleteReceiver);
                initReceiverRegistered = false;
            }
        } catch (Exception e) {
            //receiver wasn't registered
        }
    }

    /**
     * Keys for the Deployment Key initialization broadcast.
     */
    private static final String INITIALIZATION_COMPLETE_ACTION = "tutelaSdkDeploymentKeyBroadcast";
    private static final String INITIALIZATION_COMPLETE_EXTRA = "tutelaSdkDeploymentKeyStatusExtra";

    /**
     * Broadcast the result of a Deployment Key check.
     *
     * @param successful Whether we got successful result.
     */
    private static void broadcastDeploymentKeyResult(boolean successful) {

        // With no application reference, results are silently not broadcast.
        if (application == null) {
            return;
        }

        if (!successful) {
            Log.e(TAG, "Deployment key check failed");
        }

        // Listeners filter on this action and read the boolean result from
        // INITIALIZATION_COMPLETE_EXTRA.
        Intent deploymentKeyBroadcast = new Intent(INITIALIZATION_COMPLETE_ACTION);
        deploymentKeyBroadcast.putExtra(INITIALIZATION_COMPLETE_EXTRA, successful);
        LocalBroadcastManager.getInstance(application).sendBroadcast(deploymentKeyBroadcast);
    }

    /**
     * Register our Deployment Key broadcasts.
     *
     * @param cont context to register this broadcast with.
     */
    private static void registerDeploymentKeyReceiver(Context cont) {
        if (!deploymentKeyReceiverRegistered) {
            IntentFilter initBroadcast = new IntentFilter(TUBroadcastConstants.getDeploymentKeyCallbackReceived());
            LocalBroadcastManager.getInstance(cont).registerReceiver(deploymentKeyReceiver, initBroadcast);
            deploymentKeyReceiverRegistered = true;
        }
    }

    /**
     * Unregister our Deployment Key broadcasts.
     *
     * @param cont context to unregister this broadcast with.
     */
    private static void unregisterDeploymentKeyReceiver(Context cont) {
        try {
            if (deploymentKeyReceiverRegistered) {
                LocalBroadcastManager.getInstance(cont).unregisterReceiver(deploymentKeyReceiver);
                deploymentKeyReceiverRegistered = false;
            }
        } catch (Exception e) {
            //receiver wasn't registered
        }
    }

    /**
     * Retrieve the number of times retry with the Tutela Backend.
     *
     * @return the number of times retry with the Tutela Backend.
     */
    private static int getRetryAttempts(Context cont) {
        String attempts = TUConfiguration.getValueFromPreferenceKey(cont,
                "GetDKFromKeyRetryAttempts");
        int numAttempts = 0;

        // A missing counter is stored as "0" so later reads and increments have a value to parse.
        if (attempts == null) {
            TUConfiguration.setValueFromPreferenceKey(cont, "GetDKFromKeyRetryAttempts", "0");
        } else {
            numAttempts = Integer.parseInt(attempts);
        }

        return numAttempts;
    }

    /**
     * Increments the number of times we call back to the Tutela Backend.
     */
    private static void incrementRetryAttempts(Context cont) {
        String attempts = TUConfiguration.getValueFromPreferenceKey(cont,
                "GetDKFromKeyRetryAttempts");
        int numAttempts = 0;

        if (attempts != null) {
            // A missing counter counts as 0, so the first increment stores "1".
            numAttempts = Integer.parseInt(attempts);
        }
        numAttempts = numAttempts + 1;

        TUConfiguration.setValueFromPreferenceKey(cont, "GetDKFromKeyRetryAttempts",
                String.valueOf(numAttempts));
    }

    /**
     * Reset the number of times we call back to the Tutela Backend.
     */
    private static void resetRetryAttempts(Context cont) {
        TUConfiguration.setValueFromPreferenceKey(cont, "GetDKFromKeyRetryAttempts", "0");
    }

}
