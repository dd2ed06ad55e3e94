/*
 * Changes the signed-in merchant's stored address1 to one the geocoder cannot resolve, then opens
 * Sale By Cash and expects the location check to refuse the screen.
 */
package sil.com.demoyoucloud;

import static org.junit.Assert.assertNull;

import com.sil.ibizzmpos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sil.com.demoyoucloud.activities.MainActivity;
import sil.com.demoyoucloud.utils.session.SessionPrefs;

/** The payment screens' location check when the host's geocoder cannot place the merchant's address. */
@RunWith(RobolectricTestRunner.class)
public class LocationCheckTest {

    @Test
    public void anAddressTheGeocoderCannotPlaceClosesTheSaleScreen() {
        MainActivity activity = Ui.startSignedIn();
        // The merchant's address changed to one no geocoder knows.
        SessionPrefs.putString(activity, "address1", "Plot 0 Nowhere Lane");

        Ui.tap(activity, "Sale By Cash");

        Ui.dismissMessage(activity, "Merchant Location not found, Please try again later");
        // An empty fragment_mainLayout together with the visible tile label shows the sale screen
        // was closed after the message, leaving the Payment tiles.
        assertNull(Ui.screenIn(activity, R.id.fragment_mainLayout));
        Ui.assertShows(activity, "Sale By Cash");
    }
}
