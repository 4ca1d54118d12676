/*
 * Robolectric tests that start from NatHost.initialized without starting collection. They insert
 * records directly and read them back, and drive the file size check with zips of chosen sizes and
 * with limits set through the SDK. Others feed a passive QoS record while no connection row
 * exists, archive a log folder that holds a dangling link, and read disk figures from a registered
 * StatFs entry.
 */
package com.pritavex.nat.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;

import com.pritavex.testing.Host;
import com.pritavex.utilities.DatabaseUtils;
import com.pritavex.utilities.TUBroadcastConstants;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUUtilityFunctions;
import com.pritavex.utilities.deviceinformation.DeviceMetrics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * Bytes in a mebibyte, used to size the zips and the limits.
     */
    private static final long MB = 1024 * 1024;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = NatHost.initialized();
    }

    /**
     * Sets a file in the files folder to the given length without writing data; reusing a name
     * resizes the same file.
     */
    private void zipOfSize(String name, long bytes) throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(new File(app.getFilesDir(), name), "rw")) {
            file.setLength(bytes);
        }
    }

    @Test
    public void insertedRecordsLandInTheirTablesWithTheGivenValues() throws Exception {
        // The arguments are positional; the assertions below map "Example Mobile" to C3,
        // 1700000000 to C4, 77001 to C6, "Cafe" to C9 and 2412 to TC20.
        Bundle connection = InsertDataHelper.insertConnectionRecord(0, 13, "Example Mobile", 1700000000L, 0, 77001, 4021,
                "00:11:22:33:44:55", "Cafe", 120, 45, 302, 720, -8, 7, 0, 2412, 0);
        assertTrue(connection.getBoolean("Success"));
        Bundle device = InsertDataHelper.insertDeviceRecord("DEVICE-1", "Maker", "Model", "Android_15", "4.4.25", 9,
                1700000000L, 1700000000L, "[1080,1920]", 4096, 65536, "com.example.host", "1.0", "en", "CA",
                "Example Mobile", 302, 720);
        assertTrue(device.getBoolean("Success"));

        try (Cursor rows = TNAT_SDK.getConnectionDataAsCursor()) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals("Example Mobile", rows.getString(rows.getColumnIndexOrThrow("C3")));
            assertEquals(1700000000L, rows.getLong(rows.getColumnIndexOrThrow("C4")));
            assertEquals(77001, rows.getInt(rows.getColumnIndexOrThrow("C6")));
            assertEquals("Cafe", rows.getString(rows.getColumnIndexOrThrow("C9")));
            assertEquals(2412, rows.getInt(rows.getColumnIndexOrThrow("TC20")));
        }
        // DeviceTable reports the inserted device id, and the host package name lands in TD13.
        assertEquals("DEVICE-1", DeviceTable.getDeviceId());
        try (Cursor rows = TNAT_SDK.getDeviceDataAsCursor()) {
            rows.moveToFirst();
            assertEquals("com.example.host", rows.getString(rows.getColumnIndexOrThrow("TD13")));
        }
    }

    @Test
    public void databaseSizeLimitsBroadcastAndFollowTheSettings() throws Exception {
        List<Intent> limits = Host.localBroadcasts(app, TUBroadcastConstants.getMaximumDBFileSizeLimitExceeded_Action());
        // A 6 MB waiting zip gives false and a broadcast whose extra is false, while 9 MB gives
        // true with a true extra, so a limit in force here lies between 6 and 9 MB.
        zipOfSize("waiting.zip", 6 * MB);
        assertFalse(DatabaseUtils.checkFileSizeLimits(app, DatabaseTables.databaseName, SdkState.getDbUtilities()));
        // The broadcast arrives only when the looper runs, so the looper is run before counting.
        Host.runLooper();
        assertEquals(1, limits.size());
        assertFalse(limits.get(0).getBooleanExtra(TUBroadcastConstants.getMaximumDBFileSizeLimitExceeded_Extra(), true));

        zipOfSize("waiting.zip", 9 * MB);
        assertTrue(DatabaseUtils.checkFileSizeLimits(app, DatabaseTables.databaseName, SdkState.getDbUtilities()));
        Host.runLooper();
        assertEquals(2, limits.size());
        assertTrue(limits.get(1).getBooleanExtra(TUBroadcastConstants.getMaximumDBFileSizeLimitExceeded_Extra(), false));

        // Limits set through the SDK are the ones checked.
        TNAT_SDK.setHardFileSizeLimitation(12 * MB);
        TNAT_SDK.setSoftFileSizeLimitation(10 * MB);
        // With the hard limit at 12 MB and the soft limit at 10 MB, the 9 MB zip no longer trips
        // the check.
        assertFalse(DatabaseUtils.checkFileSizeLimits(app, DatabaseTables.databaseName, SdkState.getDbUtilities()));
        assertEquals(10 * MB, TNAT_SDK.getSoftFileSizeLimitation());
        try {
            // 13 MB is above the 12 MB hard limit, so the setter throws and the soft limit stays
            // at 10 MB.
            TNAT_SDK.setSoftFileSizeLimitation(13 * MB);
            fail("a soft limit above the hard limit is refused");
        } catch (TUException expected) {
        }
        assertEquals(10 * MB, DatabaseUtils.getSoftFileSizeLimitation());
    }

    @Test
    public void aPassiveRecordWithoutAConnectionRowLeavesTheQosTestsRunning() throws Exception {
        // With Connection emptied, the passive record has no row to join, so nothing is stored and
        // qosPaused stays false.
        SdkState.getDatabase().execSQL("DELETE FROM Connection");
        AutomatedCollection.startQosListening();
        AutomatedCollection.insertQosAndAdu(System.currentTimeMillis(), false, true,
                TNAT_SDK_TEST_TRIGGER_ENUM.LocationChange, true, 1);
        assertEquals(0, TNAT_SDK.getQoSDataCount());
        assertFalse(AutomatedCollection.qosPaused);
    }

    @Test
    public void archivingALogDirectoryWithAFileThatCannotBeReadFails() throws Exception {
        Path logs = Files.createTempDirectory("logs");
        Files.write(logs.resolve("a.json"), new byte[] {1, 2, 3});
        // A link to a file that does not exist makes reading it inside zipDirectory throw
        // IOException.
        Files.createSymbolicLink(logs.resolve("b.json"), logs.resolve("removed.json"));
        File zip = new File(logs.toFile(), "logs.zip");
        try {
            TUUtilityFunctions.zipDirectory(logs.toFile(), zip);
            fail("expected an IOException");
        } catch (IOException expected) {
        }
        // The logger reuses the zip on its next upload, so it is left whole.
        new ZipFile(zip).close();
    }

    @Test
    public void diskSizesKeepTheDataPartitionWithoutStorageAccess() throws Exception {
        // The host asks for storage access, which the user has not granted.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions =
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Registers 1000 total, 400 free and 300 available blocks; the free key reports the
        // available count times BLOCK_SIZE.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 300);
        Bundle disk = DeviceMetrics.getDiskInfo(app);
        assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, disk.getLong(DeviceMetrics.DISK_TOTAL_KEY));
        assertEquals(300L * ShadowStatFs.BLOCK_SIZE, disk.getLong(DeviceMetrics.DISK_FREE_KEY));
    }
}
