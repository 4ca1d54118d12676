/*
 * Records one application's identity, byte counters and timing for TUApplicationDataUsage.
 * Construction stores the first counter readings both as the current values and as a fixed
 * baseline, with deltas at zero. Each later update recomputes the delta against that baseline and
 * raises any negative result to 0. The uptime fields are refreshed from process data and from the
 * wall clock.
 */
package com.pritavex.utilities.applicationdata;

import android.os.SystemClock;

import com.jaredrummler.android.processes.models.AndroidAppProcess;

public class TUApplicationObject {
	
    /**
     * Fields have package access, so classes in this package can read them directly.
     */
    String Name = "";
    String PackageName = "";
    int uid = -1;
    /**
     * The latest readings, which updates overwrite.
     */
    long ulBytes = -1, dlBytes = -1;
    long ulBytesDelta = -1, dlBytesDelta = -1;
    /**
     * The baseline is set only in the constructors and never changes afterwards.
     */
    long ulBytesStart = -1, dlBytesStart = -1;
    /**
     * Stays at -1 until the first foreground call to updateApplicationUptimeDelta.
     */
    long deltaAppUptime = -1;
    long TotalAppUptime = -1;
    long firstInstallTime = -1;
    long lastUpdateTime = -1;

    /**
     * Wall-clock milliseconds marking when tracking of this application began.
     */
    long packageUptime = -1;
    
    /**
     * Process start in milliseconds since boot, or -1 if the process was not running when first
     * seen.
     */
    long packageStartTime = -1;
    
    /**
     * This shorter constructor leaves install time, update time, start time and total uptime at
     * -1.
     */
    TUApplicationObject(String name, String packagename, int newUID,
            long ULbytes, long DLbytes) {
        Name = name;
        PackageName = packagename;
        uid = newUID;
        ulBytes = ULbytes;
        dlBytes = DLbytes;
        ulBytesStart = ULbytes;
        dlBytesStart = DLbytes;
        ulBytesDelta = 0;
        dlBytesDelta = 0;
        packageUptime = System.currentTimeMillis();
    }
    
        TUApplicationObject(String name, String packagename, int newUID,
                long ULbytes, long DLbytes, long TotalAppUptime, long startTime,long installTime, long lastUpdated) {
            Name = name;
            PackageName = packagename;
            uid = newUID;
            ulBytes = ULbytes;
            dlBytes = DLbytes;
            ulBytesDelta = 0;
            dlBytesDelta = 0;
            ulBytesStart = ULbytes;
            dlBytesStart = DLbytes;
            packageUptime = System.currentTimeMillis();		// set the uptime in ms. This is the reference for when tracking has "started" for this application.
            
            firstInstallTime = installTime;
            lastUpdateTime = lastUpdated;
            packageStartTime = startTime;
            this.TotalAppUptime = TotalAppUptime;
        }
        

    public String getName() {
        return Name;
    }
    
    public String getPackageName() {
        return PackageName;
    }
    
    public int getUID() {
        return uid;
    }
    
    /**
     * Returns the latest reading, which equals the first one only until updateUploadBytes runs.
     */
    public long getInitialUploadBytes() {
        return ulBytes;
    }
    
    public long getInitialDownloadBytes() {
        return dlBytes;
    }

    public long getUploadBytesDelta() {
        return ulBytesDelta;
    }
    
    public long getDownloadBytesDelta() {
        return dlBytesDelta;
    }
    
    protected void updateUploadBytes(long upload) {
        // For example, a baseline of 1000 and a reading of 1500 give 500, and a later reading of
        // 200 gives -800, which is raised to 0.
        ulBytesDelta = upload - ulBytesStart;
        if (ulBytesDelta < 0) {
            ulBytesDelta = 0;
        }
        ulBytes = upload;
    }
    
    protected void updateDownloadBytes(long download) {
        // Follows the same rule as the upload counter, measured against the download baseline.
        dlBytesDelta = download - dlBytesStart;
        if (dlBytesDelta < 0) {
            dlBytesDelta = 0;
        }
        dlBytes = download;
        
    }
    
    protected void updateLastUpdateTime(long updateTime) {
        lastUpdateTime = updateTime;
    }
    
    protected void updateTotalAppUptime(AndroidAppProcess pack) {
    	try{
        if (pack != null) {
            // Background processes leave the total uptime unchanged.
            if ( pack.foreground == true ){
                // Uses the same tick-to-millisecond conversion as TUApplicationDataUsage.
                long startTime = (pack.stat().starttime() / TUApplicationDataUsage.DEFAULT_CLOCK_TICK)
                        * 1000;// Start time in ms
                long timeSinceBoot = SystemClock.elapsedRealtime();
                if (startTime > packageStartTime && packageStartTime != -1) {
                    TotalAppUptime += timeSinceBoot - startTime;
                }
                TotalAppUptime = timeSinceBoot - startTime;
            }
        }
    	}catch(Exception e){
    		
    	}
}

    /**
     *  Sets the uptime since tracking started for this application, if it is in the foreground.
     *
     * @param currentTime   :  The current system time where this was called, should be the same as what it used in the ADU class.
     * @param foreground
     */
    protected void updateApplicationUptimeDelta(long currentTime, boolean foreground)
    {
        if (foreground)
        {
            // For example, if tracking began at T and this runs at T+60000, the delta is 60000;
            // while the application is in the background, the last value is kept.
            deltaAppUptime = (currentTime - packageUptime);
        }

    }
    
    public long getTotalTxBytes() {
        return ulBytes;
    }
    
    
    public long getTotalRxBytes() {
        return dlBytes;
    }
    
    public long getDeltaAppUptime() {
        return deltaAppUptime;
    }
    
    public long getTotalAppUptime() {
    	
    	return TotalAppUptime;
    }
    
    public long getFirstInstallTime() {
    	return firstInstallTime;
    }
    
    public long getLastUpdateTime() {
    	return lastUpdateTime;
    }
}
