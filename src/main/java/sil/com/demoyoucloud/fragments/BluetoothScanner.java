/*
 * Thin wrapper around the device's default BluetoothAdapter that exposes bonded-device lookup and
 * discovery start, stop and status. Each method is synchronized on the scanner, so calls through
 * one instance run one at a time. The constructor keeps the Handler and does not keep the Context.
 */
package sil.com.demoyoucloud.fragments;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import java.util.Set;
import java.util.UUID;

public class BluetoothScanner {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Obtained once, when the scanner is created; getDefaultAdapter returns null on devices
     * without Bluetooth.
     */
    private final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private int retryCount = 0;
    private final Handler handler;

    public BluetoothScanner(Context context, Handler handler)
    {
        this.handler = handler;
    }

    public synchronized Set<BluetoothDevice> getBondedDevices()
    {
        return bluetoothAdapter.getBondedDevices();
    }

    public synchronized boolean cancelDiscovery()
    {
        return bluetoothAdapter.cancelDiscovery();
    }

    public synchronized boolean isDiscovering()
    {
        return bluetoothAdapter.isDiscovering();
    }

    public synchronized boolean startDiscovery()
    {
        return bluetoothAdapter.startDiscovery();
    }

}
