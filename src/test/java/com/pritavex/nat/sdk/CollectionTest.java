/*
 * Runs one collection cycle end to end. A charging battery at 57 of 100 is planted before start.
 * The test then checks the device row, the battery value in the passive QoS row, and that the
 * phone listener picks up signal strength and operator name. After stop, it checks that the QoS
 * tests stay paused and that later signal changes are ignored.
 */
package com.pritavex.nat.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.BatteryManager;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.pritavex.testing.Host;
import com.pritavex.utilities.TUPhoneStateListener;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class CollectionTest extends CollectingTest {

    @Test
    public void startRecordsDeviceConnectionBatteryAndSignalAndStopEndsCollection() throws Exception {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 57);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        // Sticky, so the intent is still there when collection reads the battery state after
        // start; a plain broadcast sent now would be gone by then.
        app.sendStickyBroadcast(battery);

        NatHost.startAndWaitForFirstConnection();
        assertTrue(TNAT_SDK.isRunning());
        String[][] device = TNAT_SDK.getDeviceDataAsStringArray();
        assertEquals(1, device.length);
        // Column 5 of the device row holds the SDK version.
        assertEquals(SystemConfiguration.getSdkVersion(), device[0][5]);

        // In passive mode each run of the tests records a QoS row with the device's state.
        Host.waitFor("a passive QoS row", 10000, () -> {
            try {
                return TNAT_SDK.getQoSDataCount() > 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        try (Cursor qos = TNAT_SDK.getQoSDataAsCursor()) {
            qos.moveToFirst();
            // TQ15 holds the battery level as a fraction of the scale: 57 / 100 = 0.57.
            assertEquals(0.57, qos.getDouble(qos.getColumnIndexOrThrow("TQ15")), 1e-6);
        }

        // The phone listener hears signal strength and service state while collecting, and
        // nothing once stopped.
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A fresh instance is used for its identity only: assertSame below checks that the
        // listener kept this exact object.
        SignalStrength strength = ReflectionHelpers.callConstructor(SignalStrength.class);
        shadowOf(telephony).setSignalStrength(strength);
        ServiceState service = new ServiceState();
        service.setOperatorName("Example Mobile", "EM", "310260");
        shadowOf(telephony).setServiceState(service);
        // The listener's callbacks run only when the looper is run, so the checks come after it.
        Host.runLooper();
        assertSame(strength, TUPhoneStateListener.getSignalStrength());
        assertEquals("Example Mobile", TUPhoneStateListener.getOperatorName());

        TNAT_SDK.stop();
        assertFalse(TNAT_SDK.isRunning());
        // The stop's passive record does not resume the QoS tests.
        assertTrue(AutomatedCollection.qosPaused);
        // Another new instance after stop. A listener that was still registered would replace the
        // stored strength, and assertSame would then fail.
        shadowOf(telephony).setSignalStrength(ReflectionHelpers.callConstructor(SignalStrength.class));
        Host.runLooper();
        assertSame(strength, TUPhoneStateListener.getSignalStrength());
    }
}
