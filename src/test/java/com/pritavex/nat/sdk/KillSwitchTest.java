/*
 * Logs as many errors as the daily limit allows and checks that this turns on the kill switch and
 * stops the SDK. A later initialization then yields a single unsuccessful initialization broadcast
 * and does not start the SDK.
 */
package com.pritavex.nat.sdk;

import static org.junit.Assert.*;
import android.content.Intent;
import com.pritavex.testing.Host;

import org.junit.Test;

import java.util.List;

public class KillSwitchTest extends CollectingTest {

    @Test
    public void errorLimitTurnsOnTheKillSwitchAndKeepsTheSdkStopped() throws Exception {
        NatHost.startAndWaitForFirstConnection();
        List<Intent> inits = Host.localBroadcasts(app, TNAT_SDK.getInitializationCompleteAction());
        // getMaxDailyErrors calls are enough to trip the switch.
        for (int i = 0; i < ErrorLimitLogger.getMaxDailyErrors(); i++) {
            ErrorLimitLogger.logErrorWithThrowable("test", "failure " + i, new RuntimeException());
        }
        assertTrue(PreferenceStore.isKillSwitchActivated(app));
        assertFalse(TNAT_SDK.isRunning());

        TNAT_SDK.initializeRunningInForeground(NatHost.DEPLOYMENT_KEY, app);
        Host.runLooper();
        // Only the one initialization after the kill switch is counted, because the listener was
        // registered after collection had started.
        assertEquals(1, inits.size());
        assertFalse(inits.get(0).getBooleanExtra(TNAT_SDK.getInitializationComplete_SuccessExtra(), true));
    }
}
