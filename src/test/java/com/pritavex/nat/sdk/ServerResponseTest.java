/*
 * Exercises the blocking server response test against the local echo stub. A passing run
 * broadcasts a result without throughput, sends every configured packet with none lost, and
 * reports latency figures in range. It also stores a manual-trigger QoS row whose Q3 holds the
 * average latency. With the echo stopped, the same call returns false, broadcasts a failure and
 * leaves the average latency at the SDK's default error code.
 */
package com.pritavex.nat.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.pritavex.stubs.StubServers;
import com.pritavex.qos.sdk.TTQoSSDK;
import com.pritavex.testing.Host;

import org.junit.Test;

import java.util.List;

public class ServerResponseTest extends CollectingTest {

    @Test
    public void echoGivesMeasuredRoundTripsAndAStoppedEchoFails() throws Exception {
        // Outside passive mode the QoS rows hold the measured values.
        TNAT_SDK.enablePassiveMode(false);
        Host.onWifi(app, "Cafe", "00:11:22:33:44:55");
        // The test the SDK runs by itself on start is over before the manual one.
        NatHost.startAndWaitForTheStartTest();
        // Listening starts after the start test, so the list collects only the two manual runs
        // below and the waits expect one and then two entries.
        List<Intent> results = Host.localBroadcasts(app, TTQoSSDK.getQoSTestAction());

        assertTrue(TNAT_SDK.startServerResponseTestBlocking());
        Host.waitFor("the result broadcast", 5000, () -> results.size() == 1);
        Intent result = results.get(0);
        assertTrue(result.getBooleanExtra(TNAT_SDK.getQoSTestExtraPassed(), false));
        assertFalse(result.getBooleanExtra(TNAT_SDK.getQosTestExtraHasThroughput(), true));
        assertEquals(TNAT_SDK.getNumberOfServerResponseTestPackets(), TNAT_SDK.getNumPacketsSent());
        assertEquals(0, TNAT_SDK.getNumberofPacketsLost());
        assertEquals(0.0, TNAT_SDK.getPacketLossPercentage(), 0.0);
        assertTrue(TNAT_SDK.getAverageLatency() >= 0 && TNAT_SDK.getAverageLatency() < 1000);
        assertTrue(TNAT_SDK.getMinimumLatency() <= TNAT_SDK.getMaximumLatency());
        assertTrue(TNAT_SDK.getAverageJitterResults() >= 0);

        Host.waitFor("the QoS row of the test", 5000, NatHost::hasManualTestRow);
        try (Cursor row = NatHost.manualTestRow()) {
            // Q3 is matched with contains, so the stored text need only include the string form of
            // the average latency.
            assertTrue(row.getString(row.getColumnIndexOrThrow("Q3")).contains(String.valueOf(TNAT_SDK.getAverageLatency())));
        }

        StubServers.start().stopEcho();
        try {
            assertFalse(TNAT_SDK.startServerResponseTestBlocking());
            Host.waitFor("the failure broadcast", 5000, () -> results.size() == 2);
            assertFalse(results.get(1).getBooleanExtra(TNAT_SDK.getQoSTestExtraPassed(), true));
            assertEquals(TNAT_SDK.getDefaultErrorCode(), TNAT_SDK.getAverageLatency(), 0.0);
        } finally {
            StubServers.start().startEcho();
        }
    }
}
