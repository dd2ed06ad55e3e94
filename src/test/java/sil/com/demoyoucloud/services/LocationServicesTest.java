package sil.com.demoyoucloud.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.host.ShadowHostGeocoder;

@RunWith(RobolectricTestRunner.class)
public class LocationServicesTest {

    /** Collects the one answer a geocoding helper posts, as the screens' handlers read it. */
    static class Answer extends Handler {
        String address;

        Answer() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == 1)
                address = message.getData().getString("address");
        }

        String await() throws InterruptedException {
            long deadline = System.currentTimeMillis() + 10000;
            while (address == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return address;
        }
    }

    @Test
    public void trackerAndGeocoderAnswerWithTheHostsFixAndPlaces() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.9716);
        fix.setLongitude(77.5946);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ShadowHostGeocoder.addPlace("12 Market Road Bengaluru", 12.9719, 77.5937);

        LocationTracker tracker = new LocationTracker(context);
        assertTrue(tracker.canGetLocation() && tracker.hasLocation());
        assertEquals(12.9716, tracker.getLatitude(), 1e-9);
        assertEquals(77.5946, tracker.getLongitude(), 1e-9);

        Answer merchant = new Answer();
        new AddressGeocoder().getLatLngFromAddress(" 12 Market Road Bengaluru ", context, merchant);
        assertEquals("12.9719~77.5937", merchant.await());

        Answer spot = new Answer();
        LocationAddressResolver.getAddressFromLocation(tracker.getLatitude(), tracker.getLongitude(), context, spot);
        assertEquals("12 Market Road Bengaluru", spot.await());
    }

    @Test
    public void unknownAddressAnswersUnable() throws Exception {
        Answer answer = new Answer();
        new AddressGeocoder().getLatLngFromAddress("Nowhere Lane", RuntimeEnvironment.getApplication(), answer);
        assertTrue(answer.await().contains("Unable"));
    }
}
