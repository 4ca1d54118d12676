/*
 * Checks that clearLogs, called after collection has recorded its first connection, leaves the
 * connection table empty. It then waits up to ten seconds for the device row to be written back
 * while collection keeps running.
 */
package com.pritavex.nat.sdk;

import static org.junit.Assert.*;
import com.pritavex.testing.Host;
import com.pritavex.utilities.TUException;

import org.junit.Test;

public class ClearLogsTest extends CollectingTest {

    @Test
    public void clearLogsEmptiesTheTablesAndKeepsTheDevice() throws Exception {
        NatHost.startAndWaitForFirstConnection();
        TNAT_SDK.clearLogs();
        assertEquals(0, NatHost.connectionRows());
        // The device row is written again; collection goes on and records the connection anew.
        Host.waitFor("the device row again", 10000, () -> {
            try {
                return TNAT_SDK.getDeviceDataAsStringArray().length == 1;
            } catch (TUException e) {
                // Wrapped because the wait condition is a lambda that cannot throw the checked
                // TUException; the error then fails the test.
                throw new AssertionError(e);
            }
        });
    }
}
