/*
 * Serves Geocoder.getFromLocation in tests from one static list that the tests fill, whatever the
 * Geocoder instance.
 */
package zalnedex.solunar;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The platform geocoder for tests: Robolectric's own shadow keeps its addresses per instance,
 * while the app creates a new Geocoder for each lookup, so the addresses are kept for all.
 */
@Implements(Geocoder.class)
public class PlatformGeocoderShadow {

    /**
     * Filled by tests and shared by every Geocoder instance.
     */
    public static List<Address> addresses = new ArrayList<Address>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Coordinates are ignored and a copy of the first maxResults entries is returned: three
        // stored and 1 asked gives one, and none stored gives an empty list.
        return new ArrayList<Address>(addresses.subList(0, Math.min(maxResults, addresses.size())));
    }

    @Resetter
    public static void reset() {
        addresses = new ArrayList<Address>();
    }
}
