package com.pritavex.sdk.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.pritavex.sdk.framework.extended.TutelaSDKConfig;
import com.pritavex.utilities.TUException;

/**
 * Customer facing API
 */
@SuppressWarnings("unused")
public interface TutelaSDK {
    /**
     * Broadcast action and extra key. Receivers match on these exact strings, so renaming either
     * breaks every receiver already listening for them.
     */
    String INITIALIZATION_COMPLETE_ACTION = "tutelaSdkDeploymentKeyBroadcast";
    /**
     * Receivers read the status value from the initialization broadcast under this key, so it must
     * stay paired with the action above.
     */
    String INITIALIZATION_COMPLETE_EXTRA = "tutelaSdkDeploymentKeyStatusExtra";

    /**
     * Initializes the Tutela SDK
     *
     * @param apiKey        API key to use with Tutela
     * @param deploymentKey Deployment key used with the DSDK
     * @param application   Application for which the SDK may run
     * @throws TUException Thrown during errors with the SDK
     */
    @Deprecated
    void initializeWithApiKey(String apiKey, String deploymentKey, Application application) throws TUException;

    /**
     * Initializes the Tutela SDK
     *
     * @param apiKey      API key to use with Tutela
     * @param application Application for which the SDK may run
     * @throws TUException Thrown during errors with the SDK
     */
    void initializeWithApiKey(String apiKey, Application application) throws TUException;

    /**
     * Initializes the DSDK
     *
     * @param deploymentKey Deployment key used with the DSDK
     * @param application   Application for which to run the DSDK
     * @throws TUException Thrown during errors with the DSDK
     */
    void initializeWithDeploymentKey(String deploymentKey, Application application) throws TUException;

    /**
     * Configures the DSDK
     *
     * @param dsdkConfig TutelaSDKConfig with the desired configuration settings
     * @throws TUException Thrown during errors with the DSDK
     */
    void setConfig(TutelaSDKConfig dsdkConfig) throws TUException;

    /**
     * Determines whether or not to use the DSDK in the foreground.
     *
     * @param desired true if the DSDK is to be used in the foreground; false if not.
     */
    @Deprecated
    void useInForeground(boolean desired);

    /**
     * Stops the DSDK by shutting down all DSDK services.
     *
     * @param applicationContext Application context from the client application
     */
    void stopTutelaService(Context applicationContext);

    /**
     * @return boolean indicating whether or not the services associated with this SDK are active.
     */
    boolean isTutelaServiceActive(Context applicationContext);

    /**
     * @param activityToAlert activity used to let the user know they should enable permissions for location services.
     * @return a boolean to let the user know if the location is enabled.
     */
    boolean checkLocationPermissions(Activity activityToAlert);

    /**
     * Sets a unique cross-app identifier.
     *
     * @param uniqueAppId        a unique cross-app identifier used for the "internal" Tutela unique identifier
     * @param applicationContext Application context from the client application
     */
     void setAaid(String uniqueAppId, Context applicationContext);
}
