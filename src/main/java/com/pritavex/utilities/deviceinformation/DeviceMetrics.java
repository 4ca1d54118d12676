package com.pritavex.utilities.deviceinformation;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUUtilityFunctions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Defines all metrics that typically change often on the device.
 * <p>
 * This class contains methods and strings for storing device metrics such as
 * memory and disk space.
 * 
 * 
 */
public class DeviceMetrics {

    /**
     * The key to use to store the memory free byte count in the returning
     * bundle.
     */
    public static final String MEMORY_FREE_KEY = "MEMORY_FREE";

    /**
     * The key to use to store the memory used byte count in the returning
     * bundle.
     */
    public static final String MEMORY_USED_KEY = "MEMORY_USED";

    /**
     * The key to use to store the memory total byte count in the returning
     * bundle.
     */
    public static final String MEMORY_TOTAL_KEY = "MEMORY_TOTAL";

    /**
     * The key to use to store the free disk space (in bytes) in the returning
     * bundle for disk stats.
     */
    public static final String DISK_FREE_KEY = "DISK_FREE";

    /**
     * The key to use to store the total disk space (in bytes) in the returning
     * bundle for disk stats.
     */
    public static final String DISK_TOTAL_KEY = "DISK_TOTAL";

    static final String TAG = "TUDeviceMetrics";

    /**
     * Reads memory metrics and returns them in a bundle.
     * <p>
     * Memory measurements are returned for total memory, used memory
     * and free memory.
     * 
     * @return A bundle of memory stats.
     */
    public static Bundle getMemoryInfo(Context cont) {
        // These values stay 0 if /proc/meminfo cannot be read on the pre-Jelly Bean path.
        long total_memory = 0;
        long free_memory = 0;
        long used_memory = 0;
        // MemoryInfo.totalMem only exists from Jelly Bean on, so older releases parse
        // /proc/meminfo instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            try {
                String str1 = "/proc/meminfo";
                String str2 = "";
                String[] arrayOfString;
                BufferedReader localBufferedReader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(str1), "UTF-8"), 8192);
                StringBuffer sb = new StringBuffer();
                // Reads the first two lines, MemTotal and MemFree.
                for (int i = 0; i < 2; i++) {
                    sb.append(" " + localBufferedReader.readLine());
                }
                str2 = sb.toString();
                // The leading space makes the first token empty: " MemTotal: N kB MemFree: M kB"
                // splits into "", "MemTotal:", N, "kB", "MemFree:", M, "kB", so indices 2 and 5
                // hold the numbers.
                arrayOfString = str2.split("\\s+");
                for (String num : arrayOfString) {
                    Log.i(str2, num + "\t");
                }
                // These values are in kB, as listed in /proc/meminfo, so they are converted to
                // bytes to match the ActivityManager path. Only IOException is caught, so a
                // malformed line throws out of this method.
                total_memory = Long.parseLong(arrayOfString[2]) * 1024;
                free_memory = Long.parseLong(arrayOfString[5]) * 1024;
                used_memory = total_memory - free_memory;
                localBufferedReader.close();
            }
            catch (IOException e) {
                Log.w(TAG, e.getMessage());
            }

        }
        else {
            ActivityManager actManager = (ActivityManager) cont.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            total_memory = memInfo.totalMem;
            // The available memory is what gets reported as free, and used is total minus
            // available.
            free_memory = memInfo.availMem;
            used_memory = total_memory - free_memory;
        }

        Bundle mBundle = new Bundle();
        mBundle.putLong(MEMORY_FREE_KEY, free_memory);
        mBundle.putLong(MEMORY_USED_KEY, used_memory);
        mBundle.putLong(MEMORY_TOTAL_KEY, total_memory);

        return mBundle;
    }

    /**
     * Reads the total RAM (in kB) from /proc/meminfo.
     *
     * @return the total RAM available to the device.
     */
    public static long getTotalRamKb() {
        // Any failure, including a line with no digits, returns the default error code.
        try {
            return readTotalRam().longValue();
        }
        catch (Exception e) {
            return TUException.getDefaultErrorCode();
        }
    }

    public static String getTotalRamString() {
        try {
            double totalMem = readTotalRam();
            return formatRamSize(totalMem);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * The input is in kB, and each larger unit divides by another 1024, so 3,000,000 kB gives
     * "2.86 GB". A unit is chosen only when its value is above 1, so exactly 1024 kB shows as
     * "1024 KB".
     */
    private static String formatRamSize(double totRam) {
        // The error code sentinel maps to null instead of a formatted size.
        if (totRam == TUException.getDefaultErrorCode()) {
            return null;
        }
        String lastValue = null;
        try {
            // "#.##" keeps at most two decimals and drops trailing zeros, so it prints 2.5 and not
            // 2.50.
            DecimalFormat twoDecimalForm = new DecimalFormat("#.##");
            double mb = totRam / 1024;
            double gb = totRam / 1048576;
            double tb = totRam / 1073741824;
            if (tb > 1) {
                lastValue = twoDecimalForm.format(tb).concat(" TB");
            }
            else if (gb > 1) {
                lastValue = twoDecimalForm.format(gb).concat(" GB");
            }
            else if (mb > 1) {
                lastValue = twoDecimalForm.format(mb).concat(" MB");
            }
            else {
                lastValue = twoDecimalForm.format(totRam).concat(" KB");
            }
        }
        catch (Exception e) {
            Log.w(TAG, e.getMessage());
        } //for now eat exceptions
        return lastValue;
    }

    private static Double readTotalRam() {
        // The value stays at the default error code if the file cannot be opened or read.
        double totRam = TUException.getDefaultErrorCode();
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            // Only the first line is read, which in /proc/meminfo is MemTotal in kB.
            String load = reader.readLine();

            // Get the Number value from the string
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            String value = "";
            // The last run of digits in the line is kept, so "MemTotal: 3000000 kB" gives 3000000.
            while (m.find()) {
                value = m.group(1);
            }
            reader.close();
            totRam = Double.parseDouble(value);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return totRam;
    }

    /**
     * Measures the CPU usage over a short interval from /proc/stat.
     *
     * @return the CPU usage as a fraction between 0 and 1, or the default error code on failure.
     */
    public static double getCpuUsage() {
        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile("/proc/stat", "r");
            String load = reader.readLine();

            // The first line is "cpu" followed by cumulative tick counts: user, nice, system,
            // idle, iowait, irq, softirq. The regex also collapses the double space after "cpu".
            String[] toks = load.split(" +");  // Split on one or more spaces

            // Idle ticks (index 4) are kept apart, and busy time sums user, nice, system, iowait,
            // irq and softirq.
            long idle1 = Long.parseLong(toks[4]);
            long cpu1 = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[5])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]);

            // The two samples are taken 360 ms apart, and usage is the busy share of the ticks
            // that elapsed between them.
            Thread.sleep(360);

            // Seeking to the start rereads the file, which the kernel regenerates with the current
            // counters.
            reader.seek(0);
            load = reader.readLine();
            reader.close();

            toks = load.split(" +");

            long idle2 = Long.parseLong(toks[4]);
            long cpu2 = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[5])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]);

            // For example, if busy grows by 30 and idle by 70, the result is 30 / 100 = 0.3.
            double result = (double) (cpu2 - cpu1) / (cpu2 + idle2 - (cpu1 + idle1));

            // If no ticks elapsed, the quotient is NaN, which passes this check. new
            // BigDecimal(NaN) then throws, and the catch returns the error code.
            if (result < 0 || result > 1) {
                return TUException.getDefaultErrorCode();
            }
            else {
                BigDecimal bigDecimal = new BigDecimal(result);
                // Keeps two decimals, rounding half up, so 0.456 becomes 0.46.
                return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return TUException.getDefaultErrorCode();
        }
        catch (Exception e) {
            e.printStackTrace();
            return TUException.getDefaultErrorCode();
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Reads free and total disk space from both internal and external disks
     * that are writeable.
     * <p>
     * Bundle contains long values for free and total bytes.
     * 
     * @return A bundle of disk stats.
     */
    public static Bundle getDiskInfo(Context cont) {

        // All disk sizes are in bytes.
        long internalTotal = 0;
        long internalSDTotal = 0;
        long internalFree = 0;
        long internalSDFree = 0;
        long totalDiskBytes = 0;
        long freeDiskBytes = 0;
        List<String> listStorage = null;

        try {
            // If the data partition cannot be read, both internal values stay at 0 and the
            // external checks still run.
            internalTotal = getTotalBytes(Environment.getDataDirectory().toString());
            internalFree = getFreeBytes(Environment.getDataDirectory().toString());
        }
        catch (Exception e) {
            Log.w(TAG, "Internal data storage not accessible");
            internalTotal = 0;
            internalFree = 0;
        }

        boolean hasPermission = false;
        // If neither storage permission is requested, external storage is read without a runtime
        // check. If either is requested, at least one of the two must pass.
        if (TUUtilityFunctions.checkPermissionRequested(cont, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || TUUtilityFunctions.checkPermissionRequested(cont, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (TUUtilityFunctions.advancedCheckforPermission(cont,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || TUUtilityFunctions.advancedCheckforPermission(cont,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                hasPermission = true;
            }
        }
        else {
            hasPermission = true;
        }

        // The data partition needs no storage permission, so it counts either way.
        totalDiskBytes = internalTotal;
        freeDiskBytes = internalFree;
        if (hasPermission) {
            try {
                listStorage = getExternalStoragePaths();
            }
            catch (Exception e) {
                Log.w(TAG, "accessing proc/mounts failed");
            }

            try {
                // Primary external storage is added only when it is not emulated, since emulated
                // storage lives on the data partition already counted. Below API 21, a path
                // containing "emulated" is the test.
                if (Build.VERSION.SDK_INT >= 21) {
                    if (!Environment.isExternalStorageEmulated()) {
                        internalSDTotal = getTotalBytes(Environment.getExternalStorageDirectory().getAbsolutePath());
                        internalSDFree = getFreeBytes(Environment.getExternalStorageDirectory().getAbsolutePath());
                    }
                }
                else {
                    if (!Environment.getExternalStorageDirectory().getAbsoluteFile().toString().contains(
                            "emulated")) {
                        internalSDTotal = getTotalBytes(Environment.getExternalStorageDirectory().getAbsolutePath());
                        internalSDFree = getFreeBytes(Environment.getExternalStorageDirectory().getAbsolutePath());
                    }
                }
            }
            catch (Exception e) {
                Log.w(TAG, "Getting primary storage size failed: " + e.getMessage());
                internalSDTotal = 0;
                internalSDFree = 0;
            }

            // Any non-emulated primary storage is added to the data partition. Further mounts under
            // /storage are added next.
            totalDiskBytes += internalSDTotal;
            freeDiskBytes += internalSDFree;

            if (listStorage != null && listStorage.size() != 0) {
                for (String path : listStorage) {
                    try {
                        long pathTotal = getTotalBytes(path);
                        long pathFree = getFreeBytes(path);
                        totalDiskBytes += pathTotal;
                        freeDiskBytes += pathFree;
                    }
                    catch (Exception e) {
                        Log.w(TAG, "Getting storage size failed for " + path);
                    }
                }
            }
        }

        // A zero total is reported as the default error code instead of 0.
        if (freeDiskBytes == 0)
            freeDiskBytes = TUException.getDefaultErrorCode();
        if (totalDiskBytes == 0)
            totalDiskBytes = TUException.getDefaultErrorCode();

        Bundle mBundle = new Bundle();
        mBundle.putLong(DISK_FREE_KEY, freeDiskBytes);
        mBundle.putLong(DISK_TOTAL_KEY, totalDiskBytes);
        return mBundle;
    }

    /**
     * Each /proc/mounts line is "device mountpoint fstype options ...", so field 1 is the mount
     * point. The primary external directory, emulated and self paths, and duplicates are skipped
     * so that no mount is counted twice.
     */
    private static List<String> getExternalStoragePaths() throws IOException {
        List<String> sdPathList = new ArrayList<String>();
        File mountList = new File("/proc/mounts");
        // Returns an empty list when /proc/mounts does not exist.
        if (mountList.exists()) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(mountList), "UTF-8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                if (line.contains(" /storage/")) {
                    String[] lineSplits = line.split(" ");
                    String sdPath = lineSplits[1];
                    if (!sdPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath().toString())
                            && !sdPath.contains("emulated") && !sdPath.contains("self") && !sdPathList.contains(sdPath)) {
                        sdPathList.add(sdPath);
                    }
                }
            }
            reader.close();
        }
        return sdPathList;
    }

    private static long getTotalBytes(String path) {
        StatFs statFs = new StatFs(path);
        long total = 0;
        // The Long getters exist only from API 18 on, which is why the check is > 17.
        if (android.os.Build.VERSION.SDK_INT > 17) {
            total = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
        }
        else {
            // Casting before multiplying avoids int overflow: 1,000,000 blocks of 4096 bytes is
            // 4,096,000,000, which is above Integer.MAX_VALUE.
            total = (long) statFs.getBlockCount() * statFs.getBlockSize();
        }

        return total;
    }

    private static long getFreeBytes(String path) {
        StatFs statFs = new StatFs(path);
        long free = 0;
        if (android.os.Build.VERSION.SDK_INT > 17) {
            // Available blocks are those usable by apps, which can be fewer than the free blocks
            // on the filesystem.
            free = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        }
        else {
            free = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
        }

        return free;
    }
}
