/*
 * With passive mode off and the device on Wi-Fi, starting collection must store a QoS row with the
 * OnStart trigger; the helper's wait is the whole assertion.
 */
package com.pritavex.nat.sdk;

import com.pritavex.testing.Host;

import org.junit.Test;

public class SelfStartedQoSTest extends CollectingTest {

    @Test
    public void qosTestTheSdkRunsOnStartStoresItsRow() throws Exception {
        TNAT_SDK.enablePassiveMode(false);
        Host.onWifi(app, "Cafe", "00:11:22:33:44:55");
        NatHost.startAndWaitForTheStartTest();
    }
}
