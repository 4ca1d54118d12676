package com.pritavex.example;

import android.app.Application;
import android.content.Intent;

import com.pritavex.nat.sdk.NatHost;
import com.pritavex.nat.sdk.TNAT_SDK;
import com.pritavex.sdk.framework.TutelaSDK;
import com.pritavex.sdk.framework.TutelaSDKFactory;
import com.pritavex.sdk.framework.extended.TutelaSDKConfig;
import com.pritavex.stubs.StubServers;
import com.pritavex.testing.Host;
import com.pritavex.utilities.TUBroadcastConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The host app's part, with Robolectric as the device: configure and initialize the SDK (the
 * stand-in key check refuses), then, behind the key check, collect, run one QoS test and export
 * to the stand-in servers. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    @Test
    public void run() throws Exception {
        Application app = Host.app();
        System.out.println("Stand-in servers at " + StubServers.start().origin());

        TutelaSDK sdk = TutelaSDKFactory.getTheSDK();
        List<Intent> status = Host.localBroadcasts(app, TutelaSDK.INITIALIZATION_COMPLETE_ACTION);
        sdk.setConfig(TutelaSDKConfig.builder().initMode(TutelaSDKConfig.TutelaSDKInitMode.FOREGROUND).build());
        sdk.initializeWithDeploymentKey("thecrowd-0000-salt", app);
        Host.waitFor("the key status", 30000, () -> !status.isEmpty());
        System.out.println("Deployment key accepted: "
                + status.get(0).getBooleanExtra(TutelaSDK.INITIALIZATION_COMPLETE_EXTRA, false));

        // Behind the key check: what a passed check sets up, then collection as the SDK starts it.
        NatHost.initialized();
        Host.onWifi(app, "Cafe", "00:11:22:33:44:55");
        NatHost.startAndWaitForFirstConnection();
        String[] connection = TNAT_SDK.getConnectionDataAsStringArray()[0];
        System.out.println("Collecting: connection row with SSID " + connection[9] + ", BSSID " + connection[8]);

        boolean passed = TNAT_SDK.startServerResponseTestBlocking();
        System.out.println("Server response test passed: " + passed + ", average latency "
                + TNAT_SDK.getAverageLatency() + " ms over " + TNAT_SDK.getNumPacketsSent() + " packets");

        List<Intent> exported = Host.localBroadcasts(app, TUBroadcastConstants.getExportComplete_Action());
        TNAT_SDK.exportDB(true);
        Host.waitFor("the export", 30000, () -> !exported.isEmpty());
        System.out.println("Export succeeded: " + exported.get(0).getBooleanExtra(TNAT_SDK.getExportCompleteSuccess_Extra(), false)
                + ", stored by the upload server: " + StubServers.start().uploads());
        TNAT_SDK.stop();
    }
}
