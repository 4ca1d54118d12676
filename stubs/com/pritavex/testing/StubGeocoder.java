package com.pritavex.testing;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the device's geocoder, used by the tests: it knows the addresses it is given and
 * answers, for a point, those at that latitude and longitude, at most maxResults of them.
 */
@Implements(Geocoder.class)
public class StubGeocoder {

    private static final List<Address> known = new CopyOnWriteArrayList<>();

    public static void know(Address address) {
        known.add(address);
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address address : known) {
            if (found.size() < maxResults && address.getLatitude() == latitude && address.getLongitude() == longitude) {
                found.add(address);
            }
        }
        return found;
    }
}
