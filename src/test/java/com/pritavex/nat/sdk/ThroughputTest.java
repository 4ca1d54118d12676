package com.pritavex.nat.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.pritavex.qos.sdk.TTQoSSDK;
import com.pritavex.testing.Host;
import com.pritavex.testing.StubTrafficStats;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

@Config(shadows = StubTrafficStats.class)
public class ThroughputTest extends CollectingTest {

    @Test
    public void throughputTestMeasuresDownloadAndUploadAndIsStoredAsPassed() throws Exception {
        TNAT_SDK.enablePassiveMode(false);
        Host.onWifi(app, "Cafe", "00:11:22:33:44:55");
        NatHost.startAndWaitForFirstConnection();
        List<Intent> results = Host.localBroadcasts(app, TTQoSSDK.getQoSTestAction());

        assertTrue(TNAT_SDK.startActiveThroughputTest(TNAT_SDK.TNAT_TestSize.MEDIUM_LARGE_TEST));
        assertTrue(TNAT_SDK.getDownloadThroughputMeasurement() > 0);
        assertTrue(TNAT_SDK.getUploadThroughputMeasurement() > 0);

        Host.waitFor("the result broadcast", 5000, () -> results.size() == 1);
        Intent result = results.get(0);
        assertTrue(result.getBooleanExtra(TNAT_SDK.getQosTestExtraHasThroughput(), false));
        assertTrue(result.getBooleanExtra(TNAT_SDK.getQoSTestExtraPassed(), false));

        Host.waitFor("the QoS row of the test", 5000, () -> manualRow() >= 0);
        try (Cursor rows = TNAT_SDK.getQoSDataAsCursor()) {
            rows.moveToPosition(manualRow());
            assertEquals(TNAT_SDK.getUploadThroughputMeasurement(), rows.getDouble(rows.getColumnIndexOrThrow("Q1")), 1e-6);
            assertEquals(TNAT_SDK.getDownloadThroughputMeasurement(), rows.getDouble(rows.getColumnIndexOrThrow("Q2")), 1e-6);
            assertEquals(2048 * 1024, rows.getLong(rows.getColumnIndexOrThrow("TQ25")));
        }
    }

    /** The position of the QoS row of the manual test, or -1. */
    private static int manualRow() {
        try (Cursor rows = TNAT_SDK.getQoSDataAsCursor()) {
            while (rows.moveToNext()) {
                if (rows.getInt(rows.getColumnIndexOrThrow("TQ27")) == TNAT_SDK_TEST_TRIGGER_ENUM.OnManualRequest.getValue()) {
                    return rows.getPosition();
                }
            }
            return -1;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
