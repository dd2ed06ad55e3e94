/*
 * Prints text on a Bluetooth printer whose address is kept in SessionPrefs. print shows a
 * paired-device picker when no address is saved. Otherwise it calls ensureConnected, which reuses
 * or opens PrinterConnection's socket and sets writer, and then writeText sends two control bytes
 * and a framed line through PrinterWriter. Choosing a device in the picker only saves its address
 * and asks the user to press print again. Connecting blocks the calling thread, and every failure
 * is reported as a Toast on context.
 */
package sil.com.demoyoucloud.utils.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sil.com.demoyoucloud.utils.session.SessionKeys;
import sil.com.demoyoucloud.utils.session.SessionPrefs;
import sil.com.demoyoucloud.utils.ui_utils.ValidationUtils;

public class PrinterManager implements PrinterCallback {
    PrinterConnection connection;
    ArrayList<String> buffer;
    PrinterWriter writer = null;
    int spaceCode = 0x20;
    Context context;
    /**
     * Empty string when nothing is saved, because SessionPrefs.getString defaults to "". An empty
     * value sends print to the picker.
     */
    String printerAddress = "";

    public PrinterManager(Context ct) {
        this.context = ct;
        printerAddress = SessionPrefs.getString(context, SessionKeys.PRINTER_ADDR_KEY);
        buffer = new ArrayList<>();
        connection = new PrinterConnection(this);
    }

    public PrinterManager getSelf(){
        return this;
    }

    // The socket is opened by print() through ensureConnected(), which also handles a missing address.
    public PrinterManager connect(){
        return this;
    }

    public void print(String str) {
        // With no printer chosen, the picker opens and this text is not printed or kept.
        if (ValidationUtils.isNullOrEmpty(printerAddress)) {
            showPrinterPicker();
            return;
        }

        if (ensureConnected())
            writeText(str);
        else
            Toast.makeText(context,"Printer not connected", Toast.LENGTH_LONG).show();
    }

    public void writeText(String str){
        // writer stays null until ensureConnected has succeeded at least once.
        if(writer == null) {
            Toast.makeText(context, "Printer not connected", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // Each print sends 0x06 and then 0x03 as two separate writes before the framed text.
            writer.writeByte((byte)0x06);
            writer.writeByte((byte)0x03);
            writer.printText(str);
        } catch (IOException e) {
            // The two Toast texts are chosen by matching a substring of the exception message.
            if(e.getMessage().contains("socket closed")){
                Toast.makeText(context,"Printer not connected" , Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(context,"Unable to print" , Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Reuses the open socket when there is one, otherwise connects to printerAddress; in both
     * cases writer is refreshed from the connection. An IOException is logged, turned into a Toast
     * chosen from its message text, and the method returns false.
     */
    public boolean ensureConnected(){
        try {
            if (connection.isConnected()) {
                writer = connection.getWriter();
                return true;
            } else {
                connection.connect(printerAddress);
                writer = connection.getWriter();
                return true;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            // The Toast text is chosen from the IOException message; any message that matches
            // neither phrase falls through to the generic "Unable to connect".
            if (e.getMessage().contains("Service discovery failed"))
                Toast.makeText(context,"Not Connected\nMyPrinter is unreachable or off otherwise it is connected with other device" , Toast.LENGTH_SHORT).show();
            else if (e.getMessage().contains("Device or resource busy"))
                Toast.makeText(context,"the device is already connected" , Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(context,"Unable to connect" , Toast.LENGTH_SHORT).show();

            return false;
        }
    }

    /**
     * Closes the shared static socket, so every PrinterManager loses its connection, not just this
     * one. Errors while closing are only logged.
     */
    public void disconnect() {
        if(connection != null) {
            try {
                connection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public void showPrinterPicker(){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setTitle("Select Blueprints Printer");

        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The bonded set is copied into a list so that the index the dialog reports maps to the
        // same device whose name sits at that index in pairedDevices.
        final List<BluetoothDevice> bondedDevices = new ArrayList<>(adapter.getBondedDevices());

        String[] pairedDevices = new String[bondedDevices.size()];

        for (int i = 0; i < bondedDevices.size(); i++) {
            // String concatenation turns a null device name into the text "null" instead of
            // failing.
            pairedDevices[i] = "" + bondedDevices.get(i).getName();
        }

        builder.setItems(pairedDevices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BluetoothDevice item = bondedDevices.get(which);
                String addr = item.getAddress();

                // Persisting the address lets later PrinterManager instances read it in their
                // constructor.
                SessionPrefs.putString(context, SessionKeys.PRINTER_ADDR_KEY, addr);
                // Also updates this instance, so the next print call connects without reloading
                // preferences.
                printerAddress = addr;

                Toast.makeText(context,"Printer Selected, Please click print now" , Toast.LENGTH_LONG).show();
                Log.d("PRINTER", "Selected Device : " + item.getName() + " : " + item.getAddress());

            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

}
