/*
 * Hosts a five-tab ViewPager screen (Payment, History, Account, Settings, Help Desk) under a
 * wallet-balance header, and routes Back presses and wallet-load choices across those tabs.
 * Sub-screens are added into a tab's container through the fragment manager and recorded in the
 * matching AppState list. onPageSelected removes them when the user switches tabs, while
 * handleBackNavigation removes the one on top and calls the tab root's onComplete to restore its
 * main list; a disabled main list is the marker that a sub-screen is open. The balance text is
 * read from SessionPrefs at creation and again on each "wallet_update" broadcast received while
 * resumed. A non-card wallet-load choice builds an encrypted QR code on a worker thread and lets
 * the user share it as an image.
 */
package sil.com.demoyoucloud.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import sil.com.demoyoucloud.utils.state.AppState;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.sil.ibizzmpos.R;

import java.io.ByteArrayOutputStream;

import sil.com.demoyoucloud.adapters.TabPagerAdapter;
import sil.com.demoyoucloud.callback.StringCallback;
import sil.com.demoyoucloud.model.CryptoUtil;
import sil.com.demoyoucloud.custom_views.LoadWalletDialog;
import sil.com.demoyoucloud.fragments.ApplicationsFragment;
import sil.com.demoyoucloud.fragments.BarcodeReceiptFragment;
import sil.com.demoyoucloud.fragments.CashDrawerFragment;
import sil.com.demoyoucloud.fragments.CashDrawerFragment2;
import sil.com.demoyoucloud.fragments.CashDrawerFragment3;
import sil.com.demoyoucloud.fragments.CashTransSuccessFragment;
import sil.com.demoyoucloud.fragments.ChangePasswordFragment;
import sil.com.demoyoucloud.fragments.DmtConfirmFragment;
import sil.com.demoyoucloud.fragments.DmtDetailsFragment;
import sil.com.demoyoucloud.fragments.DmtReceiptFragment;
import sil.com.demoyoucloud.fragments.HistoryFragment;
import sil.com.demoyoucloud.fragments.LoadWalletBalanceFragment;
import sil.com.demoyoucloud.fragments.MdrReportFragment;
import sil.com.demoyoucloud.fragments.MenuManagementFragment;
import sil.com.demoyoucloud.fragments.MerchantProfileFragment;
import sil.com.demoyoucloud.fragments.MicroAtmMenuFragment;
import sil.com.demoyoucloud.fragments.MicroAtmReceiptFragment;
import sil.com.demoyoucloud.fragments.MobileRechargeMenuFragment;
import sil.com.demoyoucloud.fragments.PairedDeviceFragment;
import sil.com.demoyoucloud.fragments.PassbookHomeFragment;
import sil.com.demoyoucloud.fragments.PaymentBaseFragment;
import sil.com.demoyoucloud.fragments.PrinterSettingsFragment;
import sil.com.demoyoucloud.fragments.ReceiptFragment;
import sil.com.demoyoucloud.fragments.ReceiptFragment2;
import sil.com.demoyoucloud.fragments.RechargeFragment;
import sil.com.demoyoucloud.fragments.RechargeReportFragment;
import sil.com.demoyoucloud.fragments.SaleByCashFragment;
import sil.com.demoyoucloud.fragments.SalesReportFragment;
import sil.com.demoyoucloud.fragments.ServicesFragment;
import sil.com.demoyoucloud.fragments.SettingsBaseFragment;
import sil.com.demoyoucloud.fragments.TransactionDetailFragment;
import sil.com.demoyoucloud.fragments.TransactionDetailsFragment;
import sil.com.demoyoucloud.fragments.TransactionReceiptFragment;
import sil.com.demoyoucloud.fragments.TransactionReceiptFragment2;
import sil.com.demoyoucloud.fragments.UpiQrFragment;
import sil.com.demoyoucloud.fragments.UCubeSettingsFragment;
import sil.com.demoyoucloud.fragments.VoidHistoryFragment;
import sil.com.demoyoucloud.fragments.VoidSuccessFragment;
import sil.com.demoyoucloud.utils.session.SessionKeys;
import sil.com.demoyoucloud.utils.session.SessionPrefs;
import sil.com.demoyoucloud.utils.ui_utils.CommonUtils;

/**
 * Implements StringCallback through onResult, which either opens the wallet-load screen in the
 * current tab or shows the QR dialog, depending on the string it receives.
 */
public class MainActivity extends AppCompatActivity implements StringCallback
{
    /**
     * Icons for tabs 0 to 4; the order must match the order in which setupViewPager adds
     * fragments, because setupTabIcons gives icon i to tab i.
     */
    int[] tabIcons = {
            R.drawable.payment,
            R.drawable.history,
            R.drawable.account,
            R.drawable.settings,
            R.drawable.applications};
    /**
     * Its current item is the tab position that onPageSelected, onResult and handleBackNavigation
     * all branch on.
     */
    public ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * The five tab roots are created once in onCreate and kept here so page changes, Back handling
     * and onResult can hide their lists and call onComplete on them directly.
     */
    PaymentBaseFragment paymentFragment;
    HistoryFragment historyFragment;
    ServicesFragment accountFragment;
    SettingsBaseFragment settingsFragment;
    ApplicationsFragment helpDeskFragment;

    TextView walletBalanceText;
    Button loadWalletButton;
    /**
     * Last generated QR image; written by the worker thread in showQrDialog and read later by the
     * share button's click handler.
     */
    Bitmap qrBitmap;
    /**
     * Set by the first Back press on the payment tab with no listed sub-screen open, and cleared
     * again 2000 ms later by the delayed task in exitOnDoubleBack.
     */
    boolean backPressedOnce = false;
    /**
     * Built in onCreate and used in onResume; onCreate always runs before onResume, so the filter
     * exists by the time the receiver is registered.
     */
    private IntentFilter walletIntentFilter;
    /**
     * Refreshes the header only for the "wallet_update" action with a non-null "msg" extra; the
     * message itself is only logged and the shown balance is re-read from SessionPrefs, so the
     * sender must have stored the new balance there before broadcasting.
     */
    private BroadcastReceiver  walletUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Broadcast From Service:","got resp");
            if (intent.getAction().equals("wallet_update")) {
                String message = intent.getStringExtra("msg");

                if (message != null)
                {

                    Log.d("Broadcast From Service:",message);

                    String walletBalance=SessionPrefs.getString(MainActivity.this, SessionKeys.WALLET_BALANCE_KEY);
                    walletBalanceText.setText("Wallet Balance: "+walletBalance);

                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout has to be set before any findViewById below, which would otherwise return
        // null.
        setContentView(R.layout.activity_main);
        // Portrait is requested only below API 26; from API 26 on, no orientation is requested
        // here.
        if (Build.VERSION.SDK_INT < 26)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // setStatusBarColor exists from Lollipop on, and the color only shows when the window
        // draws system bar backgrounds, which is why the flag is added first.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        // The tab roots must exist before setupViewPager, which adds these same references to the
        // adapter; created afterwards, the adapter would hold nulls.
        paymentFragment = new PaymentBaseFragment();
        historyFragment = new HistoryFragment();
        accountFragment = new ServicesFragment();
        settingsFragment = new SettingsBaseFragment();
        helpDeskFragment = new ApplicationsFragment();
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        setupViewPager(viewPager);

        walletIntentFilter=new IntentFilter();
        walletIntentFilter.addAction("wallet_update");
        viewPager.setOffscreenPageLimit(0);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        loadWalletButton=(Button) findViewById(R.id.load_wallet_money);
        walletBalanceText=(TextView) findViewById(R.id.txt_wallet_balance);
        // setupWithViewPager creates one tab per adapter page, so it must run before
        // setupTabIcons, whose getTabAt calls would otherwise find no tabs.
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
        setupLoadWalletButton();

        // Shows the balance stored at this moment; later changes reach the header only through
        // walletUpdateReceiver while the activity is resumed.
        String walletBalance = SessionPrefs.getString(MainActivity.this, SessionKeys.WALLET_BALANCE_KEY);
        walletBalanceText.setText("Wallet Balance: "+walletBalance);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // drops the sub-screens opened in the selected tab and restores its main view
                switch (position){
                    case 0:{
                        // Every tab case follows the same steps: each sub-screen recorded in the
                        // tab's AppState list is removed in its own transaction, then, if the
                        // tab's main list is still disabled (onResult disables it when it opens a
                        // sub-screen), onComplete is called to bring the main view back. An empty
                        // list skips both steps.
                        if(AppState.paymentTabFragments.size()>0) {
                            for (int i = 0; i < AppState.paymentTabFragments.size(); i++) {
                                getSupportFragmentManager().beginTransaction().remove(AppState.paymentTabFragments.get(i)).commit();
                            }
                            // The disabled state is the only test here for an open sub-screen; an
                            // enabled list means onComplete is not called.
                            if (!MainActivity.this.paymentFragment.recyclerView.isEnabled()) {
                                MainActivity.this.paymentFragment.onComplete();
                            }


                        }
                        break;
                    }
                    case 1:{
                        if(AppState.historyTabFragments.size()>0) {
                            for (int i = 0; i < AppState.historyTabFragments.size(); i++) {
                                getSupportFragmentManager().beginTransaction().remove(AppState.historyTabFragments.get(i)).commit();
                            }
                            // The history root uses relMain rather than a recycler view as its
                            // open-sub-screen marker, matching what onResult disables for tab 1.
                            if (!MainActivity.this.historyFragment.relMain.isEnabled()) {
                                MainActivity.this.historyFragment.onComplete();
                            }
                        }
                        break;
                    }
                    case 2:{
                        if(AppState.accountTabFragments.size()>0) {
                            for (int i = 0; i < AppState.accountTabFragments.size(); i++) {
                                getSupportFragmentManager().beginTransaction().remove(AppState.accountTabFragments.get(i)).commit();
                            }
                            if (!MainActivity.this.accountFragment.recyclerView.isEnabled()) {
                                MainActivity.this.accountFragment.onComplete();
                            }
                        }
                        break;
                    }
                    case 3:{
                        if(AppState.settingsTabFragments.size()>0) {
                            for (int i = 0; i < AppState.settingsTabFragments.size(); i++) {
                                getSupportFragmentManager().beginTransaction().remove(AppState.settingsTabFragments.get(i)).commit();
                            }
                            if (!MainActivity.this.settingsFragment.recyclerView.isEnabled()) {
                                MainActivity.this.settingsFragment.onComplete();
                            }
                        }
                        break;
                    }
                    case 4:{
                        if(AppState.appTabFragments.size()>0) {
                            for (int i = 0; i < AppState.appTabFragments.size(); i++) {
                                getSupportFragmentManager().beginTransaction().remove(AppState.appTabFragments.get(i)).commit();
                            }
                            // The help desk root's marker is appRecyclerView, the same view
                            // onResult disables for tab 4.
                            if(!MainActivity.this.helpDeskFragment.appRecyclerView.isEnabled()) {
                                MainActivity.this.helpDeskFragment.onComplete();
                            }
                        }
                        break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
    }

    @Override
    public void onPause() {
        // Pairs with the register call in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls must stay balanced.
        unregisterReceiver(walletUpdateReceiver);
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Balance broadcasts are received only between onResume and onPause; a balance saved while
        // paused appears after the next broadcast or a fresh onCreate.
        registerReceiver(walletUpdateReceiver,walletIntentFilter);
    }


    private void setupViewPager(ViewPager viewPager)
    {
        // Page positions follow the add order, 0 Payment, 1 History, 2 Account, 3 Settings, 4 Help
        // Desk; getFragmentAt, onPageSelected, onResult and handleBackNavigation all depend on
        // these numbers.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(paymentFragment, "Payment");
        adapter.addFragment(historyFragment, "History");
        adapter.addFragment(accountFragment, "Account");
        adapter.addFragment(settingsFragment, "Settings");
        adapter.addFragment(helpDeskFragment, "Help Desk");

        viewPager.setAdapter(adapter);
    }

    private void setupLoadWalletButton()
    {
        loadWalletButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new dialog is built on each click, with the activity passed both as the
                // context and as the third argument.
                LoadWalletDialog load_wallet_dialog = new LoadWalletDialog(MainActivity.this,getSupportFragmentManager(),MainActivity.this);
                load_wallet_dialog.show();
            }
        });
    }

    private void setupTabIcons()
    {
        // Example: i = 3 puts R.drawable.settings on the "Settings" tab; the loop runs over the
        // five icons, equal to the five adapter pages.
        for (int i = 0; i < tabIcons.length; i++)
        {
            tabLayout.getTabAt(i).setIcon(tabIcons[i]);
        }
    }
    /**
     * Stores the bitmap in the shared MediaStore image collection under the title "Title" and
     * returns the content URI that insertImage reports as a string; each call inserts a new image.
     */
    public Uri saveBitmapToUri(Context context, Bitmap b) {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), b, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Maps a tab position to that tab's container id and returns the fragment the manager finds in
     * it; any position outside 0 to 4 gives null.
     */
    Fragment getFragmentAt(int position){
        switch (position) {
            case 0:
                return getSupportFragmentManager().findFragmentById(R.id.fragment_mainLayout);
            case 1:
                return getSupportFragmentManager().findFragmentById(R.id.fragment_history);

            case 2:
                return getSupportFragmentManager().findFragmentById(R.id.fragment_account);
            case 3:
                return getSupportFragmentManager().findFragmentById(R.id.fragment_settings);
            case 4:
                return getSupportFragmentManager().findFragmentById(R.id.fragment_app);
        }
        return null;
    }

    // closes the sub-screen shown in the current tab, otherwise goes back to the first tab or asks to press again to exit
    void handleBackNavigation(){
        int position = viewPager.getCurrentItem();
        Fragment fragment1=getFragmentAt(position);
        // findFragmentById also returns a closed screen that a back-stack entry still holds; such
        // a screen is no longer shown, so it counts as none.
        if (fragment1 != null && !fragment1.isAdded())
            fragment1 = null;

        // Payment tab: when the fragment on top is one of these sub-screens, the payment root
        // restores its main view and the fragment is removed at the end of the method. Matching
        // compares exact class names, so a subclass of a listed fragment does not match.
        if((fragment1!=null && position==0 && fragment1.getClass().getName().equals(new SaleByCashFragment().getClass().getName()))
                || (fragment1!=null && position==0 && fragment1.getClass().getName().equals(new PairedDeviceFragment().getClass().getName()))
                || (fragment1!=null && position==0 && fragment1.getClass().getName().equals(new PassbookHomeFragment().getClass().getName()))
                || (fragment1!=null && position==0 && fragment1.getClass().getName().equals(new TransactionDetailFragment().getClass().getName()))
                || (fragment1!=null && position==0 && fragment1.getClass().getName().equals(new CashTransSuccessFragment().getClass().getName()))
                || (fragment1!=null && position==0 && fragment1.getClass().getName().equals(new TransactionReceiptFragment2().getClass().getName()))
                || (fragment1!=null && position==0 && fragment1.getClass().getName().equals(new VoidHistoryFragment().getClass().getName()))
                || (fragment1!=null && position==0 && fragment1.getClass().getName().equals(new UpiQrFragment().getClass().getName()))
                || (fragment1!=null && position==0 && fragment1.getClass().getName().equals(new ReceiptFragment().getClass().getName()))
                || (fragment1!=null && position==0 && fragment1.getClass().getName().equals(new ReceiptFragment2().getClass().getName()))
                || (fragment1!=null && position==0 && fragment1.getClass().getName().equals(new RechargeReportFragment().getClass().getName()))
                || (fragment1!=null && position==0 && fragment1.getClass().getName().equals(new DmtConfirmFragment().getClass().getName()))
                || (fragment1!=null && position==0 && fragment1.getClass().getName().equals(new DmtDetailsFragment().getClass().getName()))
                || (fragment1!=null && position==0 && fragment1.getClass().getName().equals(new DmtReceiptFragment().getClass().getName()))
                || (fragment1!=null && position==0 && fragment1.getClass().getName().equals(new MobileRechargeMenuFragment().getClass().getName()))
                || (fragment1!=null && position==0 && fragment1.getClass().getName().equals(new RechargeFragment().getClass().getName()))
                || (fragment1!=null && position==0 && fragment1.getClass().getName().equals(new LoadWalletBalanceFragment().getClass().getName()))
                || (fragment1!=null && position==0 && fragment1.getClass().getName().equals(new TransactionReceiptFragment().getClass().getName()))
                || (fragment1!=null && position==0 && fragment1.getClass().getName().equals(new BarcodeReceiptFragment().getClass().getName()))
                || (fragment1!=null && position==0 && fragment1.getClass().getName().equals(new MicroAtmMenuFragment().getClass().getName()))
                || (fragment1!=null && position==0 && fragment1.getClass().getName().equals(new MicroAtmReceiptFragment().getClass().getName()))
                || (fragment1!=null && position==0 && fragment1.getClass().getName().equals(new TransactionDetailsFragment().getClass().getName()))){
            this.paymentFragment.onComplete();
        }
        else if((fragment1!=null && position==1 && fragment1.getClass().getName().equals(new TransactionDetailFragment().getClass().getName()))
                || (fragment1!=null && position==1 && fragment1.getClass().getName().equals(new PairedDeviceFragment().getClass().getName()))
                || (fragment1!=null && position==1 && fragment1.getClass().getName().equals(new VoidSuccessFragment().getClass().getName()))
                || (fragment1!=null && position==1 && fragment1.getClass().getName().equals(new TransactionReceiptFragment2().getClass().getName()))
                || (fragment1!=null && position==1 && fragment1.getClass().getName().equals(new VoidHistoryFragment().getClass().getName()))
                || (fragment1!=null && position==1 && fragment1.getClass().getName().equals(new ReceiptFragment().getClass().getName()))
                || (fragment1!=null && position==1 && fragment1.getClass().getName().equals(new BarcodeReceiptFragment().getClass().getName()))
                || (fragment1!=null && position==1 && fragment1.getClass().getName().equals(new TransactionDetailsFragment().getClass().getName()))
                || (fragment1!=null && position==1 && fragment1.getClass().getName().equals(new LoadWalletBalanceFragment().getClass().getName()))
                || (fragment1!=null && position==1 && fragment1.getClass().getName().equals(new PairedDeviceFragment().getClass().getName()))
                || (fragment1!=null && position==1 && fragment1.getClass().getName().equals(new TransactionReceiptFragment().getClass().getName()))
                || (fragment1!=null && position==1 && fragment1.getClass().getName().equals(new DmtReceiptFragment().getClass().getName()))
                || (fragment1!=null && position==1 && fragment1.getClass().getName().equals(new MicroAtmReceiptFragment().getClass().getName()))){

            // History tab: of the listed screens only VoidSuccessFragment passes this test, so it
            // switches to the payment tab, while every other listed screen makes the history root
            // restore its list. Example: on tab 1 with VoidSuccessFragment on top, Back shows tab
            // 0 and then removes VoidSuccessFragment from the history container.
            if(!fragment1.getClass().getName().equals(new TransactionReceiptFragment2().getClass().getName())
                    && !fragment1.getClass().getName().equals(new TransactionDetailFragment().getClass().getName())
                    && !fragment1.getClass().getName().equals(new VoidHistoryFragment().getClass().getName())
                    && !fragment1.getClass().getName().equals(new ReceiptFragment().getClass().getName())
                    && !fragment1.getClass().getName().equals(new TransactionDetailsFragment().getClass().getName())
                    && !fragment1.getClass().getName().equals(new LoadWalletBalanceFragment().getClass().getName())
                    && !fragment1.getClass().getName().equals(new BarcodeReceiptFragment().getClass().getName())
                    && !fragment1.getClass().getName().equals(new PairedDeviceFragment().getClass().getName())
                    && !fragment1.getClass().getName().equals(new DmtReceiptFragment().getClass().getName())
                    && !fragment1.getClass().getName().equals(new TransactionReceiptFragment().getClass().getName())
                    && !fragment1.getClass().getName().equals(new MicroAtmReceiptFragment().getClass().getName())){
                viewPager.setCurrentItem(0);
            }
            else{

                this.historyFragment.onComplete();
            }

        }
        else if((fragment1!=null && position==2 && fragment1.getClass().getName().equals(new CashDrawerFragment2().getClass().getName()))
                || (fragment1!=null && position==2 && fragment1.getClass().getName().equals(new CashDrawerFragment().getClass().getName()))
                || (fragment1!=null && position==2 && fragment1.getClass().getName().equals(new SalesReportFragment().getClass().getName()))
                || (fragment1!=null && position==2 && fragment1.getClass().getName().equals(new MdrReportFragment().getClass().getName()))
                || (fragment1!=null && position==2 && fragment1.getClass().getName().equals(new TransactionDetailsFragment().getClass().getName()))
                || (fragment1!=null && position==2 && fragment1.getClass().getName().equals(new TransactionReceiptFragment2().getClass().getName()))
                || (fragment1!=null && position==2 && fragment1.getClass().getName().equals(new TransactionDetailFragment().getClass().getName()))
                || (fragment1!=null && position==2 && fragment1.getClass().getName().equals(new ChangePasswordFragment().getClass().getName()))
                || (fragment1!=null && position==2 && fragment1.getClass().getName().equals(new LoadWalletBalanceFragment().getClass().getName()))
                || (fragment1!=null && position==2 && fragment1.getClass().getName().equals(new PairedDeviceFragment().getClass().getName()))
                || (fragment1!=null && position==2 && fragment1.getClass().getName().equals(new CashDrawerFragment3().getClass().getName()))){

            // Account tab: each listed sub-screen makes the account root restore its list before
            // the fragment is removed at the end of the method.
            if(fragment1.getClass().getName().equals(new CashDrawerFragment().getClass().getName()) ||
                    fragment1.getClass().getName().equals(new SalesReportFragment().getClass().getName()) ||
                    fragment1.getClass().getName().equals(new ChangePasswordFragment().getClass().getName()) ||
                    fragment1.getClass().getName().equals(new TransactionReceiptFragment2().getClass().getName()) ||
                    fragment1.getClass().getName().equals(new TransactionDetailFragment().getClass().getName()) ||
                    fragment1.getClass().getName().equals(new TransactionDetailsFragment().getClass().getName()) ||
                    fragment1.getClass().getName().equals(new MdrReportFragment().getClass().getName())||
                    fragment1.getClass().getName().equals(new CashDrawerFragment2().getClass().getName())||
                    fragment1.getClass().getName().equals(new LoadWalletBalanceFragment().getClass().getName()) ||
                    fragment1.getClass().getName().equals(new PairedDeviceFragment().getClass().getName()) ||
                    fragment1.getClass().getName().equals(new CashDrawerFragment3().getClass().getName()))
            {
                this.accountFragment.onComplete();
            }
            else{
                super.onBackPressed();
            }
        }
        else if((fragment1!=null && position==3 && fragment1.getClass().getName().equals(new MerchantProfileFragment().getClass().getName()))
                || (fragment1!=null && position==3 && fragment1.getClass().getName().equals(new MenuManagementFragment().getClass().getName()))
                || (fragment1!=null && position==3 && fragment1.getClass().getName().equals(new LoadWalletBalanceFragment().getClass().getName()))
                || (fragment1!=null && position==3 && fragment1.getClass().getName().equals(new PairedDeviceFragment().getClass().getName()))
                || (fragment1!=null && position==3 && fragment1.getClass().getName().equals(new UCubeSettingsFragment().getClass().getName()))
                || (fragment1!=null && position==3 && fragment1.getClass().getName().equals(new PrinterSettingsFragment().getClass().getName()))){

            // Settings tab: each listed sub-screen makes the settings root restore its list before
            // the fragment is removed at the end of the method.
            if(fragment1.getClass().getName().equals(new MerchantProfileFragment().getClass().getName()) ||
                    fragment1.getClass().getName().equals(new MenuManagementFragment().getClass().getName()) ||
                    fragment1.getClass().getName().equals(new LoadWalletBalanceFragment().getClass().getName()) ||
                    fragment1.getClass().getName().equals(new PairedDeviceFragment().getClass().getName()) ||
                    fragment1.getClass().getName().equals(new UCubeSettingsFragment().getClass().getName()) ||
                    fragment1.getClass().getName().equals(new PrinterSettingsFragment().getClass().getName()))
            {
                this.settingsFragment.onComplete();
            }
            else{
                super.onBackPressed();
            }
        }
        else if(position != 0){
            // Reached when tabs 1 to 4 have no listed sub-screen on top, which includes any
            // fragment on the help desk tab; Back then returns to the payment tab and removes
            // nothing.
            viewPager.setCurrentItem(0);
            return;
        }
        else{
            // On the payment tab with no listed sub-screen on top, Back goes to the double-press
            // exit check instead of the default Back handling.
            exitOnDoubleBack();
            return;
        }

        // Only the four sub-screen branches get here, each with fragment1 non-null; removing it
        // after onComplete (or after the switch to tab 0) takes the sub-screen out of its
        // container, so the next Back looks at whatever the container holds then.
        getSupportFragmentManager().beginTransaction().remove(fragment1).commit();
    }

    /**
     * Saves the bitmap through MediaStore and offers it, with a caption built from the stored
     * merchant name, through the system chooser; any exception from saving or launching is only
     * printed, and no chooser appears.
     */
    public void shareQrCode(Bitmap bmp){
        try {
            Uri uri =  saveBitmapToUri(MainActivity.this,bmp);
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_TEXT, "Load Wallet balance " + SessionPrefs.getString(MainActivity.this, "merchantname"));
            share.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(share, "Share QR code"));
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }
    @Override
    public void onResult(String result) {
        // The current tab decides which container the wallet-load screen goes into; only a result
        // equal to "card", ignoring case, opens it, and every other value shows the QR dialog
        // instead.
        int position = viewPager.getCurrentItem();
        if (result.equalsIgnoreCase("card")) {
            android.support.v4.app.Fragment fragment = null;

            // Each branch repeats one pattern for its tab: hide and disable the main list, pass
            // the result and tab position to LoadWalletBalanceFragment as "from" and "position",
            // record it in the tab's AppState list, and add it on top of the tab's container.
            // Example: on tab 2 it lands in R.id.fragment_account, so a later Back finds it
            // through getFragmentAt(2) and takes the account branch.
            if (position == 0) {
                this.paymentFragment.recyclerView.setVisibility(View.GONE);
                this.paymentFragment.recyclerView.setEnabled(false);
                fragment = new LoadWalletBalanceFragment();
                Bundle bundle = new Bundle();
                bundle.putString("from", result);
                bundle.putInt("position", position);
                fragment.setArguments(bundle);
                // Recording it in the AppState list is what lets onPageSelected remove it when the
                // user leaves for another tab and comes back.
                AppState.paymentTabFragments.add(fragment);
                // commit only schedules the transaction, so the fragment is not yet attached when
                // onResult returns.
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_mainLayout, fragment).commit();
            }
            else if (position == 1) {
                this.historyFragment.relMain.setVisibility(View.GONE);
                this.historyFragment.relMain.setEnabled(false);
                fragment = new LoadWalletBalanceFragment();
                Bundle bundle = new Bundle();
                bundle.putString("from", result);
                bundle.putInt("position", position);
                fragment.setArguments(bundle);
                AppState.historyTabFragments.add(fragment);
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_history, fragment).commit();
            }
            else if (position == 2) {
                this.accountFragment.recyclerView.setVisibility(View.GONE);
                this.accountFragment.recyclerView.setEnabled(false);
                fragment = new LoadWalletBalanceFragment();
                Bundle bundle = new Bundle();
                bundle.putString("from", result);
                bundle.putInt("position", position);
                fragment.setArguments(bundle);
                AppState.accountTabFragments.add(fragment);
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_account, fragment).commit();
            }
            else if (position == 3) {
                this.settingsFragment.recyclerView.setVisibility(View.GONE);
                this.settingsFragment.recyclerView.setEnabled(false);
                fragment = new LoadWalletBalanceFragment();
                Bundle bundle = new Bundle();
                bundle.putString("from", result);
                bundle.putInt("position", position);
                fragment.setArguments(bundle);
                AppState.settingsTabFragments.add(fragment);
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_settings, fragment).commit();
            }
            else if (position == 4) {
                this.helpDeskFragment.appRecyclerView.setVisibility(View.GONE);
                this.helpDeskFragment.appRecyclerView.setEnabled(false);
                fragment = new LoadWalletBalanceFragment();
                Bundle bundle = new Bundle();
                bundle.putString("from", result);
                bundle.putInt("position", position);
                fragment.setArguments(bundle);
                AppState.appTabFragments.add(fragment);
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_app, fragment).commit();
            }

        } else {
            showQrDialog();
        }

    }

    public void exitOnDoubleBack(){

        // Example: Back at 0 ms shows the Snackbar; Back again at 1500 ms finds the flag set and
        // finishes the activity, while a second press at 2500 ms finds it cleared and shows the
        // Snackbar again.
        if (backPressedOnce)
        {
            finish();
            return;
        }

        backPressedOnce = true;

        Snackbar.make(findViewById(R.id.frmMain), "Please click BACK again to exit.", Snackbar.LENGTH_LONG).setAction("ACTION", null).show();

        // A Handler made without arguments binds to the calling thread's Looper, so the flag reset
        // runs on the thread that handled the Back press.
        new android.os.Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    public void showQrDialog() {
        final android.app.Dialog dialog = new android.app.Dialog(this);

        // requestFeature has to come before setContentView, or the window throws; no title and a
        // transparent background leave only the layout's own content visible.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.qr_code_share_layout);
        // Back and outside taps do not close this dialog; only the cancel button dismisses it.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        final ImageView qrImage = (ImageView) dialog.findViewById(R.id.qr_img);
        final Button cancel_btn = (Button) dialog.findViewById(R.id.cancel_btn);
        final ImageButton share_qr = (ImageButton) dialog.findViewById(R.id.share_qr);
        final ProgressBar prgrsbar = (ProgressBar) dialog.findViewById(R.id.prgrsbar);
        final TextView heading = (TextView) dialog.findViewById(R.id.dialogHeaderText);
        // The heading and progress bar show the waiting state until the worker thread posts its
        // result.
        heading.setText("Please wait, Generating QR code");
        // QR encoding and the 250,000-pixel fill (500 by 500) run off the main thread; every view
        // change goes back through runOnUiThread, since views may only be touched on the main
        // thread.
        Thread qrThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Stored in the field rather than a local so the share button's click handler
                    // can reach the same bitmap.
                    qrBitmap = generateQrBitmap();

                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                qrImage.setImageBitmap(qrBitmap);
                                qrImage.setVisibility(View.VISIBLE);
                                prgrsbar.setVisibility(View.GONE);
                                // A null bitmap, which generateQrBitmap returns when the writer
                                // rejects its input, hides the share button and changes the
                                // heading to report the failure.
                                share_qr.setVisibility(qrBitmap != null ? View.VISIBLE : View.GONE);
                                heading.setText(qrBitmap != null ? "QR code" : "Unable to generate QR code");
                            }
                        });
                    if(qrBitmap != null) {
                        try {
                            Thread.sleep(5000);
                        }catch (InterruptedException exc){
                            exc.printStackTrace();
                        }
                    }
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }
        });

        // The thread starts before show(); its posted update may run before or after the dialog
        // appears, and both work because the views already exist from setContentView.
        qrThread.start();
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        share_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the field at click time, so it shares the most recently generated bitmap.
                shareQrCode(qrBitmap);
            }
        });

        dialog.show();
    }

    Bitmap generateQrBitmap() throws WriterException {
        MultiFormatWriter qrgEncoder;
        com.google.zxing.common.BitMatrix bitMatrix=null;
        // The payload is built by plain string concatenation with keys name, imei, uid, mid, tid
        // and rrn, taking the stored session values as they are; the rrn comes from a new
        // CommonUtils.generateRrn call over generateRandomDigits(6) each time this runs.
        String userJson = "{\"name\":\"" + SessionPrefs.getString(MainActivity.this, "merchantname") + "\",\"imei\":\""
                + SessionPrefs.getString(MainActivity.this, "imei") + "\",\"uid\":\""
                + SessionPrefs.getString(MainActivity.this, "username") + "\",\"mid\":\""
                + SessionPrefs.getString(MainActivity.this, "mid") + "\",\"tid\":\""
                + SessionPrefs.getString(MainActivity.this, "tid") + "\",\"rrn\":\""
                + CommonUtils.generateRrn(CommonUtils.generateRandomDigits(6)) + "\"}";

        String encriptedString="";
        try {
            // The JSON is encrypted with a key from CryptoUtil.generateKey and hex-encoded, and
            // that hex text becomes the QR content; if any step throws, the exception is printed
            // and encriptedString keeps its initial value.
            String encryptedHex = CryptoUtil.byteArrayToHexString(CryptoUtil.encryptMsg(userJson,CryptoUtil.generateKey()));
            System.out.println("ENC : " + encryptedHex);
            encriptedString=encryptedHex;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // generating qr code in bitmap form
        try {
            qrgEncoder = new MultiFormatWriter();
            // Requests a 500 by 500 QR symbol with no encode hints; an IllegalArgumentException
            // from the writer becomes a null bitmap, while a WriterException propagates to the
            // caller's catch.
            bitMatrix = qrgEncoder.encode(encriptedString, com.google.zxing.BarcodeFormat.QR_CODE, 500, 500, null);
        }catch (IllegalArgumentException exp){
            return null;
        }
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        // Row-major pixel buffer: the pixel at (x, y) is stored at y * width + x, so with width
        // 500 the point (3, 2) is index 1003.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Set modules become black and unset modules white; both colors are looked up from
                // resources for every pixel.
                pixels[offset + x] = bitMatrix.get(x, y) ? getResources().getColor(android.R.color.black):getResources().getColor(android.R.color.white);
            }
        }
        // ARGB_4444 uses 2 bytes per pixel, so a 500 by 500 bitmap takes 500,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        // The stride argument is the row length of the pixel array, given as 500 to match the
        // requested width.
        bitmap.setPixels(pixels, 0, 500, 0, 0, width, height);
        return bitmap;
    }
    /**
     * Every Back press goes through handleBackNavigation; the framework's default Back handling
     * runs only where that method calls super.onBackPressed().
     */
    @Override
    public void onBackPressed()
    {
        System.out.print("mzxncnzsnAjiji");
        handleBackNavigation();
    }

}
