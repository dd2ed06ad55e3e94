// Stand-in for a Bluetooth receipt printer: under Robolectric it takes the place of the remote device the app connects to.
package stub.printer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app opens its printer with createInsecureRfcommSocketToServiceRecord (utils/printer/PrinterConnection).
 * Every socket opened that way is wired to a new {@link BluetoothPrinter}, which decodes what the app writes.
 * Use with @Config(shadows = ShadowPrinterDevice.class) or "shadows=stub.printer.ShadowPrinterDevice" in
 * robolectric.properties; everything else stays as Robolectric's ShadowBluetoothDevice has it.
 */
@Implements(BluetoothDevice.class)
public class ShadowPrinterDevice extends ShadowBluetoothDevice {

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
        // The uuid is ignored here, whereas Android's BluetoothDevice uses it in an SDP lookup for
        // the channel when the socket connects.
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        shadowOf(socket).setOutputStream(new BluetoothPrinter());
        return socket;
    }
}
