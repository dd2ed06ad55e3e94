// Stands in for the host's geocoding service (what Android's Geocoder answers the app's AddressGeocoder and LocationAddressResolver) under Robolectric.
package stub.host;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Host side under Robolectric: the answers of the device's geocoding service, which a run or a test gives with
 * addPlace (Robolectric's own ShadowGeocoder keeps its answers per Geocoder object, and the app makes its own).
 * A name lookup finds the place of that name (case and outer spaces ignored); a position lookup finds the place
 * nearest to it within 1 km. Active for every test through "shadows=" in src/test/resources/robolectric.properties.
 */
@Implements(Geocoder.class)
public class ShadowHostGeocoder {
    private static final List<Address> places = new ArrayList<>();

    public static synchronized void addPlace(String addressLine, double latitude, double longitude) {
        Address place = new Address(Locale.getDefault());
        place.setAddressLine(0, addressLine);
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        places.add(place);
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        // Android's Geocoder throws IllegalArgumentException on a null name; here a null name
        // gives an empty list while no place has been added, and a NullPointerException once one
        // has.
        List<Address> found = new ArrayList<>();
        synchronized (ShadowHostGeocoder.class) {
            for (Address place : places)
                if (found.size() < maxResults && place.getAddressLine(0).equalsIgnoreCase(locationName.trim()))
                    found.add(place);
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Latitude and longitude are not range-checked here, unlike Android's Geocoder, which
        // throws IllegalArgumentException outside -90 to 90 and -180 to 180.
        List<Address> found = new ArrayList<>();
        Address nearest = null;
        float nearestDistance = 1000;
        float[] distance = new float[1];
        synchronized (ShadowHostGeocoder.class) {
            for (Address place : places) {
                Location.distanceBetween(latitude, longitude, place.getLatitude(), place.getLongitude(), distance);
                if (distance[0] <= nearestDistance) {
                    nearest = place;
                    nearestDistance = distance[0];
                }
            }
        }
        if (nearest != null && maxResults > 0)
            found.add(nearest);
        return found;
    }
}
