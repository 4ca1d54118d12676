package com.pritavex.testing;

import android.net.TrafficStats;

import com.pritavex.stubs.StubServers;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * Stand-in for the device's traffic counters, used by the tests: the bytes that really moved to
 * and from the stand-in throughput server; received is what it served, sent is what it was sent.
 */
@Implements(TrafficStats.class)
public class StubTrafficStats extends ShadowTrafficStats {

    @Implementation
    protected static long getTotalRxBytes() {
        try {
            return StubServers.start().bytesServed();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static long getTotalTxBytes() {
        try {
            return StubServers.start().bytesReceived();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
