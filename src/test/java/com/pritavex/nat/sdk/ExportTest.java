/*
 * Runs three exports against the local stub servers and checks what each leaves behind. A
 * successful upload carries a zipped SQLite copy that still holds the first Wi-Fi row, while the
 * local Connection table and every zip are cleared. A refused upload keeps the rows and one zip.
 * An export after the Device row is altered returns false. Each export is followed through the
 * export-complete local broadcast, whose list grows by one per export.
 */
package com.pritavex.nat.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pritavex.stubs.StubServers;
import com.pritavex.testing.Host;
import com.pritavex.utilities.TUBroadcastConstants;
import com.pritavex.utilities.TUUtilityFunctions;

import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.zip.ZipInputStream;

public class ExportTest extends CollectingTest {

    /**
     * Finds a Connection row by its C4 value and counts it only if its C9 holds the Wi-Fi name the
     * test set; no matching row gives false.
     */
    private static boolean hasConnectionStartingAt(SQLiteDatabase db, String scts) {
        try (Cursor rows = db.rawQuery("SELECT C9 FROM Connection WHERE C4 = ?", new String[]{scts})) {
            return rows.moveToFirst() && "Cafe".equals(rows.getString(0));
        }
    }

    /**
     * The uploaded body must be a zip whose first entry is a .sqlite file; it is copied to a temp
     * file so SQLiteDatabase can open it read-only.
     */
    private static File unzipDatabase(Path zip) throws Exception {
        File db = File.createTempFile("uploaded", ".sqlite");
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip.toFile()))) {
            assertTrue(in.getNextEntry().getName().endsWith(".sqlite"));
            Files.copy(in, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return db;
    }

    @Test
    public void exportUploadsTheDatabaseAndClearsItAndARefusedUploadKeepsTheRows() throws Exception {
        StubServers stubs = StubServers.start();
        Host.onWifi(app, "Cafe", "00:11:22:33:44:55");
        NatHost.startAndWaitForFirstConnection();
        // Keeps column 4 of the single row, the value hasConnectionStartingAt later matches in C4
        // to tell this row from ones written after the export.
        String firstStart = TNAT_SDK.getConnectionDataAsStringArray()[0][4];
        List<Intent> done = Host.localBroadcasts(app, TUBroadcastConstants.getExportComplete_Action());
        // Rows written after the export start in a later second.
        Thread.sleep(1100);

        // Upload counts are taken relative to this value, so only uploads made by this test are
        // checked.
        int uploadsBefore = stubs.uploads().size();
        assertTrue(TNAT_SDK.exportDB(true));
        Host.waitFor("the export", 20000, () -> done.size() == 1);
        assertTrue(done.get(0).getBooleanExtra(TNAT_SDK.getExportCompleteSuccess_Extra(), false));
        // After a successful export the row is gone from the local database but, as checked below,
        // present in the uploaded copy.
        assertFalse(hasConnectionStartingAt(SdkState.getDatabase(), firstStart));
        assertEquals(0, TUUtilityFunctions.getAllZipFilePathsInFilesFolder(app).size());
        assertEquals(uploadsBefore + 1, stubs.uploads().size());
        File uploaded = unzipDatabase(stubs.uploads().get(uploadsBefore));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(uploaded.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            assertTrue(hasConnectionStartingAt(db, firstStart));
        } finally {
            db.close();
        }

        // Collection records the connection anew; a refused upload of it keeps the row.
        Host.waitFor("the new connection row", 10000, () -> NatHost.connectionRows() == 1);
        String secondStart = TNAT_SDK.getConnectionDataAsStringArray()[0][4];
        // An extra zip already in the files folder, which the refused export must delete while
        // keeping its own.
        File stale = new File(app.getFilesDir(), "stale.zip");
        assertTrue(stale.createNewFile());
        // The network queue takes a new export only after a pause.
        Thread.sleep(1100);
        stubs.setRefuseUploads(true);
        try {
            assertTrue(TNAT_SDK.exportDB(true));
            Host.waitFor("the refused export", 20000, () -> done.size() == 2);
        } finally {
            stubs.setRefuseUploads(false);
        }
        assertFalse(done.get(1).getBooleanExtra(TNAT_SDK.getExportCompleteSuccess_Extra(), true));
        assertTrue(hasConnectionStartingAt(SdkState.getDatabase(), secondStart));
        // The refused upload adds nothing to the stub's list, which still ends at the first
        // export's entry.
        assertEquals(uploadsBefore + 1, stubs.uploads().size());
        // The refused zip waits for the next export; older ones are removed.
        assertFalse(stale.exists());
        assertEquals(1, TUUtilityFunctions.getAllZipFilePathsInFilesFolder(app).size());

        // An export whose device id cannot be set again still reports its failure.
        SdkState.getDatabase().execSQL("UPDATE Device SET _id = 2, UID = ''");
        assertFalse(TNAT_SDK.exportDB(true));
        Host.waitFor("the failed export", 5000, () -> done.size() == 3);
        assertFalse(done.get(2).getBooleanExtra(TNAT_SDK.getExportCompleteSuccess_Extra(), true));
    }
}
