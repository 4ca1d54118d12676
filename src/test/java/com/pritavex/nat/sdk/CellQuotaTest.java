/*
 * Checks the monthly cellular quota with stored usage 1000 bytes below the limit. On LTE, a micro
 * throughput test is refused and the stored usage stays the same. A packet test is allowed and its
 * bytes are added to the usage. On Wi-Fi, the same throughput test is allowed despite the nearly
 * spent quota.
 */
package com.pritavex.nat.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.telephony.TelephonyManager;

import com.pritavex.qos.sdk.TTQoSTestSize;
import com.pritavex.testing.Host;
import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.dsc.TUUpdaterFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CellQuotaTest {

    @Test
    public void monthlyCellQuotaRefusesATestPastItsLimitOnlyOnMobile() throws Exception {
        Application app = NatHost.initialized();
        long quota = TUUpdaterFactory.getATuUpdater(app).getMobileMonthlyQuota();
        String nearlySpent = String.valueOf(quota - 1000);
        // Usage is kept as a decimal string in shared preferences, which is why the assertions
        // compare strings.
        TUConfiguration.setValueFromPreferenceKey(app, TUConfiguration.sharedPreferenceCurrentMonthlyCellUsageKey, nearlySpent);

        Host.onMobile(app, TelephonyManager.NETWORK_TYPE_LTE);
        assertFalse(MobileQoSChecks.isThroughputTestAllowed(app, TTQoSTestSize.TestSize.MICRO_TEST));
        assertEquals(nearlySpent, TUConfiguration.getValueFromPreferenceKey(app,
                TUConfiguration.sharedPreferenceCurrentMonthlyCellUsageKey));
        // 20 one-byte datagrams with their headers fit in what is left, and are counted.
        assertTrue(MobileQoSChecks.isPacketTestAllowed(app));
        // Expected usage is the start value plus 20 datagrams of 29 bytes: quota - 1000 + 580,
        // still within the quota.
        assertEquals(String.valueOf(quota - 1000 + 20 * 29), TUConfiguration.getValueFromPreferenceKey(app,
                TUConfiguration.sharedPreferenceCurrentMonthlyCellUsageKey));

        // Wi-Fi traffic is not measured against the cellular quota, so the same stored figure does
        // not block the test here.
        Host.onWifi(app, "Cafe", "00:11:22:33:44:55");
        assertTrue(MobileQoSChecks.isThroughputTestAllowed(app, TTQoSTestSize.TestSize.MICRO_TEST));
    }
}
