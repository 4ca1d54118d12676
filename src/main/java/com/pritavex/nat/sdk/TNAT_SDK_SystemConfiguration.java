package com.pritavex.nat.sdk;

import android.content.Context;

import com.pritavex.utilities.TUDBUtilityFunctions;
import com.pritavex.utilities.TUUtilityFunctions;
import com.pritavex.utilities.deviceinformation.TUDeviceInfo;
import com.pritavex.utilities.logger.TULog;
import com.pritavex.utilities.logger.TULogger;

/** 
 * This class contains the system variables that are related to the system specifically
 * and not changed by the developer, like hard and soft file size limits,
 * database versions, SDK versions and required permissions.
 * 
 *
 */
class TNAT_SDK_SystemConfiguration
{

    /** TAG used for logging*/
    private static final String TAG = "TNAT_SDK_SystemConfiguration";
    
    
    /**
     * Method used to set the soft file size limit.  When the soft limit is 
     * exceeded, the library will delete old data records in the library in the 
     * background and delete them based on the multiplier for file buffer value.
     * 
     * softFileSizeLimit - This value the limit for how large the database file can be.
     */
    protected static void setSoftFileSizeLimitation(long softFileSizeLimit) 
    {
    	// The preference key is the getter's name as a literal string. The getter reads the same
    	// literal, so both must change together, or the stored value is never read and the default
    	// comes back.
    	TNAT_INTERNAL_Preference.setNATLongPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_SystemConfiguration.getSoftFileSizeLimitation()", softFileSizeLimit);
    }
    /** Method used to get the soft file size limitation (limit indicating how large in value the database file can be)*/
    protected static long getSoftFileSizeLimitation() 
    {
        //default soft limit = static value set from configuration variable.
        return TNAT_INTERNAL_Preference.getNATLongPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_SystemConfiguration.getSoftFileSizeLimitation()",TNAT_SDK_StaticDefaultValues.softFileLimit);
    }
    
    /**
     * Method used to set the hard file size limit.  When the hard limit is 
     * exceeded, the library will stop recording data in the library and delete 
     * data records with the oldest collection dates.
     * 
     * hardFileSizeLimit - This value the limit for how large the database file can be.
     */
    protected static void setHardFileSizeLimitation(long hardFileSizeLimit) 
    {
        // Same key rule as the soft limit: setter and getter must use identical literals.
        TNAT_INTERNAL_Preference.setNATLongPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_SystemConfiguration.getHardFileSizeLimitation()", hardFileSizeLimit);
    }
    /** Method used to get the hard file size limitation (limit indicating how large in value the database file can be)*/
    protected static long getHardFileSizeLimitation() 
    {
        //default hard limit = static value set from configuration variable.
        return TNAT_INTERNAL_Preference.getNATLongPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_SystemConfiguration.getHardFileSizeLimitation()",TNAT_SDK_StaticDefaultValues.hardFileLimit);
    }
    /** Method used to return the SDK version (NOTE: this is NOT the same as the android operating system version)*/
    protected static String getSDKVersion()
    {    	    	
    	return SDK_Version;    	
    }
    /** Method used to return the database version*/
    protected static int getDatabaseVersion()
    {    
    	return database_version;
    }
    /** Method used to return all the required permissions that the SDK needs to use in order to function properly */
    protected static String[] getAllRequiredPermissions()
    {
    	// The array itself is returned, not a copy. A caller that writes into it changes the list
    	// for every later call.
    	return REQUIRED_PERMISSIONS;
    }
    
    /**
     * This is not a pure check. getDeviceID may store a new id, clear logs, update times and
     * archive the database file.
     */
    protected static boolean checkRefreshDeviceID(Context cont, long current_time)
    {
    	// This must be read before getDeviceID runs, because that call may overwrite the stored
    	// id. Reading it afterwards would always compare equal. On first run it is null, so the
    	// result is true.
    	String lastDeviceID = TNAT_INTERNAL_Preference.getLastDeviceID(cont);
    	String deviceID = TNAT_SDK_SystemConfiguration.getDeviceID(cont, current_time);
    	if(!deviceID.equals(lastDeviceID))
    	{
    		return true;
    	}
    	return false;
    }
    
    /** Method used to return the Device ID.  The stored device ID is kept while the data file
     * size limit is reached; otherwise the current device ID is stored in the preferences and,
     * if it has changed, the existing data file is archived.
     * 
     * @return Device ID*/
    protected static String getDeviceID(Context cont, long current_time)
    {    	
    	// While the TNData file is at its size limit, the stored id is returned unchanged. Nothing
    	// is written or archived, even if the device id has changed.
    	String lastDeviceID = TNAT_INTERNAL_Preference.getLastDeviceID(cont);
    
    	//check to see if we are at the file size limit for the TNData file, 
    	if(null != lastDeviceID && TUDBUtilityFunctions.checkIsFileSizeLimitReached(TNAT_INTERNAL_Globals.getContext(), "TNData", TNAT_INTERNAL_Globals.getDBUtilities()))
    	{

    		//if whenever the file size is > than the hard file size limit then we return
    		return lastDeviceID;
    	}
    	else
    	{
        	String currentDeviceID = TUDeviceInfo.getDeviceId(cont);
        	
	    	// First run: store the id and return it, with no log clearing or archiving.
	    	if(null == lastDeviceID)//if preference value is null then store the current device id
	    	{
	    		TNAT_INTERNAL_Preference.setLastDeviceID(cont, currentDeviceID);
	    	}
	    	//check if last device id is same as current device ID
	    	else if(!lastDeviceID.equals(currentDeviceID))
	    	{
	    		// The new id is saved before any cleanup. A later call sees the ids as equal and
	    		// will not repeat this branch, even if archiving below fails.
	    		TNAT_INTERNAL_Preference.setLastDeviceID(cont, currentDeviceID);
	    		
	    			//delete log file
	    	    	TULogger logger = TULog.getLogger("TNATLogs");
	    	    	// Logs are cleared on every id change, before the database checks.
	    	    	logger.clearLogs(true);
	                // Only a result of exactly 1 counts as empty. An empty database returns the
	                // new id with no archive.
	                if(TUDBUtilityFunctions.isDbEmpty(TNAT_INTERNAL_Globals.getDbInstance()) == 1) 
	                {
	                	//if database is empty then don't bother checking key, just proceed
	                	return currentDeviceID;
	                }
	                //check the key, if good, update the times and archive the current file
	                else if(!TNAT_SDK_Helper.checkDeviceIDisProper())
	                {
		                //delete log file
	                   TNAT_SDK_Helper.clearLogs();
	                }
	                else
	                {
	                	// These updates run before the archive call, so they act on the file
	                	// before it is archived.
	                	TNAT_DB_UtilityFunctions.UpdateDeviceUploadTime(current_time);
	                	TNAT_DB_UtilityFunctions.UpdateConnectionsECTS(current_time);
	                	
		        		// If archiving fails, only an error is logged and the logs are kept. They
		        		// are cleared only on success.
		        		if(!TUUtilityFunctions.archiveExistingDBFile(cont, "TNData"))
		        		{
		        			TNAT_SDK_Logger.e(TAG, "Could not archive existing DB file", "");
		        		}
		        		else
		        		{
	                    	//delete log file
	                   	   	TNAT_SDK_Helper.clearLogs();
		        		}
                	                	
	                }
	    	}	    	
	    	// This is returned even when archiving failed or the id check failed.
	    	return currentDeviceID;
    	}
    }
    
    /**NATSDK version number*/
    private static final String SDK_Version = "4.2.52";
    /** NAT DB version*/
    private static final int database_version = 8;
    /** required permissions for library */
    private static String[] REQUIRED_PERMISSIONS = new String[] 
    {
    	"android.permission.ACCESS_NETWORK_STATE",
    	"android.permission.ACCESS_WIFI_STATE",
    	"android.permission.INTERNET"
    };

}
