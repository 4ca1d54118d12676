package com.pritavex.nat.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.pritavex.utilities.TUException;

import java.util.HashMap;
import java.util.Map;

public class TNAT_SDK_BackgroundCheck implements Application.ActivityLifecycleCallbacks {
	/**
	 * True once every tracked activity has stopped. It is cleared only through setInBackground.
	 */
	static boolean inBackground = false;
	/**
	 * Set by onConfigurationChanged and cleared by the next onActivityStarted. While it is set,
	 * starts and stops are not recorded.
	 */
	private static boolean configurationChanged = false;
	
	protected static boolean isConfigurationChanged() {
		return configurationChanged;
	}


	private static void setConfigurationChanged(Boolean ignore) {
		TNAT_SDK_BackgroundCheck.configurationChanged = ignore;
	}
	
	/**
	 * One shared instance, so unregister removes exactly the object that register added.
	 */
	static BackgroundCheck backgroundCheck = new BackgroundCheck();
	private static boolean wasRunning = false;
	
	/**
	 * Registers the TNAT_SDK_BackgroundCheck (BackgroundCheck and
	 * ActivityLifecycleCallbacks) with your Application. Be sure to unregister when
	 * NAT is no longer needed.
	 * 
	 * @param tuApplication
	 *            Typically "this" within your Application.
	 *            
	 * @throws TUException
	 * 			  The application is null or the device is not supported.
	 */
    protected static void register(Application tuApplication, TNAT_SDK_BackgroundCheck mActivityBackgroundCheck) throws TUException {
        // A null application always throws. A second register while registered returns early, so
        // callbacks are never added twice.
        if (tuApplication == null) {
            throw new TUException("This device is currently not registered. " +
                    "Please register the SDK using the API call provided to continue.");
        } else if (SdkState.isRegistered()) {
            return;
        }
        
        // registerActivityLifecycleCallbacks exists only from ICE_CREAM_SANDWICH (API 14), so
        // older devices are refused before anything is registered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            throw new TUException("This device is currently not supported.");
        }
        SdkState.setApplication(tuApplication);
        tuApplication.registerComponentCallbacks(backgroundCheck);
        tuApplication.registerActivityLifecycleCallbacks(mActivityBackgroundCheck);
        // The registered flag is set only after both callbacks are attached.
        SdkState.setRegistered(true);
    }
	
	 /**
     * Unregisters the callbacks added for checking if the application is in the foreground or background. 
     * 
     * @param tuApplication
     *            Typically "this" within your Application.
     *            
     * @throws TUException
     * 			  The application is null or the device is not supported.
     */
    protected static void unregister(Application tuApplication, TNAT_SDK_BackgroundCheck mActivityBackgroundCheck) throws TUException {
        //Only needs to be unregistered if it had been registered
        if (tuApplication == null) {
            // Unregistering without an application throws. When not registered, it returns without
            // touching callbacks.
            throw new TUException(
                    "This device is currently not registered. "
                            + "Please register the SDK using the API call provided to continue.");
        } else if (!SdkState
                .isRegistered()) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            throw new TUException("This device is currently not supported.");
        }

        tuApplication.unregisterComponentCallbacks(backgroundCheck);
        // mActivityBackgroundCheck must be the same instance passed to register, or its lifecycle
        // callbacks stay attached.
        tuApplication.unregisterActivityLifecycleCallbacks(mActivityBackgroundCheck);
        SdkState.
                setRegistered(false);
    }


	/**
	 * Sets the static variable {@link #inBackground inBackground} to be used by
	 *  {@link #isInBackground() isInBackground} 
	 * @param backFlag Boolean indicating if the activities have all stopped
	 */
	protected static void setInBackground(boolean backFlag){
		inBackground = backFlag;
	}
	
	/**
	 * This method provides the capability to check if the application is
	 * entering the background.
	 * 
	 * @return true if all activities are stopped and the application is entering
	 *         the background; false otherwise.
	 */
	protected static boolean isInBackground(){
		return inBackground;
	}
	
    protected static class BackgroundCheck implements ComponentCallbacks2 {
        @Override
        public void onLowMemory() { }

            @Override
            public void onConfigurationChanged(Configuration arg0) {
            	// Marks that the next activity start should be skipped, since no real foreground
            	// change is meant.
            	TNAT_SDK_BackgroundCheck.setConfigurationChanged(true);
            	Log.i("ConfigurationChanged", "The configurationChanged has changed");
            }

            @Override
            public void onTrimMemory(int level) { }
        }
    
    static HashMap<String, Integer> activityStates = new HashMap<>();
    
    /**
     * activityStates is static, so constructing a new instance discards states recorded through
     * any earlier one.
     */
    public TNAT_SDK_BackgroundCheck(){
    	resetActivityStates();
    }
    
    private void resetActivityStates(){
    	activityStates = new HashMap<>();
    }
    
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { 
    }
    
    @Override
    public void onActivityDestroyed(Activity activity) {
    }
    
    @Override
    public void onActivityResumed(Activity activity) {
    }
    
    @Override
    public void onActivityPaused(Activity activity) {
    }
    
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState) {
    }
    
    @Override
    public void onActivityStarted(Activity activity) {
    	// The first start after a configuration change only clears the flag and is not recorded.
    	if (!isConfigurationChanged()) {
    		// 1 means started, 0 means stopped. The key is the class name, so two live instances
    		// of one activity class share a single entry.
    		activityStates.put(activity.getLocalClassName(), 1);
    		applicationStatus();
    	} else {
    		setConfigurationChanged(false);
    	}
    }
    
    @Override
    public void onActivityStopped(Activity activity) {
    	// This does not clear the flag. Only a start does.
    	if (!isConfigurationChanged()) {
	        activityStates.put(activity.getLocalClassName(), 0);
	        applicationStatus();
    	}    
    }

    /**
     * An empty map counts as all stopped, so before any activity has started the app is treated as
     * backgrounded.
     */
    protected static boolean allActivitiesStopped(){
    	for (Map.Entry<String, Integer> s: activityStates.entrySet()) {
    	    if (activityStates.get(s.getKey()).intValue() == 1) {
    	    	return false;
    	    }
    	}
    	return true;
    }
        
    /**
     * When every activity has stopped, this marks the app as backgrounded and stops collection
     * unless service integration is running. When an activity is started and collection was
     * stopped this way, it resumes it once.
     */
    public static void applicationStatus(){
		try {
			if (allActivitiesStopped())  {
				ErrorLimitLogger.logInfo("TNAT_SDK_BackgroundCheck", "Application has entered background");
				setInBackground(true);
				// This must be read before stopNat, which would otherwise make isRunning report
				// false and no resume would follow.
				wasRunning = (TNAT_SDK.isRunning() || AutomatedCollection.pendingInitialization);
				if(!(SdkState.isServiceIntegrationRunning())){
					AutomatedCollection.stopNat(true);
				}
			} else if (wasRunning) {
				// Cleared before resuming, so later starts while in the foreground do not resume
				// again.
				wasRunning = false;
				AutomatedCollection.resumeOnForeground(SdkState.getContext(),
						SdkState.getDeploymentToken());
			}
		} catch (TUException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Sets the SDK's initialized state directly.
     */
    public static void setVar(boolean truefalse){
		setSdkFlag(truefalse);
	}

	private static void setSdkFlag(boolean truefalse) {
		SdkState.setInitialized(truefalse);
	}

}
