package sil.com.demoyoucloud.utils.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.solrinor.utils.ReceiptBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stub.printer.BluetoothPrinter;

@RunWith(RobolectricTestRunner.class)
public class ReceiptPrintTest {

    @Test
    public void pickedPrinterPrintsTheSaleReceipt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getSharedPreferences("MySession", Context.MODE_PRIVATE).edit()
                .putString("merchantname", "Corner Store").putString("address1", "12 Market Road")
                .putString("address2", "Bengaluru").putString("mid", "MID0001").putString("tid", "TID0001")
                .remove("Session_Printer_Addr").commit();
        BluetoothPrinter.pair("Receipt printer");
        String receipt = ReceiptBuilder.buildSaleReceipt(activity, "00", "", "01/02/2024 10:15:00",
                "403112345678", "150.00", "AB1234");
        File before = BluetoothPrinter.lastReceipt();

        // No printer chosen yet: the picker lists the paired printer; the next tap prints.
        new PrinterManager(activity).connect().print(receipt);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((AlertDialog) picker).getListView().performItemClick(null, 0, 0);
        PrinterManager printer = new PrinterManager(activity).connect();
        printer.print(receipt);
        printer.disconnect();

        File printed = BluetoothPrinter.lastReceipt();
        assertNotNull(printed);
        assertNotEquals(before, printed);
        assertEquals(receipt, new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8));
    }
}
