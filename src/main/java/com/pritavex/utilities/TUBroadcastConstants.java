/*
 * Holds the fixed strings used as broadcast action names and as the keys of their extras, each
 * prefixed with "TU: " and exposed only through static getters so callers cannot reassign them.
 * They are grouped by subject: deployment key validation, location, battery, database size limit,
 * database export, connectivity and public IP address. A sender and a receiver must fetch the same
 * getter for a broadcast to match, because the strings are compared exactly, letter case included.
 */
package com.pritavex.utilities;

public class TUBroadcastConstants {

	//Post Deployment Key Constants
	
	private static final String populatorRequestIdExtra = "TU: POPULATOR_REQUEST_ID";
	/**
	 * Returns a key for an extra value rather than an action, and is used alongside the deployment
	 * key actions below it.
	 */
	public static String getPopulatorRequestId(){ return populatorRequestIdExtra; }
	
    private static final String dkValidationSuccessfulAction = "TU: DK_VALIDATION_SUCCESSFUL";
    /**
     * The validation "successful" and "complete" actions are separate strings, so a receiver
     * registered for one is not triggered by the other.
     */
    public static String getDkValidationSuccessful(){ return dkValidationSuccessfulAction; }
	
	private static final String dkValidationCompleteAction = "TU: DK_VALIDATION_COMPLETE";
	public static String getDkValidationComplete(){ return dkValidationCompleteAction; }
	
	private static final String deploymentKeyCallbackReceivedAction = "TU: DEPLOYMENT_KEY_CALLBACK_RECEIVED";
	public static String getDeploymentKeyCallbackReceived(){ return deploymentKeyCallbackReceivedAction; }	
	
	private static final String deploymentKeySuccessAction = "TU: DEPLOYMENT_KEY_SUCCESS";
	public static String getDeploymentKeySuccess(){ return deploymentKeySuccessAction; }

	//Location Constants
	
    private static final  String locationChangeAction = "TU: LOCATION_CHANGE";
    public static String getLocationChange(){ return locationChangeAction; }

    /**
     * Key under which a location change broadcast carries its value; it only means something
     * alongside the action above it.
     */
    private static final String locationChangeExtra1 = "TU: LOCATION_CHANGE_EXTRA1";
    public static String getLocationChangeExtra1(){ return locationChangeExtra1; }
    
    private static final String locationServiceConnectedAction = "TU: LOCATION_SERVICE_CONNECTED";
    public static String getLocationServiceConnected(){ return locationServiceConnectedAction; }
    
	//Battery Constants
    
    private static final String batteryChangeAction = "TU: BATTERY_CHANGE";    
    public static String getBatteryChange(){ return batteryChangeAction; }
    
    private static final String batteryLevelExtra = "TU: BATTERY_LEVEL";
    public static String getBatteryLevel(){ return batteryLevelExtra; }

	//Database file size limit exceeded post command
    
    private static final String databaseLimitReachedAction = "TU: Database_Limit_Reached";
    /**
     * The getter name differs from the field it returns, and the string uses mixed case unlike the
     * others, so receivers must match this exact text.
     */
    public static String getMaximumDBFileSizeLimitExceeded_Action(){ return databaseLimitReachedAction; }

    private static final String maximumDbSizeExtra = "TU: SOFTorHARD";
    public static String getMaximumDBFileSizeLimitExceeded_Extra(){ return maximumDbSizeExtra; }
	
    //Database Export Constants
    
    private static final String exportSuccessExtra = "TU: EXPORT_SUCCESS";
    /**
     * The export extras are keys read from broadcasts sent under the export complete action
     * returned below.
     */
    public static String getExportCompleteSuccess_Extra(){ return exportSuccessExtra; }
    
    private static final String exportFromStartExtra = "TU: EXPORT_FROM_START";
    public static String getExportFromStart(){ return exportFromStartExtra; }    
    
    private static final String exportCompleteAction = "TU: EXPORT_COMPLETE";
    public static String getExportComplete_Action(){ return exportCompleteAction; }
    
    //Connectivity Constants
    
    private static final String connectivityChangeAction = "TU: CONNECTIVITY_CHANGE";    
    public static String getConnectivityChanged_Action(){ return connectivityChangeAction; }
    
    /**
     * The type and time extras both belong to broadcasts sent under the connectivity change
     * action.
     */
    private static final String connectivityTypeExtra = "TU: CONNECTIVITY_TYPE";
    public static String getConnectivityChangedType_Extra(){ return connectivityTypeExtra; }

    private static final String connectivityTimeExtra = "TU: CONNECTIVITY_TIME";
    public static String getConnectivityChangedTime_Extra(){ return connectivityTimeExtra; }

    //Public IP Address Constants

    private static final  String publicIpAddressAction = "TU: PUBLIC_IP_ADDRESS";
    public static String getPublicIpAddress(){ return publicIpAddressAction; }
    
    /**
     * Key for the value carried by the public IP address action.
     */
    private static final String publicIpAddressExtra = "TU: PUBLIC_IP_ADDRESS_EXTRA";
    public static String getPublicIpAddressExtra(){ return publicIpAddressExtra; }

}
