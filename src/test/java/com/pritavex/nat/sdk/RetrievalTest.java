/*
 * After one connection row is collected, checks that the retrieval API agrees with itself.
 * String-array rows have as many columns as the headers, the cursor has the same column names and
 * count, and the QoS count matches its array length. The Wi-Fi and app-usage tables start empty
 * yet still report headers.
 */
package com.pritavex.nat.sdk;

import static org.junit.Assert.*;
import android.database.Cursor;

import org.junit.Test;

public class RetrievalTest extends CollectingTest {

    @Test
    public void retrievalGivesCursorsCountsArraysAndHeaders() throws Exception {
        NatHost.startAndWaitForFirstConnection();
        String[] headers = TNAT_SDK.getConnectionColumnHeaders();
        String[][] rows = TNAT_SDK.getConnectionDataAsStringArray();
        // There is one row, because startAndWaitForFirstConnection waits for exactly one.
        assertEquals(1, rows.length);
        assertEquals(headers.length, rows[0].length);
        try (Cursor cursor = TNAT_SDK.getConnectionDataAsCursor()) {
            assertEquals(1, cursor.getCount());
            assertArrayEquals(headers, cursor.getColumnNames());
        }
        assertEquals(TNAT_SDK.getDeviceDataAsStringArray()[0].length, TNAT_SDK.getDeviceColumnHeaders().length);
        assertEquals(TNAT_SDK.getQoSDataCount(), TNAT_SDK.getQoSDataAsStringArray().length);
        assertTrue(TNAT_SDK.getQoSColumnHeaders().length > 0);
        assertEquals(0, TNAT_SDK.getWifiDataCount());
        assertTrue(TNAT_SDK.getWifiVisibilityColumnHeaders().length > 0);
        assertEquals(0, TNAT_SDK.getApplicationDataUsageCount());
        assertTrue(TNAT_SDK.getApplicationDataUsageColumnHeaders().length > 0);
    }

}
