/*
 * Runs a manual medium-large throughput test on Wi-Fi after the start test has finished, with
 * StubTrafficStats in use. The download and upload measurements must both be positive, and the
 * result broadcast must mark both throughput and a pass. The manual-trigger QoS row must hold the
 * same upload in Q1, the same download in Q2, and 2048 KiB in TQ25.
 */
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
        // The test the SDK runs by itself on start is over before the manual one.
        NatHost.startAndWaitForTheStartTest();
        // Broadcasts are collected only from here on, so the first entry is the manual test's
        // result.
        List<Intent> results = Host.localBroadcasts(app, TTQoSSDK.getQoSTestAction());

        assertTrue(TNAT_SDK.startActiveThroughputTest(TNAT_SDK.TNAT_TestSize.MEDIUM_LARGE_TEST));
        assertTrue(TNAT_SDK.getDownloadThroughputMeasurement() > 0);
        assertTrue(TNAT_SDK.getUploadThroughputMeasurement() > 0);

        Host.waitFor("the result broadcast", 5000, () -> results.size() == 1);
        Intent result = results.get(0);
        assertTrue(result.getBooleanExtra(TNAT_SDK.getQosTestExtraHasThroughput(), false));
        assertTrue(result.getBooleanExtra(TNAT_SDK.getQoSTestExtraPassed(), false));

        Host.waitFor("the QoS row of the test", 5000, NatHost::hasManualTestRow);
        try (Cursor row = NatHost.manualTestRow()) {
            assertEquals(TNAT_SDK.getUploadThroughputMeasurement(), row.getDouble(row.getColumnIndexOrThrow("Q1")), 1e-6);
            assertEquals(TNAT_SDK.getDownloadThroughputMeasurement(), row.getDouble(row.getColumnIndexOrThrow("Q2")), 1e-6);
            // TQ25 is compared with 2048 * 1024 = 2,097,152 for the medium-large size.
            assertEquals(2048 * 1024, row.getLong(row.getColumnIndexOrThrow("TQ25")));
        }
    }
}
