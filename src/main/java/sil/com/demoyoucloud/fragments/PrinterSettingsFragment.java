/*
 * Lets the user choose the Bluetooth receipt printer and print a test slip. The select button
 * starts DeviceListActivity for a result, and onActivityResult stores the returned address under
 * PRINTER_ADDR_KEY and refreshes the label; showPrinterAddress also fills that label when the view
 * is made. The test button prints the merchant name and TID from SessionPrefs through a new
 * PrinterManager. onPause disconnects that printer when the screen goes away.
 */
package sil.com.demoyoucloud.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sil.ibizzmpos.R;

import sil.com.demoyoucloud.utils.printer.PrinterManager;
import sil.com.demoyoucloud.utils.session.SessionKeys;
import sil.com.demoyoucloud.utils.session.SessionPrefs;

/**
 * "Printer Settings": picks the Bluetooth receipt printer through DeviceListActivity, stores its
 * address where PrinterManager reads it, and prints a test slip.
 */
public class PrinterSettingsFragment extends BaseFragment {
    /**
     * onActivityResult matches this request code to tell the picker's reply apart from other
     * results.
     */
    static final int REQUEST_PRINTER = 1;
    TextView printerAddressText;
    Button selectButton, testPrintButton;
    PrinterManager printer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_printer_settings, container, false);
        printerAddressText = (TextView) rootView.findViewById(R.id.txtPrinterAddr);
        selectButton = (Button) rootView.findViewById(R.id.btnSelectPrinter);
        testPrintButton = (Button) rootView.findViewById(R.id.btnTestPrint);
        showPrinterAddress();

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivityForResult is called on the fragment, so the reply comes back to
                // this fragment's onActivityResult.
                startActivityForResult(new Intent(getActivity(), DeviceListActivity.class), REQUEST_PRINTER);
            }
        });
        testPrintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PrinterManager reads the stored address itself and offers its own picker when
                // none is stored yet.
                printer = new PrinterManager(getActivity());
                // A new PrinterManager is made on every tap. The field keeps only the latest one,
                // and that is the one onPause disconnects.
                printer.print("Printer Test\n" + SessionPrefs.getString(getActivity(), "merchantname")
                        + "\nTID: " + SessionPrefs.getString(getActivity(), "tid") + "\n\n\n");
            }
        });
        return rootView;
    }

    void showPrinterAddress() {
        String address = SessionPrefs.getString(getActivity(), SessionKeys.PRINTER_ADDR_KEY);
        // An empty stored address is shown as "not selected"; any other value is shown as stored.
        printerAddressText.setText("Printer: " + (address.equals("") ? "not selected" : address));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a reply without data leaves the stored address and the label
        // unchanged.
        if (requestCode == REQUEST_PRINTER && resultCode == Activity.RESULT_OK && data != null) {
            SessionPrefs.putString(getActivity(), SessionKeys.PRINTER_ADDR_KEY,
                    data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
            showPrinterAddress();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // printer stays null until the test button has been tapped, so before then nothing is
        // disconnected.
        if (printer != null) {
            printer.disconnect();
        }
    }
}
