/*
 * Robolectric tests of how the library reacts to the servers that Host.app starts. Registration
 * and the key check both answer 403, and the configuration lookup sends a SHA-256 hex digest of
 * the file split across four Signature headers in place of a signature, which the update manager
 * rejects.
 */
package com.pritavex.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.pritavex.nat.sdk.TNAT_SDK;
import com.pritavex.testing.Host;
import com.pritavex.utilities.dsc.CPPSharedPreferences;
import com.pritavex.utilities.dsc.UpdateManager;
import com.pritavex.utilities.dsc.UpdateManagerFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StandInServersTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.app();
    }

    @Test
    public void registrationAndDeploymentKeyCheckRefuse() throws Exception {
        // When register.php refuses, the blocking call returns the default error code as a string
        // rather than a key.
        assertEquals(String.valueOf(TUException.getDefaultErrorCode()),
                TURegistration.retrieveDeploymentKeyGivenKeyBlocking(app, "an-api-key", "thecrowd"));
        assertFalse(TURegistration.onlineDeploymentTokenTest(app, "any-deployment-key", null));
        // The key server's refusal marks the key as failed, and a failed key stays refused even
        // when it is the stored one.
        assertTrue(TURegistration.getTokenExpiredPreference(app));
        // Storing the refused key as the deployment key checks that the failed-key flag, not just
        // the stored value, decides initialization.
        TUConfiguration.setValueFromPreferenceKey(app, TUConfiguration.sharedPreferenceDeploymentKey, "any-deployment-key");
        // Registered before initializing so the single outcome broadcast is captured.
        List<Intent> inits = Host.localBroadcasts(app, TNAT_SDK.getInitializationCompleteAction());
        TNAT_SDK.initializeRunningInForeground("any-deployment-key", app);
        // Delivers the queued local broadcast on the main looper.
        Host.runLooper();
        assertEquals(1, inits.size());
        assertFalse(inits.get(0).getBooleanExtra(TNAT_SDK.getInitializationComplete_SuccessExtra(), true));
        assertFalse(TNAT_SDK.isInitialized());
    }

    @Test
    public void servedConfigurationIsRefusedByTheSignatureCheck() throws Exception {
        List<Intent> refreshed = Host.localBroadcasts(app, UpdateManager.REFRESHBROADCASTACTION);
        UpdateManager manager = UpdateManagerFactory.getAnUpdateManager(app);
        // Runs the lookup against /config/configlookup, then the looper delivers exactly one
        // refresh broadcast.
        manager.refreshConfiguration(true);
        Host.runLooper();

        assertEquals(1, refreshed.size());
        assertFalse(refreshed.get(0).getBooleanExtra(UpdateManager.SUCCESS_DOWNLOADING, true));
        // A rejected signature is not kept, and no nat section is stored.
        assertNull(manager.getLastValidSignature());
        assertTrue(manager.getConfigurationJSON("nat") == null || manager.getConfigurationJSON("nat").isEmpty());
        // The served timestamps passed: the expiry the stand-in sent was kept before the check.
        long expiry = Long.parseLong(new CPPSharedPreferences(app).getLatestConfiguration("updateManagerExpiry"));
        assertTrue(expiry > System.currentTimeMillis());
    }
}
