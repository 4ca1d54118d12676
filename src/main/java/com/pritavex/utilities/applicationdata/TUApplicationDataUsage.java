/*
 * Gathers per-application network byte counts and process uptime into a static map keyed by
 * package name, then ranks the applications by the bytes they moved since they were first seen.
 * processInstalledApplications walks the installed packages and reads counters from TrafficStats
 * below API 24 or from /proc/uid_stat files otherwise. It then creates a TUApplicationObject for
 * each new package or updates the existing one. The map persists between calls, so each delta is
 * measured against the first reading until resetActivityTracking clears it.
 * getProcessedApplicationDataUsageList chains collection, sorting, filtering and truncation into a
 * single call.
 */
package com.pritavex.utilities.applicationdata;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.pritavex.utilities.TUUtilityFunctions;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map.Entry;

public class TUApplicationDataUsage {

    /**
     * Count used when a caller passes -1 as the number of applications.
     */
    public static final int numberOfApplicationsToTrack = 10;

    /**
     * Values put here are always TUApplicationObject instances; because entries outlive each scan,
     * later scans can compute deltas against the first reading.
     */
    private static HashMap<String, Object> ActivityMap = new HashMap<String, Object>();

    /**
     * Cleared and rebuilt on every scan, so it reflects only the processes running at that moment.
     */
    private static HashMap<String, AndroidAppProcess> RunningProcessMap = new HashMap<String, AndroidAppProcess>();

    /**
     * Divisor that turns a process start time in clock ticks into seconds, which assumes 100 ticks
     * per second.
     */
    public static final int DEFAULT_CLOCK_TICK = 100;

    static String TAG = "TUApplicationDataUsage";

    public static void resetActivityTracking() {
        // After clearing, the next scan creates fresh objects whose deltas start at zero, so the
        // sorted list is empty until a later scan sees new traffic.
        getActivityMap().clear();
    }

    protected synchronized static HashMap<String, Object> getActivityMap() {
        return TUApplicationDataUsage.ActivityMap;
    }

    private synchronized static HashMap<String, AndroidAppProcess> getRunningProcessMap() {
        return TUApplicationDataUsage.RunningProcessMap;
    }

    /**
     * Suffixes appended to the per-uid directory in getBytesForN; for example, uid 10057 reads
     * /proc/uid_stat/10057/tcp_snd.
     */
    private final static String TX_DATA = "/tcp_snd";

    private final static String RX_DATA = "/tcp_rcv";

    // This is the main function that gets the data. It starts the Array, and
    // sort it.
    public static List<Object> getProcessedApplicationDataUsageList(Context context, boolean includeSystemApps,
            ArrayList<String> systemAppsToInclude, int NumberOfApplications) {
        // Passing -1 as the count selects numberOfApplicationsToTrack.
        return getSortedLimitedList(getActivityInformation(context, includeSystemApps, systemAppsToInclude),
                NumberOfApplications);

    }

    public static HashMap<String, Object> getActivityInformation(Context context, boolean includeSystemApps,
            ArrayList<String> systemAppsToInclude) {

        // Updates the static map in place and returns that same map, not a copy, so later scans
        // change what the caller holds.
        processInstalledApplications(context, includeSystemApps, systemAppsToInclude);
        return getActivityMap();

    }

    public static List<Object> getSortedLimitedList(HashMap<String, Object> hash, int NumberofApplications) {
        // Sorting runs before truncation, so the count keeps the applications with the most
        // traffic.
        return getTopApplicationsByUsage(sortByValues(hash), NumberofApplications);

    }

    // Sorts the applications by total transferred bytes, largest first.
    private synchronized static List<Object> sortByValues(HashMap<String, Object> map) {
        // Start an empty List Object
        List<Object> sortedListMap = new ArrayList<Object>();
        try {
            // Sorting a copy of the entries leaves the shared map's own order and contents
            // unchanged.
            List<Entry<String, Object>> entries = new LinkedList<Entry<String, Object>>(map.entrySet());

            // Skip null entries
            List<Entry<String, Object>> temp = new LinkedList<Entry<String, Object>>();

            for (Entry<String, Object> entry : entries) {

                if (entry != null)
                    temp.add(entry);

            }

            entries = temp;
            // Sort the list
            Collections.sort(entries, new Comparator<Entry<String, Object>>() {
                @Override
                public int compare(Entry<String, Object> o1, Entry<String, Object> o2) {
                    // Each value is cast to TUApplicationObject, so a value of any other type
                    // throws inside the sort and is caught below.
                    TUApplicationObject temp = ((TUApplicationObject) o1.getValue());
                    Long networkTotal = temp.getDownloadBytesDelta() + temp.getUploadBytesDelta();
                    TUApplicationObject temp2 = ((TUApplicationObject) o2.getValue());

                    Long networkTotal2 = temp2.getDownloadBytesDelta() + temp2.getUploadBytesDelta();

                    // Comparing the second total to the first gives descending order; for totals
                    // A=500 and B=200, compare(A,B) is negative, so A comes first.
                    return networkTotal2.compareTo(networkTotal);
                }
            });

            // Add the sorted list into the other list
            for (Entry<String, Object> entry : entries) {
                // Filtering after the sort keeps the descending order; on the first scan every
                // delta is 0, so the result is empty.
                TUApplicationObject entries2 = (TUApplicationObject) entry.getValue();
                // Only keep applications that transferred data
                if ((entries2.getDownloadBytesDelta() != 0) || (entries2.getUploadBytesDelta() != 0))
                    sortedListMap.add(entries2);
            }
        } catch (Exception e) {

            // On an exception, whatever was added before it is returned, which can be an empty
            // list.
            Log.e(TAG, "Issue processing ADU: " + e.getMessage());

        }
        return sortedListMap;

    }

    // Limits the applications to (number)
    private static List<Object> getTopApplicationsByUsage(List<Object> list, int NumberofApplications) {

        if (NumberofApplications == -1) {
            // The -1 sentinel is replaced before the size is clamped.
            NumberofApplications = numberOfApplicationsToTrack;
        }

        int size = NumberofApplications;

        if (list.size() < NumberofApplications) {
            size = list.size();
        }

        // The count is clamped to the list size; for 4 entries and a request for 10, four are
        // returned. The result is a view backed by the list sortByValues just built.
        return list.subList(0, size);

    }

    /**
     *  This function will get (or update if it already exists) a record of an
     *  application in a hashmap. It takes all applications on the device and gets
     *  the data usage and uptime for each application.
     *
     * @param cont      : The context for where this is called from.
     * @param includeSystemApps    : Include system Applications or not
     * @param systemAppsToInclude  : What system Applications to include.
     */
    @SuppressWarnings("deprecation")
    protected synchronized static HashMap<String, Object> processInstalledApplications(Context cont,
                                                                                       boolean includeSystemApps,
                                                                                       ArrayList<String> systemAppsToInclude) {

        try {

            PackageManager pm = cont.getPackageManager();
            List<PackageInfo> packs = pm.getInstalledPackages(0);

            // Makes sure isSystemPackage always receives a list it can call contains on.
            if (systemAppsToInclude == null) // Just a failsafe to make sure
            // we have a real object to check
            // for.
            {

                systemAppsToInclude = new ArrayList<String>();

            }

            // Map the running processes by package name
            getRunningProcessMap().clear();

            List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
            for (AndroidAppProcess appie : processes) {
                // If two running processes report the same package name, the later one overwrites
                // the earlier one.
                getRunningProcessMap().put(appie.getPackageName(), appie);
            }

            for (PackageInfo packInf : packs) {
                ApplicationInfo appInf = packInf.applicationInfo;

                // With includeSystemApps false, non-system packages pass, and so do system
                // packages named in systemAppsToInclude.
                if (includeSystemApps || !isSystemPackage(appInf, systemAppsToInclude)) {
                    try {

                        String appName = appInf.loadLabel(pm).toString();
                        int uid = appInf.uid;
                        // The -1 defaults remain when the /proc file is missing or unreadable.
                        long ulBytes = -1;
                        long dlBytes = -1;

                        // On API 24+ the counters are read from /proc/uid_stat
                        if (Build.VERSION.SDK_INT < 24) {
                            ulBytes = TrafficStats.getUidTxBytes(uid);
                            dlBytes = TrafficStats.getUidRxBytes(uid);
                        } else {
                            ulBytes = getBytesForN(uid, TX_DATA);
                            dlBytes = getBytesForN(uid, RX_DATA);
                        }

                        String packageName = appInf.packageName;


                        // Packages without a name are skipped after their counters are read, so
                        // they never enter the map.
                        if (packageName == null){
                            continue;
                        }


                        Object tempApplicationObject = getActivityMap().get(packageName);
                        AndroidAppProcess tempRunningProcessObject = getRunningProcessMap().get(packageName);

                        boolean isforeground = false;
                        long startTime = -1;
                        long totalAppUptime = 0;
                        // A package with no running process keeps a start time of -1 and an uptime
                        // of 0.
                        if ( tempRunningProcessObject != null){
                            isforeground = tempRunningProcessObject.foreground;
                            // Start time is in clock ticks; convert to ms
                            startTime = (tempRunningProcessObject.stat().starttime() / DEFAULT_CLOCK_TICK)
                                    * 1000;
                            totalAppUptime = SystemClock.elapsedRealtime() - startTime;
                        }

                        if (tempApplicationObject == null) {

                            // A first sighting records the current counters as the baseline, so
                            // its deltas start at 0.
                            TUApplicationObject temp_ApplicationObject = new TUApplicationObject(appName,
                                    packageName, uid, ulBytes, dlBytes, totalAppUptime,startTime, getFirstInstallTime(packInf),
                                    getLastUpdateTime(packInf));
                            getActivityMap().put(packageName, temp_ApplicationObject);

                        } else {

                            TUApplicationObject newObject = (TUApplicationObject) tempApplicationObject;
                            // Later sightings recompute the deltas against the first reading, not
                            // the previous one.
                            newObject.updateUploadBytes(ulBytes);
                            newObject.updateDownloadBytes(dlBytes);
                            newObject.updateLastUpdateTime(getLastUpdateTime(packInf));
                            newObject.updateTotalAppUptime(tempRunningProcessObject);
                                // The wall clock is used here because the object's tracking start
                                // is also stored with System.currentTimeMillis.
                                newObject.updateApplicationUptimeDelta(System.currentTimeMillis(), isforeground);
                        }

                    } catch (IOException e) {
                        // stat() reads the process status and can throw IOException; catching it
                        // here skips only this application and the loop continues.
                        System.out.println("IOException: processInstalledApplications: " + e.getMessage());
                    }

                }
            }

        } catch (Exception e) {
            // Any other exception ends the scan, and the entries updated before it keep their new
            // values.
            System.out.println("Exception: processInstalledApplications: " + e.getMessage());
        }

        return getActivityMap();

    }



    // True for system applications that are not in the exception list.
    private static boolean isSystemPackage(ApplicationInfo appInfo, ArrayList<String> exceptionList) {

        // For example, a system package listed in exceptionList yields false and is therefore kept
        // by the filter above.
        return ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ? (!exceptionList.contains(appInfo.packageName))
                : false;

    }

    public static long getTotalTxBytes() {
        // These are device-wide counts since boot, not per application.
        return TrafficStats.getTotalTxBytes();
    }

    public static long getTotalRxBytes() {
        return TrafficStats.getTotalRxBytes();
    }

    public static long getFirstInstallTime(PackageInfo infos) {
        // The package's millisecond timestamp is passed to TUUtilityFunctions, and its result is
        // returned as is.
        return TUUtilityFunctions.validateMillisecondTimestampAsSeconds(infos.firstInstallTime);
    }

    public static long getLastUpdateTime(PackageInfo infos) {
        return TUUtilityFunctions.validateMillisecondTimestampAsSeconds(infos.lastUpdateTime);
    }


    private static long getBytesForN(int uid, String type) {
        File uidFileDir = new File("/proc/uid_stat/" + String.valueOf(uid) + type);
        // A missing file yields -1, which is the same value returned for every read failure.
        if (uidFileDir.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(uidFileDir), "UTF-8"));

                String byteString = "";
                // Only the first line is read, and it is expected to hold a decimal byte count; an
                // absent or empty line gives -1.
                if (((byteString = br.readLine()) != null) && (!byteString.isEmpty())) {
                    return Long.parseLong(byteString);
                } else {
                    return -1;
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A return in finally overrides one from the try, so a failed close turns a
                    // parsed count into -1.
                    return -1;
                }
            }

        }
        // Reached when the file is missing or one of the caught exceptions occurred.
        return -1;
    }


}
