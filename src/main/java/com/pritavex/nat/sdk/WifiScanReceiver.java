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

/**
 * Receives Wi-Fi scan results and hands them, strongest first and with the last known location,
 * to the database insertion task. Ported from TNAT_LISTENER_Wifi.
 */
class WifiScanReceiver extends BroadcastReceiver
{
	static String TAG = "WifiScanReceiver";
	final static int timeThreshold = 10000;
	final static long timeBetweenScansInSameLocation = 600000L;

	private List<ScanResult> results;
	private long lastScan;
	private long timeOfLastScan = -1;
	double lastLat = TUException.getDefaultErrorCode(), lastLong = TUException.getDefaultErrorCode();

	protected WifiScanReceiver(final long initialScanTime) {
		lastScan = initialScanTime;
	}

	public void onReceive(Context c, Intent intent)
	{
		final long newTime = System.currentTimeMillis();
		// Broadcasts less than 10 s after the last accepted one are dropped.
		if (newTime - lastScan < timeThreshold)
			return;
		lastScan = newTime;

		double currentLat = LocationTracker.getLastKnownLatitude();
		double currentLong = LocationTracker.getLastKnownLongitude();
		// Without a location fix nothing is stored.
		if (currentLat == TUException.getDefaultErrorCode() || currentLong == TUException.getDefaultErrorCode())
			return;

		// At unchanged coordinates, a scan is stored only 10 min after the last stored scan.
		if (currentLat == lastLat && currentLong == lastLong) {
			if (timeOfLastScan == -1 || newTime - timeOfLastScan < timeBetweenScansInSameLocation)
				return;
		}
		lastLat = currentLat;
		lastLong = currentLong;
		timeOfLastScan = lastScan;

		ErrorLimitLogger.logInfo(TAG, "New Scan Results in");
		final WifiManager wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		try
		{
			if (!TUUtilityFunctions.advancedCheckforPermission(SdkState.getContext(), Manifest.permission.ACCESS_WIFI_STATE))
				return;
			results = wifiManager.getScanResults();
			if (results.size() == 0)
				return;
		}
		catch (Exception e)
		{
			ErrorLimitLogger.logErrorWithThrowable(TAG, "Error Retrieving Scan Results", e);
		}

		if (results != null)
		{
			updateWifi(sortScanResults(results));
		}
	}

	/**
	 * Sorts in place by level, strongest first; equal levels keep their order.
	 */
	private List<ScanResult> sortScanResults(List<ScanResult> scanResults)
	{
		boolean swappedOnPrevRun = true;
		while (swappedOnPrevRun)
		{
			swappedOnPrevRun = false;
			for (int i = 0; i < scanResults.size() - 1; i++)
			{
				if (scanResults.get(i).level < scanResults.get(i + 1).level)
				{
					swappedOnPrevRun = true;
					ScanResult temp = scanResults.get(i);
					scanResults.set(i, scanResults.get(i + 1));
					scanResults.set(i + 1, temp);
				}
			}
		}
		return scanResults;
	}

	/**
	 * Hands the results to the insertion task, which stores them asynchronously.
	 */
	private void updateWifi(List<ScanResult> scanResults)
	{
		if (DatabaseUtils.checkFileSizeLimits(SdkState.getContext(), DatabaseTables.databaseName, SdkState.getDbUtilities()))
			return;

		final Bundle extras = new Bundle();
		extras.putParcelableArrayList("ScanResults", new ArrayList<ScanResult>(scanResults));
		extras.putLong("TimeStamp", TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis()));
		extras.putString("Function", "ScanResultReceiver");
		extras.putString("Location", LocationTracker.toLocationString());

		TUUtilityFunctions.executeConcurrentAsync(new DatabaseInsertTask("Wifi results in"), new Bundle[]{extras});
	}
}
