/*
 * Serves the paired reader's Bluetooth address to the card reader SDK as its ReaderConnector. The
 * address comes from the "BT_deviceMacAddr" preference through loadPreferences, or from
 * setDeviceAddress. A broadcast receiver, once registered, keeps the adapter state in a static
 * flag shared by every instance.
 */
package sil.com.demoyoucloud.youtransact;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.cardreader.sdk.device.ReaderConnector;

/**
 * The reader's Bluetooth link. The shared instance holds the reader's address from the
 * "BT_deviceMacAddr" preference and is the reader session's connector. Any instance can register
 * the adapter state receiver; while Bluetooth is off no reader address is given out.
 */
public class BluetoothManager implements ReaderConnector {

    /**
     * Created lazily by getInstance; other instances can still be built with new, and they share
     * only adapterOn.
     */
    private static BluetoothManager instance;
    /**
     * Starts true, so the address is given out before the first state broadcast arrives.
     */
    private static boolean adapterOn = true;

    private String deviceAddress;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing EXTRA_STATE counts as on; any other state, turning on or turning off
            // included, counts as off until STATE_ON is seen.
            adapterOn = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON) == BluetoothAdapter.STATE_ON;
        }
    };

    /**
     * synchronized so two threads calling at once can't each create an instance.
     */
    public static synchronized BluetoothManager getInstance() {
        if (instance == null) {
            instance = new BluetoothManager();
        }
        return instance;
    }

    /**
     * The caller's filter decides which broadcasts arrive; the receiver reads only EXTRA_STATE
     * from them.
     */
    public void register(Context context, IntentFilter filter) {
        context.registerReceiver(stateReceiver, filter);
    }

    /**
     * Android throws IllegalArgumentException when the receiver isn't registered on this context,
     * so pair each call with an earlier register.
     */
    public void unregister(Context context) {
        context.unregisterReceiver(stateReceiver);
    }

    public void loadPreferences(SharedPreferences preferences) {
        // Missing preference leaves the address null, so the reader gets no address until one is
        // set.
        deviceAddress = preferences.getString("BT_deviceMacAddr", null);
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    @Override
    public String getDeviceAddress() {
        return adapterOn ? deviceAddress : null;
    }
}
