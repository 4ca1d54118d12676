package com.pritavex.nat.sdk;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.pritavex.utilities.DatabaseUtils;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUUtilityFunctions;

import java.util.ArrayList;
import java.util.List;

//Receiver to listen to incoming Wifi networks
class WifiScanReceiver extends BroadcastReceiver
{
	 static String TAG = "WifiScanReceiver";
	 final static int timeThreshold = 10000;
	 final static long timeBetweenScansInSameLocation = 600000L;
	
	 private List<ScanResult> results;
	 private long Lastscan;
	 private long timeofLastScan = -1;
	 List<ScanResult> sortedResults;
	 double lastLat = TUException.getDefaultErrorCode(),lastLong = TUException.getDefaultErrorCode(),currentLat = TUException.getDefaultErrorCode(),currentLong = TUException.getDefaultErrorCode();
	
	//Constructor
	protected WifiScanReceiver(final long InitialScanTime) {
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
		
		currentLat = LocationTracker.getLastKnownLatitude();
		currentLong = LocationTracker.getLastKnownLongitude();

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
		ErrorLimitLogger.logInfo(TAG, "New Scan Results in");
		final WifiManager wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);

		try 
		{		
			if(!TUUtilityFunctions.advancedCheckforPermission(SdkState.getContext(), Manifest.permission.ACCESS_WIFI_STATE))
				return;
			
			results = wifiManager.getScanResults();
			
			if(results.size() == 0)
				return;

		} 
		catch (Exception e) 
		{
			final String error = "Error Retrieving Scan Results";
			ErrorLimitLogger.logErrorWithThrowable(TAG,error, e);
			return;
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
		if(DatabaseUtils.checkFileSizeLimits(SdkState.getContext(), "TNData", SdkState.getDbUtilities()))
			return;
		
		final long unixTimeStamp = TUUtilityFunctions.getCurrentTimeSecondsRounded(System
					.currentTimeMillis());
		
		final Bundle extras = new Bundle();
		// Bundle only stores an ArrayList of parcelables, so the results are copied into one.
		extras.putParcelableArrayList("ScanResults", new ArrayList<ScanResult>(scanResults));
		extras.putLong("TimeStamp", unixTimeStamp);
		extras.putString("Function","ScanResultReceiver");	
		final String locArray = LocationTracker.toLocationString();
		
		extras.putString("Location", locArray);
		
		final DatabaseInsertTask insertDBInfo = new DatabaseInsertTask("Wifi results in");

		// The write runs asynchronously, so this method returns before the rows are stored.
		TUUtilityFunctions.executeConcurrentAsync(insertDBInfo, new Bundle[]{extras});
	}

}
