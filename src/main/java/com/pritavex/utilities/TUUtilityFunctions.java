/*
 * Static helpers for an Android app that build and extend zip archives in the app's private files
 * folder, check permissions, services and captive-portal state, and convert times and version
 * strings. Archiving runs through archiveExistingDBFile. It copies a database to a timestamped
 * file, then either creates TEMPZIP.zip with the Context-based zip or merges the copy into the
 * existing archive with addFilesToExistingZip, and on most failures removes every zip in the
 * folder. The zip-listing, deletion and size helpers all build on getAllZipFilePathsInFilesFolder.
 * The captive-portal probe relaxes the calling thread's StrictMode policy and binds the process to
 * a wifi network, restoring both afterward; the class itself keeps no mutable state.
 */
package com.pritavex.utilities;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.content.PermissionChecker;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class TUUtilityFunctions {

    private final static String TAG = "TUUtilityFunctions";

    //URL of sever to check if phone is captive portal
    private static final String mWalledGardenUrl = "http://clients3.google.com/generate_204";

    //time in MS to wait for an interaction with the captive portal check server
    private static final int WALLED_GARDEN_SOCKET_TIMEOUT_MS = 10000;

    /**
     * Archives every regular file under directory, skipping zip itself, so an archive created
     * inside the folder being archived is never read into itself.
     */
    public static void zipDirectory(File directory, File zip)
            throws IOException {
        // Opening a FileOutputStream truncates any existing file at this path, so an older archive
        // here is replaced rather than appended to.
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
        try {
            // The root is passed as both the folder to walk and the base, so nested calls keep
            // entry names relative to the root.
            zip(directory, directory, zos, zip);
        } finally {
            // Closed on failure too: the logger reuses a zip left here, so it must stay readable.
            zos.close();
        }
    }

    /**
     * Errors are printed and passed on, so the caller learns of an archive left partial.
     * Directories get no entries of their own, so empty directories are lost.
     */
    private static void zip(File directory, File base, ZipOutputStream zos,
                            File toExclude) throws IOException {
        try {
            // listFiles returns null when the path is not a directory or cannot be read, which
            // ends this branch without adding entries.
            File[] files = directory.listFiles();
            if (files == null) {
                Log.d(TAG, "There is nothing to archive");
                return;
            }
            byte[] buffer = new byte[8192];
            int read;
            for (File fil : files) {
                // Absolute paths are compared so a relative and an absolute File for the same
                // archive still match.
                if (fil.getAbsolutePath().equals(toExclude.getAbsolutePath())) {
                    Log.i(TAG, "Excluding file");
                    continue;
                }
                if (fil.isDirectory()) {
                    zip(fil, base, zos, toExclude);
                } else {
                    FileInputStream in = new FileInputStream(fil);
                    // Stripping the base path plus one separator gives the relative name; with
                    // base "/d/f" (length 4) and file "/d/f/x/y.log", substring(5) yields
                    // "x/y.log".
                    ZipEntry entry = new ZipEntry(fil.getPath().substring(
                            base.getPath().length() + 1));
                    zos.putNextEntry(entry);
                    // read returns -1 only at end of stream, so the loop copies the whole file in
                    // 8192-byte chunks.
                    while (-1 != (read = in.read(buffer))) {
                        zos.write(buffer, 0, read);
                    }
                    in.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Add files to an existing zip
     *
     * @param zipFile    the zip file target
     * @param filesToAdd the files to add to the zip
     */
    public static void addFilesToExistingZip(File zipFile,
                                             File[] filesToAdd) throws IOException {

        // createTempFile reserves a unique name in the default temp directory; deleting it frees
        // that name so the archive can be moved there next.
        File tempFile = File.createTempFile(zipFile.getName(), null);
        boolean renameOk = tempFile.delete();
        if (!renameOk) {
            Log.w(TAG, "File could not be deleted");
        }

        // The original archive is moved aside before anything is written, so a failed rename
        // throws with the archive still in place.
        renameOk = zipFile.renameTo(tempFile);
        if (!renameOk) {
            throw new RuntimeException("could not rename the file "
                    + zipFile.getAbsolutePath() + " to "
                    + tempFile.getAbsolutePath());
        }
        byte[] buf = new byte[1024];

        ZipInputStream zin = new ZipInputStream(new FileInputStream(tempFile));
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));

        // Old entries are copied across, except those whose name equals the base name of a file
        // being added, so a new file replaces a same-named entry instead of failing as a
        // duplicate. With entries a.sqlite and b.sqlite and a.sqlite being added, only b.sqlite is
        // copied here.
        ZipEntry entry = zin.getNextEntry();
        while (entry != null) {
            String name = entry.getName();
            boolean notInFiles = true;
            // Matching uses File.getName, so an old entry stored under a folder prefix such as
            // "x/a.sqlite" never matches and is kept.
            for (File f : filesToAdd) {
                if (f.getName().equals(name)) {
                    notInFiles = false;
                    break;
                }
            }
            if (notInFiles) {
                // Add ZIP entry to output stream.
                out.putNextEntry(new ZipEntry(name));
                // Transfer bytes from the ZIP file to the output file
                int len;
                // On a ZipInputStream, read returns data only for the current entry, so this loop
                // stops at that entry's end. The copy gets a fresh ZipEntry, so only the name of
                // the old entry carries over, not its time or comment.
                while ((len = zin.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
            entry = zin.getNextEntry();
        }
        // Close resources
        zin.close();

        // New files are stored under their base names only, and after the retained entries.
        for (File fil : filesToAdd) {
            InputStream in = new FileInputStream(fil);
            try {
                // Add ZIP entry to output stream.
                out.putNextEntry(new ZipEntry(fil.getName()));
                // Transfer bytes from the file to the ZIP file
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                // Complete the entry
                out.closeEntry();
                in.close();
            } catch (IOException e) {
                in.close();
                throw e;
            }
        }

        // Complete the ZIP file
        out.close();
        // The moved-aside copy is removed only after out.close has finished writing the new
        // archive.
        boolean deleted = tempFile.delete();
        if (!deleted) {
            Log.w(TAG, "File could not be deleted");
        }
    }

    /**
     * Writes the listed files into _zipFile inside the app's private files folder, replacing any
     * file of that name. It returns the name on success or the text "Failed" on any exception,
     * including a name with a path separator, which openFileOutput rejects.
     */
    public static String zip(String[] _files, String _zipFile, Context thisContext) {
        try {
            final int BUFFER = 2048;
            FileOutputStream dest = thisContext.openFileOutput(_zipFile,
                    Context.MODE_PRIVATE);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            byte[] data = new byte[BUFFER];

            for (String aFile : _files) {
                FileInputStream fi = new FileInputStream(aFile);
                BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);

                // Each entry is named after the text following the last "/"; "/a/b/db_1.sqlite"
                // becomes "db_1.sqlite", and a path with no "/" gives lastIndexOf -1, so index 0
                // keeps the whole string.
                ZipEntry entry = new ZipEntry(aFile.substring(aFile
                        .lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            out.close();
            return _zipFile;
        } catch (Exception e) {
            e.printStackTrace();
            return "Failed";
        }
    }

    /**
     * Overwrites dst with the bytes of src; the loop ends once read returns no data.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Looks only at the direct children of directory, matching names that end in "." plus
     * extension, case-sensitively; for "zip", "log.zip" matches but "log.ZIP" does not. Any
     * extension works despite the list's name.
     */
    public static ArrayList<File> findFilesWithExtension(File directory, String extension) {
        ArrayList<File> zipFiles = new ArrayList<>();
        if (!directory.isDirectory()) {
            return zipFiles;
        }
        File[] listFiles = directory.listFiles();
        if (listFiles == null) {
            return zipFiles;
        }
        for (File file : listFiles) {
            if (file.getName().endsWith("." + extension)) {
                zipFiles.add(file);
            }
        }
        return zipFiles;
    }

    /**
     * Lists only the top level of the files folder, returning each zip as the folder path joined
     * to its name with "/".
     */
    public static ArrayList<String> getAllZipFilePathsInFilesFolder(Context context) {
        ArrayList<String> zipFileList = new ArrayList<>();
        String extension="";
        File[] fileList = context.getFilesDir().listFiles();
        if (fileList == null) {
            return zipFileList;
        }


        for (File fil : fileList) {
            int i = fil.getName().lastIndexOf('.');
            // Requiring i > 0 means a name starting with a dot, such as ".zip", has no extension;
            // for "a.b.zip" the text after the last dot is "zip".
            if (i > 0) {
                extension = fil.getName().substring(i + 1);
            } else {
                extension = "";
            }


            if (extension.equals("zip")) {
                zipFileList.add(context.getFilesDir() + "/" + fil.getName());
            }

        }

        return zipFileList;

    }


    /**
     * Returns the Linux uid of this app's own package, or 0 when context is null or the lookup
     * fails.
     */
    public static int getUidFromName(Context context) {

        int uid = 0;
        ApplicationInfo app = null;
        try {
            if (context!=null) {
                String packageName = context.getPackageName();
                app = context.getPackageManager().getApplicationInfo(packageName, 0);
            }
            if (app!=null) {
                uid = app.uid;
            }
        } catch (PackageManager.NameNotFoundException e) {
            uid=0;
        }
        return uid;
    }


    /**
     * Swaps the calling thread's policy for one that permits network access and only logs
     * violations, returning the previous policy for turnStrictModeBackToDefaults. The new policy
     * carries no other detections, and since policies are per thread the restore must run on the
     * same thread.
     */
    public static StrictMode.ThreadPolicy turnOffNetworkPolicyStrictMode() {
        StrictMode.ThreadPolicy oldPolicy;
        if (android.os.Build.VERSION.SDK_INT > 9) {
            oldPolicy = StrictMode.getThreadPolicy();
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().penaltyLog().build();
            StrictMode.setThreadPolicy(policy);
            return oldPolicy;
        }
        else {
            return null;
        }
    }

    /**
     * A null policy, which the relax step returns at API 9 and below, is ignored.
     */
    public static void turnStrictModeBackToDefaults(StrictMode.ThreadPolicy oldPolicy) {
        if (oldPolicy!=null) {
            if (android.os.Build.VERSION.SDK_INT > 9) {
                StrictMode.setThreadPolicy(oldPolicy);
            }
        }
    }

    /**
     * From API 11 tasks go to the shared thread pool and may run in parallel; below that plain
     * execute is used. The class-level lock serializes only the submission, not the tasks.
     */
    @SafeVarargs
    public static synchronized <T, U, V> void executeConcurrentAsync(AsyncTask<T, U, V> as, T... extras) {

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            as.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, extras);
        } else {
            as.execute(extras);
        }
    }

    /**
     * Tasks queued on the serial executor run one at a time in submission order; this returns
     * without waiting for the task.
     */
    @SafeVarargs
    public static synchronized <T, U, V> void executeConcurrentAsyncSerial(AsyncTask<T, U, V> as, T... extras) throws InterruptedException, ExecutionException {

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            as.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, extras);
        } else {
            as.execute(extras);
        }
    }

    /**
     * get blocks until the task's background work finishes and rethrows its failure as
     * ExecutionException. The class lock is held throughout, so callers of any of the three
     * synchronized execute helpers wait meanwhile.
     */
    @SafeVarargs
    public static synchronized <T, U, V> void executeConcurrentAsyncBlockingSerial(AsyncTask<T, U, V> as, T... extras) throws InterruptedException, ExecutionException {

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            as.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, extras);
            as.get();
        } else {
            as.execute(extras);
            as.get();
        }
    }

    /**
     * Formats values with String.valueOf, joined by commas without spaces; {1.5, 2} gives
     * "[1.5,2.0]" and an empty array gives "[]".
     */
    public static String convertArrayToString(double[] array) {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        for (int i = 0; i < array.length; i++) {
            sb.append(String.valueOf(array[i]));
            if ((i + 1) != array.length)
                sb.append(",");
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Returns the versionCode of this app's own package; a failed lookup surfaces as a
     * RuntimeException rather than a return value.
     */
    public static int getAppVersion(Context context) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // This should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Offset of the default time zone from UTC at this instant, daylight saving included, in
     * seconds; UTC+05:30 gives 19800000 ms and thus 19800.
     */
    public static int getCurrentTimeZone() {
        try {
            TimeZone tzone = TimeZone.getDefault();
            int timeInMillis = tzone.getOffset(System.currentTimeMillis());
            return timeInMillis/1000;
        }
        catch (Exception e) {
            return -1;
        }
    }


    /**
     * getRealSize includes system bars, and the longer side is always reported first; a portrait
     * 1080x1920 screen gives "[1920,1080]".
     */
    public static String getScreenResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);


        Point size = new Point();
        display.getRealSize(size);

        int width = Math.max(size.x, size.y);
        int height = Math.min(size.x, size.y);


        return "[" + width + "," + height + "]";
    }

    /**
     * Compares dot-separated parts as integers, not text, so "1.10" against "1.9" stops at index 1
     * and 10 > 9 gives true.
     */
    public static boolean versionStringIncreased(String newVersion, String oldVersion) {

        String[] vals1 = newVersion.split("\\.");
        String[] vals2 = oldVersion.split("\\.");
        int i = 0;
        // set index to first non-equal ordinal or length of shortest version string
        while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
            i++;
        }

        // Only the first differing part is parsed, so a non-numeric part there throws
        // NumberFormatException, while non-numeric parts that match are never parsed.
        if (i < vals1.length && i < vals2.length) {
            int diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
            return Integer.signum(diff) > 0;
        }

        // the strings are equal or one string is a substring of the other
        // e.g. "1.2.3" = "1.2.3" or "1.2.3" < "1.2.3.4"
        return Integer.signum(vals1.length - vals2.length) > 0;
    }


    /**
     * Stops at the first permission not granted and throws a TUException naming the manifest line
     * to add.
     */
    public static void checkAllPermissionStrings(Context context, String[] permissions) throws TUException {
        for (String permission : permissions) {
            if (!TUUtilityFunctions.checkPermissionString(context, permission)) {
                throw new TUException("Missing Permission: <uses-permission android:name=\"" + permission + "\" /> Please add it to the AndroidManifest.xml");
            }
        }
    }

    public static boolean checkPermissionString (Context context, String permission) {

        // During an incoming IPC call this checks the calling process; otherwise it checks this
        // app.
        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);

    }

    /**
     * Checks the manifest's requested list, not whether the permission is granted.
     * requestedPermissions is null when the app requests none, and the resulting exception is
     * caught as false.
     */
    public static boolean checkPermissionRequested (Context context, String permission) {
        try {
            PackageManager pm = context.getPackageManager();
            String[] permissionList = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            for (String str : permissionList) {
                if (str.equals(permission)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }



    /**
     * Chooses a check by platform and target SDK: below API 23, a plain grant check; at API 23 and
     * up with target M or higher, the runtime grant; with a lower target, PermissionChecker, which
     * also reflects app-op revocation. A failed package lookup leaves the target at 0, which
     * selects the lower-target path.
     */
    public static boolean advancedCheckforPermission(Context cont, String permission) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= 23) {
            int targetSdkVersion = 0;
            try {
                final PackageInfo info = cont.getPackageManager().getPackageInfo(
                        cont.getPackageName(), 0);
                targetSdkVersion = info.applicationInfo.targetSdkVersion;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                // targeting M or above and runtime check is needed

                result = cont.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;

            } else {

                boolean classFound = true;

                try {
                    // The class is looked up at runtime so a build without it is detected instead
                    // of failing at the call below.
                    TUUtilityFunctions.class.getClassLoader().loadClass("android.support.v4.content.PermissionChecker");
                } catch (ClassNotFoundException e) {
                    // The support library is missing.
                    classFound = false;
                }

                if (classFound) {
                    result = PermissionChecker.checkSelfPermission(cont, permission) == PermissionChecker.PERMISSION_GRANTED;
                } else {
                    //manually do check for permissions that can be checked
                    try {
                        // Without the checker, location counts as granted only when a last-known
                        // network location exists, and storage only when the external storage
                        // directory exists. Any other permission stays true.
                        if (permission.equals("android.permission.ACCESS_FINE_LOCATION") || permission.equals("android.permission.ACCESS_COARSE_LOCATION")) {
                            LocationManager lm = (LocationManager) cont.getSystemService(Context.LOCATION_SERVICE);
                            Location lastKnown = lm.getLastKnownLocation("network");
                            if (lastKnown == null) {
                                result = false;
                            }
                        }
                        else if (permission.equals("android.permission.WRITE_EXTERNAL_STORAGE") || permission.equals("android.permission.READ_EXTERNAL_STORAGE")) {
                            if (!Environment.getExternalStorageDirectory().exists()) {
                                result = false;
                            }
                        }
                    } catch (Exception e) {
                        // A SecurityException from the location lookup, or any other failure,
                        // counts as not granted.
                        result = false;
                    }
                }
            }

        } else {
            if (!checkPermissionString(cont, permission)) {
                result = false;
            }
        }


        return result;
    }

    public static boolean checkLocationAvailability(Context cont) {
       // Coarse location is checked only when fine location is not available.
       return TUUtilityFunctions.advancedCheckforPermission(cont, Manifest.permission.ACCESS_FINE_LOCATION) || TUUtilityFunctions.advancedCheckforPermission(cont, Manifest.permission.ACCESS_COARSE_LOCATION);
    }


    /**
     * Builds an explicit intent for the class and reports whether the package manager resolves it
     * to at least one service.
     */
    public static boolean isServiceAvailable(Context context , Class<?> classs) {
        final PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(context, classs);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Matches running services by fully qualified class name. A match that is not in the
     * foreground does not stop the loop, so a later foreground entry with the same name still
     * yields true.
     */
    public static boolean isForegroundServiceRunning(Context cont, String serviceClassName) {
        boolean isFrSvcRunning = false;
        try {
            ActivityManager manager = (ActivityManager) cont.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClassName.equals(service.service.getClassName())) {
                    isFrSvcRunning = service.foreground;
                    if (isFrSvcRunning) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // treated as not running
        }
        return isFrSvcRunning;
    }

    public static ArrayList<String> returnListOfAvailablePermissions(Context cont) {
        // Every public field of Manifest.permission is checked as "android.permission." plus the
        // field name; the list holds bare names, so CAMERA is checked as
        // "android.permission.CAMERA" and stored as "CAMERA".
        Field[] test = Manifest.permission.class.getFields();
        ArrayList<String> grantedPermissions = new ArrayList<>();
        for (Field fil : test) {
            if (TUUtilityFunctions.advancedCheckforPermission(cont, "android.permission." + fil.getName())) {
                grantedPermissions.add(fil.getName());
            }
        }
        return grantedPermissions;
    }

    /**
     * Keeps deleting after a failure and reports false if any single delete failed.
     */
    public static boolean deleteAllZipFilesInFilesFolder(Context cont) {
        boolean deletedAllFiles = true;
        try {
            ArrayList<String> zipFiles = TUUtilityFunctions.getAllZipFilePathsInFilesFolder(cont);
            for (String zip : zipFiles) {
                File fil = new File(zip);
                if (!fil.delete()) {
                    deletedAllFiles = false;
                }
            }
            return deletedAllFiles;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean deleteAllZipFilesInFilesFolderWithException(Context cont, String exceptionFile) {
        boolean deletedAllFiles = true;
        try {
            ArrayList<String> zipFiles = TUUtilityFunctions.getAllZipFilePathsInFilesFolder(cont);
            for (String zip : zipFiles) {
                File fil = new File(zip);
                // Compares full path strings exactly, so exceptionFile must be in the
                // files-folder-plus-"/"-plus-name form built by getAllZipFilePathsInFilesFolder.
                if (!fil.getPath().equals(exceptionFile)) {
                    if (!fil.delete()) {
                        deletedAllFiles = false;
                    }
                }
            }
            return deletedAllFiles;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sums the byte lengths of the listed zips; a file gone since listing adds 0.
     */
    public static long getTotalZipFileSizes(Context cont) {
        ArrayList<String> zipFiles = TUUtilityFunctions.getAllZipFilePathsInFilesFolder(cont);
        long fileSizes = 0;
        for (String str : zipFiles) {
            File fil = new File(str);
            fileSizes += fil.length();
        }
        return fileSizes;
    }

    /**
     * Copies database dbName into the files folder under its name plus rounded epoch seconds, then
     * archives the copy into TEMPZIP.zip. For "events" at 1700000000600 ms the copy is
     * "events_1700000001.sqlite"; copying leaves the live database where it is.
     */
    public static boolean archiveExistingDBFile(Context cont , String dbName) {

        File tempFile = new File(cont.getFilesDir() + "/TEMPZIP.zip");
        File unzippedDBFile = cont.getDatabasePath(dbName);
        String filename = cont.getFilesDir() + "/" + dbName+"_"+ TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis()) + ".sqlite";
        File newFileName = new File(filename);

        // copy the database instead of renaming it
        try {
            copy(unzippedDBFile, newFileName);
        } catch (Exception e) {
            deleteAllZipFilesInFilesFolder(cont);
            return false;
        }

        if (!newFileName.exists()) {
            deleteAllZipFilesInFilesFolder(cont);
            return false;
        }

        // TEMPZIP.zip accumulates database copies across calls; the first call creates it.
        if (!tempFile.exists()) {
            // no archive yet, create it with the copied database
            try {
                String[] filepath = new String[1];
                filepath[0] = newFileName.getAbsolutePath();
                // A failed zip returns "Failed", which turns the path into the files folder plus
                // "/Failed", and the isFile check then reports false.
                String zipFileString = cont.getFilesDir() + "/" + zip(filepath, "TEMPZIP.zip" , cont);
                File zFile = new File(zipFileString);
                if (!zFile.isFile()) {
                    return false;
                } else {
                    if (!zFile.exists()) {
                        return false;
                    }
                }


            } catch (Exception e) {
                String error = "Error tring to archive files";

                Log.e(TAG, error, e);
                deleteAllZipFilesInFilesFolder(cont);
                return false;
            }

        } else {

            //add to the tempfile
            File[] filelist = new File[1];

            filelist[0] = newFileName;

            try {
                // Copy names differ only by second, so two calls within the same second replace
                // the earlier copy's entry.
                addFilesToExistingZip(tempFile, filelist);
            } catch (Exception e) {
                deleteAllZipFilesInFilesFolder(cont);
                String error = "Error tring to archive files";
                Log.e(TAG, error, e);
                return false;
            }

        }

        // The standalone copy is removed once archived; if that fails, every zip, TEMPZIP.zip
        // included, is deleted and false is returned.
        boolean deleted = newFileName.delete();

        if (!deleted) {
            deleteAllZipFilesInFilesFolder(cont);
            return false;
        }


        //success
        return true;

    }

    /**
     * Use this function DO NOT calculate yourself!!!
     */
    public static long getCurrentTimeSecondsRounded(long time) {
        // Rounds half up to whole seconds: 1499 ms gives 1 and 1500 ms gives 2.
        long millis = time % 1000;
        if (millis >= 500) {
            return ((time / 1000) + 1);
        } else {
            return (time / 1000);
        }
    }

    /**
     * Keeps the first ten decimal digits, so 1700000000123 ms becomes 1700000000 s, and a
     * ten-digit seconds value passes unchanged. Fewer than ten digits, or a result later than the
     * current time, returns TUException.getDefaultErrorCode().
     */
    public static long validateMillisecondTimestampAsSeconds(long time ) {
        long toReturn = TUException.getDefaultErrorCode();
        try {
            String timeAsString = String.valueOf(time);
            if (timeAsString.length()<10) {
                return toReturn;
            }
            timeAsString = timeAsString.substring(0,10);
            toReturn = Long.parseLong(timeAsString);

            if (toReturn>System.currentTimeMillis()/1000) {
                toReturn =  TUException.getDefaultErrorCode();
                return toReturn;
            }
            return toReturn;
        } catch (Exception e) {
            e.printStackTrace();
            return toReturn;
        }

    }

    public static int normalizeIfError(int value) {
        // 0, -1, Integer.MAX_VALUE and the default error code all map to the default error code;
        // 42 stays 42.
        List<Integer> filterList = new ArrayList<>(Arrays.asList(0, -1, TUException.getDefaultErrorCode() , Integer.MAX_VALUE));
        if (filterList.contains(value)) {
            value = TUException.getDefaultErrorCode();
        }
        return value;
    }



    /**
     * Reports whether the device appears to sit behind a captive portal; below API 21 the answer
     * is always false.
     */
    public static boolean checkIfOnCaptivePortal(Context cont, boolean walledGardenCheck) {
        // on API 23+ the wifi network can be probed directly by binding the process to it
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            ConnectivityManager cm = (ConnectivityManager) cont.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network defaultNetowrk = cm.getBoundNetworkForProcess();
            // The first wifi network found decides the result and the loop ends there, so any
            // further wifi networks are never examined.
            for (Network net : cm.getAllNetworks()){
                NetworkInfo netInfo = cm.getNetworkInfo(net);
                if (netInfo.getType() == ConnectivityManager.TYPE_WIFI)  {
                    if (walledGardenCheck) {
                        // The HTTP probe runs on the calling thread, so network StrictMode is
                        // relaxed and the process is bound to the wifi network so the request
                        // travels over it. Each connect and read can wait up to ten seconds.
                        StrictMode.ThreadPolicy police = TUUtilityFunctions.turnOffNetworkPolicyStrictMode();
                        cm.bindProcessToNetwork(net);
                        boolean captivePortal = isWalledGardenConnection();
                        Log.e(TAG, " IS WALLED GARDEN: " + captivePortal);

                        // The earlier binding is restored before the thread policy; a null earlier
                        // binding clears the process binding.
                        cm.bindProcessToNetwork(defaultNetowrk);
                        turnStrictModeBackToDefaults(police);
                        return captivePortal;
                    }
                    else {
                        final NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(net);
                        // Without the probe, the platform's captive-portal capability flag on that
                        // wifi network decides.
                        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)) {
                            return true;
                        }
                        else {
                            return false;
                        }
                    }
                }
            }
            return false;
        } else if (android.os.Build.VERSION.SDK_INT >= 21) {
            ConnectivityManager connectivityManager = (ConnectivityManager) cont.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] activeNetworks = connectivityManager.getAllNetworks();
            // On API 21 and 22, the first connected network of any type decides, by the same
            // capability flag.
            for (Network network :activeNetworks){
                if (connectivityManager.getNetworkInfo(network).isConnected()) {
                    final NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                    if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)) {
                        return true;
                    }
                    else {
                        return false;
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Requests a URL expected to answer 204 with an empty body, and treats any other status as
     * interception by a portal.
     */
    private static boolean isWalledGardenConnection() {

        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(mWalledGardenUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Redirects are not followed, so a portal's redirect status is seen directly rather
            // than the page it points to.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setConnectTimeout(WALLED_GARDEN_SOCKET_TIMEOUT_MS);
            urlConnection.setReadTimeout(WALLED_GARDEN_SOCKET_TIMEOUT_MS);
            urlConnection.setUseCaches(false);
            // For a 4xx or 5xx status getInputStream throws, and like a timeout or unreachable
            // server this lands in the catch and reports false.
            urlConnection.getInputStream();

            // any response other than 204 means the request was intercepted
            return urlConnection.getResponseCode() != 204;
        } catch (IOException e) {
            Log.e("ISWALLEDGARDEN", String.valueOf(e.getMessage()));
            return false;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

}
