/*
 * Resolves an address text to coordinates off the main thread and reports back through a Handler.
 * getLatLngFromAddress asks the Geocoder for at most one match on a new thread and always finishes
 * by calling answer. LocationAddressResolver uses answer too, so both helpers deliver the same
 * message shape.
 */
package sil.com.demoyoucloud.services;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Finds the coordinates of the merchant's address with Android's Geocoder on a worker thread.
 * The handler gets what 1 with "address" = "latitude~longitude", or a text containing "Unable"
 * when the address is not found or the geocoder fails.
 */
public class AddressGeocoder {

    public void getLatLngFromAddress(final String address, final Context context, final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                String result = null;
                try {
                    // maxResults is 1, so only the first match is read. Example: latitude 12.5 and
                    // longitude 77.25 give the text "12.5~77.25".
                    List<Address> addresses = geocoder.getFromLocationName(address, 1);
                    if (addresses != null && addresses.size() > 0) {
                        result = addresses.get(0).getLatitude() + "~" + addresses.get(0).getLongitude();
                    }
                } catch (IOException e) {
                    Log.e("AddressGeocoder", "Geocoder failed for " + address, e);
                } finally {
                    answer(handler, result != null ? result : "Unable to get latitude and longitude for this address");
                }
            }
        }.start();
    }

    /** The reply of both geocoding helpers: what 1 with "address" = text. */
    static void answer(Handler handler, String text) {
        // Message.obtain sets the target handler and what=1. sendToTarget queues the message on
        // that handler's thread, so a handler made on the UI thread gets the reply there.
        Message message = Message.obtain(handler, 1);
        Bundle bundle = new Bundle();
        bundle.putString("address", text);
        message.setData(bundle);
        message.sendToTarget();
    }
}
