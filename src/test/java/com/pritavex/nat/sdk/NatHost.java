package com.pritavex.nat.sdk;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import com.pritavex.testing.Host;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.dsc.UpdateManagerFactory;

import java.lang.reflect.Method;

/**
 * Starts the NAT SDK behind the deployment-key check: the licence check is left to refuse, and
 * the SDK is set up by the same code that a passed check runs.
 */
public final class NatHost {

    public static final String DEPLOYMENT_KEY = "not-a-valid-key";

    private NatHost() {
    }

    public static Application initialized() throws Exception {
        Application app = Host.app();
        // A passed check stores the key it checked and its expiry; this key would not pass.
        Host.storePassedKey(app, DEPLOYMENT_KEY);
        SdkState.setApplication(app);
        SdkState.setContext(app);
        // What the initialization receiver does once the key has passed:
        SdkState.setUpdateManager(UpdateManagerFactory.getAnUpdateManager(app));
        Method setUpSdk = AutomatedCollection.class.getDeclaredMethod("setUpSdk", Context.class);
        setUpSdk.setAccessible(true);
        setUpSdk.invoke(null, app);
        if (PreferenceStore.getLastExportTime(app) == 0L) {
            PreferenceStore.setLastExportTime(app, System.currentTimeMillis());
        }
        return app;
    }

    public static int connectionRows() {
        try {
            return TNAT_SDK.getConnectionDataCount();
        } catch (TUException e) {
            throw new AssertionError(e);
        }
    }

    /** The QoS rows, moved to the one a manual test wrote, or null while there is none. */
    public static Cursor manualTestRow() throws TUException {
        return testRow(TNAT_SDK_TEST_TRIGGER_ENUM.OnManualRequest);
    }

    /** The QoS rows, moved to the one a test of the trigger wrote, or null while there is none. */
    static Cursor testRow(TNAT_SDK_TEST_TRIGGER_ENUM trigger) throws TUException {
        Cursor rows = TNAT_SDK.getQoSDataAsCursor();
        while (rows.moveToNext()) {
            if (rows.getInt(rows.getColumnIndexOrThrow("TQ27")) == trigger.getValue()) {
                return rows;
            }
        }
        rows.close();
        return null;
    }

    static boolean hasManualTestRow() {
        return hasTestRow(TNAT_SDK_TEST_TRIGGER_ENUM.OnManualRequest);
    }

    static boolean hasTestRow(TNAT_SDK_TEST_TRIGGER_ENUM trigger) {
        try (Cursor row = testRow(trigger)) {
            return row != null;
        } catch (TUException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts collection and waits for the row of the connection it finds. */
    public static void startAndWaitForFirstConnection() throws Exception {
        TNAT_SDK.start();
        Host.waitFor("the first connection row", 20000, () -> connectionRows() == 1);
    }

    /** Starts collection outside passive mode and waits for the row of the test run on start. */
    static void startAndWaitForTheStartTest() throws Exception {
        startAndWaitForFirstConnection();
        Host.waitFor("the row of the test run on start", 20000, () -> hasTestRow(TNAT_SDK_TEST_TRIGGER_ENUM.OnStart));
    }
}
