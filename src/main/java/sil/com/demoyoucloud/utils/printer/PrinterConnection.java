/*
 * Owns one Bluetooth RFCOMM socket to a printer. connect opens it, disconnect closes it, and
 * getWriter wraps it in a PrinterWriter. The socket field is static, so every instance shares one
 * connection, and connect on any instance closes whatever socket was open before.
 */
package sil.com.demoyoucloud.utils.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;

public class PrinterConnection {
    // Serial Port Profile (SPP)
    private final static UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Shared by all instances; null means no connection has been opened or it was closed by
     * disconnect.
     */
    private static BluetoothSocket socket;
    final String version = "1.0";

    PrinterCallback listener;
    private ArrayList<BluetoothDevice> devices = new ArrayList<>();
    private boolean cancelled = false;
    private boolean connected = false;
    private boolean initialized = false;

    public PrinterConnection(PrinterCallback listener) {
        this.listener = listener;
    }

    /**
     * Returns true only when a socket existed. The streams are closed before the socket, and the
     * field is cleared so that isConnected and getWriter then report no connection.
     */
    public boolean disconnect() throws IOException {
        if(socket != null){
            socket.getInputStream().close();
            socket.getOutputStream().close();
            socket.close();
            socket = null;
            return true;
        }
        return false;
    }

    public boolean connect(String address) throws IOException {

        // Discovery is cancelled first because an active scan slows or breaks RFCOMM connects.
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);

        // Closes the previous socket before the shared field is replaced.
        if (socket != null) socket.close();

        socket = device.createInsecureRfcommSocketToServiceRecord(SERIAL_UUID);

        // Fall back to the hidden channel-based factory method
        if(socket == null){
            try {
                // Tries a channel-1 insecure socket through reflection. Any reflection failure
                // returns false with no socket opened.
                Method m = device.getClass().getMethod("createInsecureRfcommSocket", new Class[] { int.class });
                socket = (BluetoothSocket) m.invoke(device, Integer.valueOf(1));

            } catch (Exception e) {
                return false;
            }
        }

        if(socket == null) {
            return false;
        }

        // connect() blocks until the link is up or throws IOException, which goes to the caller;
        // PrinterManager.ensureConnected turns it into a Toast.
        socket.connect();

        return true;
    }

    public PrinterWriter getWriter() {
        if(socket == null){
            return null;
        }

        // Each call builds a new writer over the same shared socket.
        return new PrinterWriter(socket);
    }

    public boolean isConnected() {
        if(socket == null) {
            return false;
        }

        return socket.isConnected();
    }
}
