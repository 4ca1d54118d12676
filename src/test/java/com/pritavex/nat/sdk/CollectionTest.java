package com.pritavex.nat.sdk;

import static org.junit.Assert.*;


import org.junit.Test;

public class CollectionTest extends CollectingTest {

    @Test
    public void startRecordsDeviceAndConnectionAndStopEndsCollection() throws Exception {
        NatHost.startAndWaitForFirstConnection();
        assertTrue(TNAT_SDK.isRunning());
        String[][] device = TNAT_SDK.getDeviceDataAsStringArray();
        assertEquals(1, device.length);
        assertEquals(SystemConfiguration.getSdkVersion(), device[0][5]);

        TNAT_SDK.stop();
        assertFalse(TNAT_SDK.isRunning());
    }

}
