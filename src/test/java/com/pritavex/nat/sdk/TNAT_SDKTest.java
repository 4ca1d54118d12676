/*
 * Robolectric tests of the SDK settings on an initialized SDK that has not been started. Frequency
 * and packet setters reject values out of range, accepted values read back, and the reset restores
 * defaults and zeroes the automation deltas. Settings calls throw once the NAT state and the QoS
 * SDK are uninitialized. The nat section of a configuration file, parsed to a map, sets many
 * settings at once and carries its servers into the QoS preference keys.
 */
package com.pritavex.nat.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.TUException;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TNAT_SDKTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = NatHost.initialized();
    }

    @Test
    public void settingsKeepTheirRangesAndResetToDefaults() throws Exception {
        // The floors are 120 s for throughput and 30 s for server response; one second below is
        // refused with TUException, and the floor itself is accepted.
        assertEquals(120, TNAT_SDK.getMinPeriodicThroughputTestFrequency());
        assertEquals(30, TNAT_SDK.getMinServerResponseTestFrequency());
        try {
            TNAT_SDK.setPeriodicServerResponseTestFrequency(29);
            fail("below the 30 s floor");
        } catch (TUException expected) {
        }
        try {
            TNAT_SDK.setPeriodicThroughputTestFrequency(119);
            fail("below the 120 s floor");
        } catch (TUException expected) {
        }
        try {
            TNAT_SDK.setNumberOfServerResponseTestPackets(TNAT_SDK.getMaximumNumberOfPackets() + 1);
            fail("above the packet maximum");
        } catch (TUException expected) {
        }
        TNAT_SDK.setPeriodicServerResponseTestFrequency(30);
        TNAT_SDK.setPeriodicThroughputTestFrequency(600);
        // An export frequency of 0 turns periodic export off, as isPeriodicExportEnabled then
        // shows.
        TNAT_SDK.setPeriodicExportFrequency(0);
        assertEquals(30, TNAT_SDK.getServerResponseTestFrequency());
        assertEquals(600, TNAT_SDK.getPeriodicThroughputTestFrequency());
        assertFalse(TNAT_SDK.isPeriodicExportEnabled());
        AutomationConfiguration.setMinPassiveTestDelta(900);
        AutomationConfiguration.setMinThroughputTestDelta(900);

        // The reset also zeroes the AutomationConfiguration deltas set just before, not only the
        // TNAT_SDK settings.
        TNAT_SDK.resetNATSettingsToDefaultValues();
        assertEquals(0, AutomationConfiguration.getMinPassiveTestDelta());
        assertEquals(0, AutomationConfiguration.getMinThroughputTestDelta());
        assertEquals(60, TNAT_SDK.getServerResponseTestFrequency());
        assertEquals(300, TNAT_SDK.getPeriodicThroughputTestFrequency());
        assertTrue(TNAT_SDK.isPeriodicExportEnabled());
        assertEquals(1440, TNAT_SDK.getPeriodicExportFrequency());
    }

    @Test
    public void settingsNeedAnInitializedSdk() throws Exception {
        // Marks the NAT state uninitialized and uninitializes the QoS SDK, after which
        // isPassiveModeEnabled must throw TUException.
        SdkState.setInitialized(false);
        com.pritavex.qos.sdk.TTQoSSDK.unInitializeSDK();
        try {
            TNAT_SDK.isPassiveModeEnabled();
            fail("an uninitialized SDK refuses settings");
        } catch (TUException expected) {
        }
    }

    @Test
    public void configurationJsonAppliesItsNatAndQosSections() throws Exception {
        // The stand-in server's file: the library refuses it when served, for its signature.
        JSONObject served = new JSONObject(new String(
                Files.readAllBytes(Paths.get("stubs", "configuration.json")), StandardCharsets.UTF_8));
        // The file is read from stubs/configuration.json relative to the working directory, and
        // its nat object is turned into a map of strings.
        Map<String, String> nat = ConfigurationContainer.parseJsonToMap(served.getJSONObject("nat"));

        // Returns true once the map is applied; the getters below read back what it set.
        assertTrue(ConfigurationContainer.parseNatConfiguration(nat));
        assertFalse(TNAT_SDK.isPassiveModeEnabled());
        assertEquals(120, TNAT_SDK.getServerResponseTestFrequency());
        assertFalse(TNAT_SDK.isPeriodicThroughputTestEnabled());
        assertEquals(720, TNAT_SDK.getPeriodicExportFrequency());
        assertFalse(TNAT_SDK.isExportingOnCellular());
        assertTrue(TNAT_SDK.isCollectingWifiScans());
        assertEquals(50, TNAT_SDK.getLocationUpdateDistance());
        assertEquals(TNAT_SDK.TTNATLocationRequestType.PRIORITY_HIGH_ACCURACY, TNAT_SDK.getLocationRequestType());
        assertEquals(25, TNAT_SDK.getNumberOfServerResponseTestPackets());
        assertEquals(64, TNAT_SDK.getServerResponseTestPacketSize());
        assertEquals(TNAT_SDK.TNAT_TestSize.MICRO_TEST, TNAT_SDK.getThroughputTestSize());
        assertEquals("[Example Mobile]", AutomationConfiguration.getNetworkTestFilter().toString());
        // The configured test servers reach the keys the QoS tests read.
        TNAT_SDK_NetworkFilter.updateServerPreferences();
        // The keys are read back by their literal names, and the expected values are the download
        // server and echo host given in the configuration file.
        assertEquals("http://127.0.0.1/download/testfile",
                TUConfiguration.getValueFromPreferenceKey(app, "TTQoSSDK.getDownloadThroughputServer"));
        assertEquals("127.0.0.1", TUConfiguration.getValueFromPreferenceKey(app, "TTQoSSDK.getServerResponseTestHost"));
    }

}
