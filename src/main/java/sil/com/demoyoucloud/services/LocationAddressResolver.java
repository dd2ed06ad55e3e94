/*
 * Resolves a latitude and longitude to a printable address off the main thread.
 * getAddressFromLocation asks the Geocoder for one result on a new thread and joins that result's
 * address lines. It hands the text to AddressGeocoder.answer, so the handler gets the same what 1
 * message with the key "address" that getLatLngFromAddress sends.
 */
package sil.com.demoyoucloud.services;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Turns a position into its address with Android's Geocoder on a worker thread. The handler gets
 * what 1 with "address" = the address lines joined by new lines, or a text containing "Unable"
 * when no address is found or the geocoder fails.
 */
public class LocationAddressResolver {

    public static void getAddressFromLocation(final double latitude, final double longitude,
                                              final Context context, final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                String result = null;
                try {
                    List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    if (addresses != null && addresses.size() > 0) {
                        Address found = addresses.get(0);
                        StringBuilder lines = new StringBuilder();
                        for (int i = 0; i <= found.getMaxAddressLineIndex(); i++) {
                            if (i > 0)
                                lines.append("\n");
                            lines.append(found.getAddressLine(i));
                        }
                        result = lines.toString();
                    }
                } catch (IOException e) {
                    Log.e("LocationAddressResolver", "Geocoder failed for " + latitude + "," + longitude, e);
                } finally {
                    AddressGeocoder.answer(handler, result != null ? result : "Unable to get address for this location");
                }
            }
        }.start();
    }
}
