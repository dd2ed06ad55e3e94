// Stand-in for a Bluetooth receipt printer: decodes the bytes the app writes to its socket into the printed text.
package stub.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The printer end of one connection. It reads the frames the app's PrinterManager/PrinterWriter send:
 * single command bytes (0x06, 0x03) outside a frame, which print nothing; a text frame 0x0B 0x02 0x01 text 0x03
 * (UTF-8); 0x0D, the carriage return that ends the printout and feeds the paper. Each printout goes to its own
 * file, receipt-N.txt (the first free N) in the folder named by the system property printer.dir
 * (default target/printer), which a run or a test then reads.
 */
public class BluetoothPrinter extends PipedOutputStream {
    /** The address the printer answers at once it is paired. */
    public static final String ADDRESS = "00:11:22:AA:BB:CC";

    private static File lastReceipt;

    private enum State { COMMAND, FRAME_STX, FRAME_MODE, TEXT }

    private State state = State.COMMAND;
    private final ByteArrayOutputStream text = new ByteArrayOutputStream();
    private final StringBuilder printout = new StringBuilder();

    /** Pairs the printer with the host: the app's printer picker lists the bonded devices. */
    public static BluetoothDevice pair(String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        return device;
    }

    /** The file of the last printout, or null before the first. */
    public static synchronized File lastReceipt() {
        return lastReceipt;
    }

    /**
     * Nothing is piped: PipedOutputStream throws IOException when no PipedInputStream is
     * connected, but these overrides decode every byte in place, and close feeds the paper instead
     * of closing a sink.
     */
    @Override
    public synchronized void write(int b) throws IOException {
        b &= 0xFF;
        switch (state) {
            case COMMAND:
                if (b == 0x0B)
                    state = State.FRAME_STX;
                else if (b == 0x0D)
                    feed();
                break;
            case FRAME_STX:
                state = b == 0x02 ? State.FRAME_MODE : State.COMMAND;
                break;
            case FRAME_MODE:
                state = b == 0x01 ? State.TEXT : State.COMMAND;
                break;
            case TEXT:
                if (b == 0x03) {
                    printout.append(new String(text.toByteArray(), StandardCharsets.UTF_8));
                    text.reset();
                    state = State.COMMAND;
                } else {
                    text.write(b);
                }
                break;
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        for (int i = 0; i < len; i++)
            write(b[off + i]);
    }

    /** The connection closes: what was printed and not yet fed still comes out. */
    @Override
    public synchronized void close() throws IOException {
        feed();
    }

    private void feed() throws IOException {
        if (printout.length() == 0)
            return;
        File dir = new File(System.getProperty("printer.dir", "target/printer"));
        dir.mkdirs();
        synchronized (BluetoothPrinter.class) {
            int n = 1;
            while (new File(dir, "receipt-" + n + ".txt").exists())
                n++;
            File file = new File(dir, "receipt-" + n + ".txt");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(printout.toString().getBytes(StandardCharsets.UTF_8));
            }
            lastReceipt = file;
            System.out.println("Printer: printed " + file.getAbsolutePath());
        }
        printout.setLength(0);
    }
}
