/*
 * Keeps the scan results and the GATT connection for one gimbal at a time. startScan replaces the
 * device list and registers scanCallback, which appends each named device not yet seen and hands
 * the whole list to scanListener. connect closes any earlier GATT handle and opens a new one with
 * gattCallback. That callback sets connected, saves the address under KEY_LAST_ADDRESS and posts
 * the connected or disconnected event on the shared bus. BleManager builds the single instance,
 * and callers read devices, gatt and connected directly.
 */
package ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import java.util.ArrayList;

import events.EventBusManager;
import prefs.PrefsHelper;

/**
 * Scans for gimbals with the LE scanner and connects to one over GATT.
 */
public class BleClient {
    public final Context context;
    public final BluetoothAdapter adapter;
    public BleEvents.ScanResultListener scanListener;
    /**
     * Replaced rather than cleared by startScan, so a listener still holding the old list keeps
     * what the previous scan found.
     */
    public ArrayList<BleDevice> devices = new ArrayList<>();
    public BluetoothGatt gatt;
    public boolean connected;

    public BleClient(Context context, BluetoothAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    public final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            String name = device.getName();
            // Advertisers without a name are skipped, so they never reach the list or the
            // listener.
            if (name == null) {
                return;
            }
            // A scanner reports the same device repeatedly; matching by address keeps one entry
            // per device, and the listener is told only when the list grows.
            for (BleDevice bleDevice : devices) {
                if (bleDevice.address.equals(device.getAddress())) {
                    return;
                }
            }
            devices.add(new BleDevice(name, device.getAddress()));
            if (scanListener != null) {
                scanListener.onScanResult(devices);
            }
        }
    };

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Transitional states such as connecting or disconnecting change nothing; only the two
            // end states set connected and post an event.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true;
                // Saved so BleEvents.reconnectLast can connect to this device again after a
                // restart.
                PrefsHelper.putString(context, BleEvents.KEY_LAST_ADDRESS, gatt.getDevice().getAddress());
                EventBusManager.getDefault().post(BleEvents.BleEvent.BLE_DEVICE_CONNECTED);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connected = false;
                EventBusManager.getDefault().post(BleEvents.BleEvent.BLE_DEVICE_DISCONNECTED);
            }
        }
    };

    public void setScanListener(BleEvents.ScanResultListener scanListener) {
        this.scanListener = scanListener;
    }

    /**
     * Each scan starts a new list. With Bluetooth off there is no scanner and nothing happens.
     */
    public void startScan() {
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            devices = new ArrayList<>();
            scanner.startScan(scanCallback);
        }
    }

    public void stopScan() {
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }

    public void connect(String address, boolean autoConnect) {
        // Closing the old handle first means at most one GATT handle is held, and gatt always
        // names the newest connection attempt.
        if (gatt != null) {
            gatt.close();
        }
        gatt = adapter.getRemoteDevice(address).connectGatt(context, autoConnect, gattCallback);
    }

    /**
     * The name of the gimbal connected (or being connected) to.
     */
    public String getDeviceName() {
        return gatt == null ? null : gatt.getDevice().getName();
    }
}
