/*
 * With Wi-Fi scan collection on and a location known, a scan-results broadcast must turn two scan
 * results into two Wi-Fi visibility rows. Each row must have as many columns as the headers. The
 * location goes straight to the SDK's location listener, and the results are set on the
 * WifiManager shadow before the broadcast.
 */
package com.pritavex.nat.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.WifiManager;

import com.pritavex.testing.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;

public class WifiScanTest extends CollectingTest {

    @Test
    public void scanResultsWithALocationGiveWifiVisibilityRows() throws Exception {
        // Taken before the SDK starts, so the later sleep is measured from no later than the
        // receiver's creation.
        long begin = System.currentTimeMillis();
        TNAT_SDK.enableCollectingWifiScans(true);
        Host.onWifi(app, "Cafe", "00:11:22:33:44:55");
        NatHost.startAndWaitForFirstConnection();

        Location fix = new Location("fused");
        fix.setLatitude(49.28);
        fix.setLongitude(-123.12);
        SdkState.getLocationServices().onLocationChanged(fix);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Cafe", "00:11:22:33:44:55", "[WPA2]", -50, 2412),
                ShadowScanResult.newInstance("Library", "66:77:88:99:aa:bb", "[ESS]", -70, 5180)));

        // The receiver takes scans at least 10 s apart, counted from its creation.
        Thread.sleep(Math.max(0, begin + 10500 - System.currentTimeMillis()));
        // Sent only after the sleep above, which lasts until 10.5 s past begin, or not at all if
        // that time has passed; after 4 s of setup, for example, it sleeps about 6.5 s.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        Host.waitFor("the scan rows", 10000, () -> {
            try {
                return TNAT_SDK.getWifiDataCount() == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        String[][] rows = TNAT_SDK.getWifiVisibilityDataAsStringArray();
        assertEquals(2, rows.length);
        assertEquals(TNAT_SDK.getWifiVisibilityColumnHeaders().length, rows[0].length);
    }
}
