/*
 * Checks MainActivity's tab shell: the five tab titles and header balance on start, and labels
 * that fit without ellipsis at the launch screen size. It also checks that Payment tiles open
 * sub-screens inside the tab's container and close on Back, and that switching tabs clears
 * sub-screens opened in other tabs. A sub-screen is detected by the fragment in each tab's
 * container id; null means the tab's own tiles are showing.
 */
package sil.com.demoyoucloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sil.ibizzmpos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import sil.com.demoyoucloud.activities.MainActivity;
import sil.com.demoyoucloud.fragments.MerchantProfileFragment;
import sil.com.demoyoucloud.fragments.SaleByCashFragment;
import stub.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsToItsFiveTabsWithTheMerchantsWalletBalance() {
        MainActivity activity = Ui.startSignedIn();

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        String[] titles = {"Payment", "History", "Account", "Settings", "Help Desk"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        // The expected text is built from the host's walletBalance string, so the header must show
        // that string exactly, formatting included.
        assertEquals("Wallet Balance: " + StubBackend.shared().host.walletBalance(),
                ((TextView) activity.findViewById(R.id.txt_wallet_balance)).getText().toString());
        Ui.assertShows(activity, "Sale By Cash");
        assertEquals(10, ((RecyclerView) activity.findViewById(R.id.recBase)).getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theFiveTabLabelsReadInFullAtTheLaunchSize() {
        MainActivity activity = Ui.startSignedIn();
        // At w360dp-h640dp-xhdpi, the same size Launch uses, each label's first layout line must
        // have an ellipsis count of 0, meaning no characters were cut.
        for (String title : new String[] {"Payment", "History", "Account", "Settings", "Help Desk"})
            assertEquals(title, 0, Ui.find(activity.findViewById(R.id.tabLayout), title).getLayout().getEllipsisCount(0));
    }

    @Test
    public void aTileOpensItsScreenInTheTabAndBackClosesItAndRestoresTheTiles() {
        MainActivity activity = Ui.startSignedIn();
        View tiles = activity.findViewById(R.id.recBase);

        Ui.tap(activity, "Sale By Cash");

        assertTrue(Ui.screenIn(activity, R.id.fragment_mainLayout) instanceof SaleByCashFragment);
        assertFalse(tiles.isShown());
        Ui.assertShows(activity, "Pay with Cash");

        // The first Back pops only the sub-screen, and the tiles view captured before is shown
        // again.
        activity.onBackPressed();
        Ui.settle();

        assertNull(Ui.screenIn(activity, R.id.fragment_mainLayout));
        assertTrue(tiles.isShown());
        Ui.assertShows(activity, "Sale By Cash");

        // With no sub-screen left, Back reaches the activity's exit prompt instead of leaving at
        // once.
        activity.onBackPressed();
        Ui.settle();
        Ui.assertShows(activity, "Please click BACK again to exit.");
    }

    @Test
    public void switchingTabsDropsTheScreensOpenedInTheTabLeftBehind() {
        MainActivity activity = Ui.startSignedIn();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        Ui.tap(activity, "Sale By Cash");
        Ui.tap(activity, "Settings");
        Ui.tap(activity, "User Details");
        assertTrue(Ui.screenIn(activity, R.id.fragment_settings) instanceof MerchantProfileFragment);

        // Returning to Payment drops the Sale By Cash screen opened before. The later return to
        // Settings shows its list again instead of the profile opened there.
        Ui.tap(activity, "Payment");

        assertEquals(0, pager.getCurrentItem());
        assertNull(Ui.screenIn(activity, R.id.fragment_mainLayout));
        Ui.assertShows(activity, "Sale By Cash");

        Ui.tap(activity, "Settings");

        assertNull(Ui.screenIn(activity, R.id.fragment_settings));
        Ui.assertShows(activity, "User Details");
    }
}
