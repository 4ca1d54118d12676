package com.pritavex.nat.sdk;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A test of collection, which keeps its state in static fields: each subclass runs in its own
 * JVM with one test, starting behind the licence check and stopping at the end.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CollectingTest {

    protected Application app;

    @Before
    public void initialize() throws Exception {
        app = NatHost.initialized();
    }

    @After
    public void stopCollection() throws Exception {
        if (TNAT_SDK.isRunning()) {
            TNAT_SDK.stop();
        }
    }
}
