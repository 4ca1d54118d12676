/*
 * Checks the SDK's connection and location readers against Robolectric shadows. It covers the
 * Wi-Fi getters and then the cellular ones, captive-portal detection on a Wi-Fi network while
 * mobile is active, and a prepared snapshot with device, connection, Wi-Fi and address fields. It
 * also checks that a location update reaches the tracker. Each test starts from
 * NatHost.initialized(), and the two location tests share the point built by fix().
 */
package com.pritavex.nat.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.pritavex.testing.Host;
import com.pritavex.testing.StubGeocoder;
import com.pritavex.utilities.TUUtilityFunctions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ConnectionPartsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = NatHost.initialized();
    }

    @Test
    @SuppressWarnings("deprecation")
    public void connectionGettersReadTheWifiThenTheCellNetwork() throws Exception {
        Host.onWifi(app, "Cafe", "00:11:22:33:44:55");
        assertEquals(TNAT_ConnectionState.Wifi, TNAT_SDK.getCurrentConnectionType());
        assertEquals("Cafe", TNAT_SDK.getConnectedSSID());
        assertEquals("00:11:22:33:44:55", TNAT_SDK.getConnectedBSSID());
        assertEquals(-55, TNAT_SDK.getCurrentRSSI());

        Host.onMobile(app, TelephonyManager.NETWORK_TYPE_HSPA);
        GsmCellLocation cell = new GsmCellLocation();
        // setLacAndCid takes the LAC first, so 4021 is the area code and 77001 the cell id
        // asserted below.
        cell.setLacAndCid(4021, 77001);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCellLocation(cell);
        assertEquals(TNAT_ConnectionState.Mobile, TNAT_SDK.getCurrentConnectionType());
        assertTrue(TNAT_SDK.isCellularConnected());
        // This test never sets the provider name; it comes from the setup that runs before this
        // point.
        assertEquals("Example Mobile", TNAT_SDK.getConnectedServiceProvider());
        assertEquals(4021, TNAT_SDK.getConnectedLAC());
        assertEquals(77001, TNAT_SDK.getConnectedCID());
        // Once the device is on mobile, the SSID getter gives the empty string, not the last Wi-Fi
        // name.
        assertEquals("", TNAT_SDK.getConnectedSSID());
    }

    @Test
    public void captivePortalIsReadFromTheWifiNetworkWhileMobileIsActive() {
        Host.onMobile(app, TelephonyManager.NETWORK_TYPE_LTE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing every network first leaves only the Wi-Fi network added next, with id 7, as a
        // place to find the capability.
        shadowOf(cm).clearAllNetworks();
        Network wifi = ShadowNetwork.newInstance(7);
        // The network info is for a Wi-Fi network with subtype 0 that is available and connected.
        shadowOf(cm).addNetwork(wifi, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities captive = ShadowNetworkCapabilities.newInstance();
        shadowOf(captive).addCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
        // The captive-portal capability is attached only to the Wi-Fi network, not to the active
        // mobile one, so a positive result must come from reading that network.
        shadowOf(cm).setNetworkCapabilities(wifi, captive);
        assertTrue(TUUtilityFunctions.checkIfOnCaptivePortal(app, false));
    }

    /** The one fix both location tests give, in whichever order they run. */
    private static Location fix() {
        Location fix = new Location("fused");
        fix.setLatitude(49.28);
        fix.setLongitude(-123.12);
        fix.setAltitude(70);
        fix.setAccuracy(5);
        return fix;
    }

    // The SDK collects its snapshot once a process, so one test asks for every field it checks.
    @Test
    @Config(shadows = StubGeocoder.class)
    public void preparedObjectCarriesDeviceConnectionAndAddressFields() throws Exception {
        Host.onWifi(app, "Cafe", "00:11:22:33:44:55");
        // The address carries the fix's coordinates, 49.28 and -123.12, and the four fields
        // asserted at the end of the test.
        Address address = new Address(Locale.CANADA);
        address.setLatitude(49.28);
        address.setLongitude(-123.12);
        address.setLocality("Vancouver");
        address.setAdminArea("British Columbia");
        address.setCountryName("Canada");
        address.setPostalCode("V6B 1A1");
        StubGeocoder.know(address);
        // The location service is registered before SdkState.getLocationServices() is used to
        // deliver the fix.
        LocationTracker.registerLocationService();
        SdkState.getLocationServices().onLocationChanged(fix());

        List<TelemetrySnapshot> ready = new ArrayList<>();
        // Cellular is not asked for. The Wi-Fi group is filled because the device has been on
        // Wi-Fi since the start of the test.
        TNAT_SDK.prepareTutelaObject(app, ready::add, TTObjectFieldFlags.TTObjectDevice,
                TTObjectFieldFlags.TTObjectConnection, TTObjectFieldFlags.TTObjectWiFi,
                TTObjectFieldFlags.TTObjectLocation);
        // The callback fills the list, so at least one snapshot must have arrived by the time
        // prepareTutelaObject returns.
        assertTrue(ready.size() > 0);
        TelemetrySnapshot snapshot = ready.get(0);
        assertEquals(android.os.Build.MANUFACTURER, snapshot.getManufacturer());
        assertNotNull(snapshot.getOs());
        // The connection field holds the state's name, "Wifi".
        assertEquals("Wifi", snapshot.getConnection());
        assertEquals("Cafe", snapshot.getSsid());
        assertEquals("00:11:22:33:44:55", snapshot.getBssid());
        assertEquals("Vancouver", snapshot.getCity());
        assertEquals("British Columbia", snapshot.getRegion());
        assertEquals("Canada", snapshot.getCountry());
        assertEquals("V6B 1A1", snapshot.getMailCode());
    }

    @Test
    public void locationUpdateReachesTheTracker() throws Exception {
        // Unlike the snapshot test, this one also connects to location services and runs the
        // looper, so the update is processed before the getters are read.
        LocationTracker.registerLocationService();
        LocationTracker.connectToLocationServices();
        SdkState.getLocationServices().onLocationChanged(fix());
        Host.runLooper();
        assertEquals(49.28, LocationTracker.getLastKnownLatitude(), 1e-9);
        assertEquals(-123.12, LocationTracker.getLastKnownLongitude(), 1e-9);
        assertEquals(70, LocationTracker.getLastKnownAltitude(), 1e-9);
        // Stops the location services this test started.
        LocationTracker.stopLocationServices();
    }
}
