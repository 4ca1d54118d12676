/*
 * Robolectric tests of the SDK object from TutelaSDKFactory.getTheSDK(). They cover initialization
 * with refused keys, the service's running state and stop, AAID storage and the location
 * permission check. Each test gets an Application from Host.app, which starts the local HTTP and
 * UDP servers and grants the SDK's permissions. Before any SDK call, setUp registers a recorder
 * for local broadcasts of INITIALIZATION_COMPLETE_ACTION. Each initialization outcome is read from
 * the newest recorded intent's boolean extra. Tests that reach the servers poll the main looper
 * with Host.waitFor until a broadcast arrives, because those servers answer key checks and
 * registration with 403.
 */
package com.pritavex.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.pritavex.nat.sdk.TNAT_SDK;
import com.pritavex.sdk.framework.extended.TutelaSDKConfig;
import com.pritavex.testing.Host;
import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.deviceinformation.TUDeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TutelaSDKTest {

    private Application app;
    /**
     * Filled on the main looper by the receiver registered in setUp, so it stays empty until the
     * looper runs.
     */
    private List<Intent> statuses;

    @Before
    public void setUp() throws Exception {
        app = Host.app();
        // Registered before any initialize call, because a local broadcast reaches only receivers
        // already registered when it is sent.
        statuses = Host.localBroadcasts(app, TutelaSDK.INITIALIZATION_COMPLETE_ACTION);
    }

    private boolean lastStatus() {
        // Precondition: at least one broadcast was recorded, or get throws. The default is true,
        // so an intent without the extra counts as success and makes the assertFalse checks fail.
        return statuses.get(statuses.size() - 1).getBooleanExtra(TutelaSDK.INITIALIZATION_COMPLETE_EXTRA, true);
    }

    /**
     * A refusal must happen twice over: a TUException with the given message thrown from the call
     * itself, then exactly one false status broadcast.
     */
    private void expectRefused(String key, String message) {
        try {
            TutelaSDKFactory.getTheSDK().initializeWithDeploymentKey(key, app);
            fail("expected a TUException");
        } catch (TUException e) {
            assertEquals(message, e.getMessage());
        }
        // The status broadcast is delivered on the main looper, so without this idle the size
        // check sees zero.
        Host.runLooper();
        assertEquals(1, statuses.size());
        assertFalse(lastStatus());
    }

    @Test
    public void nullDeploymentKeyIsRefusedWithFalseStatus() throws Exception {
        // Even in FOREGROUND init mode, a null key is refused before any network call.
        TutelaSDKFactory.getTheSDK().setConfig(TutelaSDKConfig.builder()
                .initMode(TutelaSDKConfig.TutelaSDKInitMode.FOREGROUND).build());
        expectRefused(null, TUException.InvalidAPIKeyException);
    }

    @Test
    public void placeholderDeploymentKeyIsRefusedWithFalseStatus() throws Exception {
        expectRefused("your tutela deployment key", TUException.DefaultAPIKeyException);
    }

    @Test
    public void deploymentKeyFailingTheLicenceCheckGivesFalseStatus() throws Exception {
        // The key goes to tokenCheck.php, which always answers 403. Host.waitFor idles the looper
        // every 25 ms for up to 30 s.
        TutelaSDKFactory.getTheSDK().initializeWithDeploymentKey("thecrowd-0000-salt", app);
        Host.waitFor("the key status", 30000, () -> !statuses.isEmpty());
        assertFalse(lastStatus());
        // The refused key is not kept as the deployment key.
        assertEquals(null, TUConfiguration.getDeploymentKey(app));
    }

    @Test
    public void keyThatNeverPassedIsCheckedWhileAnotherKeysPassIsCached() throws Exception {
        // Key A is stored with an expiry 86400 s ahead. Key B has no cached pass, so it is checked
        // online, refused, and TNAT_SDK stays uninitialized.
        Host.storePassedKey(app, "key-A");
        TutelaSDKFactory.getTheSDK().initializeWithDeploymentKey("never-checked-key-B", app);
        Host.waitFor("the key status", 30000, () -> !statuses.isEmpty());
        assertFalse(lastStatus());
        assertFalse(TNAT_SDK.isInitialized());
    }

    @Test
    public void apiKeyRefusedByRegistrationGivesFalseStatus() throws Exception {
        // register.php reads the body and answers 403, so no deployment key comes back.
        TutelaSDKFactory.getTheSDK().initializeWithApiKey("an-api-key", app);
        Host.waitFor("the key status", 30000, () -> !statuses.isEmpty());
        assertFalse(lastStatus());
    }

    @Test
    public void serviceIsActiveOnlyWhileRunningAndStopsOnRequest() {
        TutelaSDK sdk = TutelaSDKFactory.getTheSDK();
        // The shadow ActivityManager lists no running services yet.
        assertFalse(sdk.isTutelaServiceActive(app));

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, TutelaSDKService.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Listing a RunningServiceInfo whose component is TutelaSDKService is what the active
        // check looks for.
        shadowOf(am).setServices(Collections.singletonList(running));
        assertTrue(sdk.isTutelaServiceActive(app));

        sdk.stopTutelaService(app);
        // getNextStoppedService yields the intent passed to stopService, which names the service
        // class.
        assertEquals(TutelaSDKService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Set to run in the foreground, the service enters it on its first start too.
        TutelaSDKService.setUseInForegroundService(true);
        TutelaSDKService service = Robolectric.buildService(TutelaSDKService.class).create().startCommand(0, 1).get();
        // The flag is static, so it is reset before asserting to keep later tests starting the
        // service normally.
        TutelaSDKService.setUseInForegroundService(false);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void aaidIsStoredForTheDevice() {
        TutelaSDKFactory.getTheSDK().setAaid("aaid-1234", app);
        assertEquals("aaid-1234", TUDeviceInfo.getAaid(app));
    }

    @Test
    public void locationPermissionCheckFollowsTheGrant() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Host.app granted both location permissions, so the check starts true.
        assertTrue(TutelaSDKFactory.getTheSDK().checkLocationPermissions(activity));
        shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        assertFalse(TutelaSDKFactory.getTheSDK().checkLocationPermissions(activity));
    }
}
