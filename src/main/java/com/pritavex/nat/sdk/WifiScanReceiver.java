package com.pritavex.nat.sdk;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.pritavex.utilities.TUDBUtilityFunctions;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUUtilityFunctions;

import java.util.ArrayList;
import java.util.List;

//Receiver to listen to incoming Wifi networks
class TNAT_LISTENER_Wifi extends BroadcastReceiver
{
	 static String TAG = "TNAT_LISTENER_Wifi";
	 final static int timeThreshold = 10000;
	 final static long timeBetweenScansInSameLocation = 600000L;
	
	 private List<ScanResult> results;
	 private long Lastscan;
	 private long timeofLastScan = -1;
	 List<ScanResult> sortedResults;
	 double lastLat = TUException.getDefaultErrorCode(),lastLong = TUException.getDefaultErrorCode(),currentLat = TUException.getDefaultErrorCode(),currentLong = TUException.getDefaultErrorCode();
	
	//Constructor
	protected TNAT_LISTENER_Wifi(final long InitialScanTime) {
		Lastscan = InitialScanTime;
	}
	
	//When new networks are found this is called
	public void onReceive(Context c, Intent intent) 
	{
		final long newTime = System.currentTimeMillis();
		// Broadcasts less than 10000 ms (10 s) after the last accepted one are dropped, and only
		// accepted ones move Lastscan forward.
		final long timeDiff = newTime - Lastscan;
		
		//Do not analyze unless certain amount of time has passed
		if(timeDiff < timeThreshold)
			return;
		
		//Update lastScanTime
		Lastscan = newTime;
		
		currentLat = TNAT_LISTENER_Location.getLastKnownLatitude();
		currentLong = TNAT_LISTENER_Location.getLastKnownLongitude();

		// Without a location fix nothing is stored, but Lastscan has already moved, so the next
		// try must also wait 10 s.
		if(currentLat == TUException.getDefaultErrorCode() || currentLong == TUException.getDefaultErrorCode())
			return;

		// At unchanged coordinates, a scan is stored only after 600000 ms (10 min) since the last
		// stored scan.
		if(currentLat == lastLat && currentLong == lastLong){
			if(timeofLastScan == -1 || newTime - timeofLastScan < timeBetweenScansInSameLocation)
				return;
		}

		// Position and time are recorded before the permission and result checks, so an empty or
		// refused scan still starts the 10-minute window.
		lastLat = currentLat;
		lastLong = currentLong;

		timeofLastScan = Lastscan;

		//Get Scan Results
		TNAT_SDK_Logger.i(TAG, "New Scan Results in");
		final WifiManager wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);

		try 
		{		
			if(!TUUtilityFunctions.advancedCheckforPermission(TNAT_INTERNAL_Globals.getContext(), Manifest.permission.ACCESS_WIFI_STATE))
				return;
			
			results = wifiManager.getScanResults();
			
			if(results.size() == 0)
				return;

		} 
		catch (Exception e) 
		{
			final String error = "Error Retrieving Scan Results";
			TNAT_SDK_Logger.e(TAG,error, e);
		}
		
		if(results != null)
		{
			//Sort Results -> iterate through results and update SQLite
			sortedResults = sortScanResults(results);	
			updateWifi(sortedResults);
		}
	}
	
	//Sorts scan results from highest RSSI to lowest RSSI
	private List<ScanResult> sortScanResults(List<ScanResult> sortedScanResults)
	{
		// Sorts in place by level, strongest first, and returns the same list. Equal levels are
		// never swapped, so their order is kept. Empty or one-item lists pass unchanged.
		boolean swappedOnPrevRun = true;
		
		while(swappedOnPrevRun)
		{
			swappedOnPrevRun = false;
			for(int i =0; i < sortedScanResults.size()-1; i++)
			{
				if(sortedScanResults.get(i).level < sortedScanResults.get(i+1).level)
				{
					swappedOnPrevRun = true;
					
					//Swap
					ScanResult temp = sortedScanResults.get(i);
					sortedScanResults.set(i, sortedScanResults.get(i+1)); 
					sortedScanResults.set(i+1, temp);
				}
			}
		}
		
	   return sortedScanResults;	
	}
	
	//Wifi updates are handed to the DB insertion task
	private void updateWifi(List<ScanResult> scanResults)
	{
		//Check to see if max file size has been hit
		if(TUDBUtilityFunctions.checkIsFileSizeLimitReached(TNAT_INTERNAL_Globals.getContext(), "TNData", TNAT_INTERNAL_Globals.getDBUtilities()))
			return;
		
		final long unixTimeStamp = TUUtilityFunctions.getCurrentTimeSecondsRounded(System
					.currentTimeMillis());
		
		final Bundle extras = new Bundle();
		// Bundle only stores an ArrayList of parcelables, so the list passed in must be an
		// ArrayList.
		extras.putParcelableArrayList("ScanResults", (ArrayList<ScanResult>) scanResults);
		extras.putLong("TimeStamp", unixTimeStamp);
		extras.putString("Function","ScanResultReceiver");	
		final String locArray = TNAT_LISTENER_Location.getFormatedLastKnownLocationInfo();
		
		extras.putString("Location", locArray);
		
		final TNAT_DB_Insertions insertDBInfo = new TNAT_DB_Insertions("Wifi results in");

		// The write runs asynchronously, so this method returns before the rows are stored.
		TUUtilityFunctions.executeConcurrentAsync(insertDBInfo, new Bundle[]{extras});
	}

}
