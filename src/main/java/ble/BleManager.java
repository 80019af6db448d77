/*
 * Singleton that owns the app's Bluetooth adapter and its BleClient. init must run first: it reads
 * the adapter from the system BluetoothManager, builds the client, and registers a receiver that
 * turns adapter state broadcasts into BleSwitchState posts on the bus. The other methods pass
 * straight through to the adapter or the client, and connect always uses autoConnect false.
 */
package ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import events.EventBusManager;

/**
 * The phone's Bluetooth: the adapter's switch, posted as BleSwitchState on EventBusManager, and
 * the client that scans and connects.
 */
public class BleManager {

    public enum BleSwitchState {
        ON,
        OFF
    }

    private static final BleManager instance = new BleManager();

    public Context context;
    public BluetoothAdapter adapter;
    public BleClient client;

    public static BleManager getInstance() {
        return instance;
    }

    /**
     * Called by the start with the application context; a later call with the same context does
     * nothing.
     */
    public void init(Context context) {
        // The check compares references. HomeActivity passes the application context, which is the
        // same object on every onCreate, so the adapter, client and receiver are built once per
        // process.
        if (context == this.context) {
            return;
        }
        this.context = context;
        adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        client = new BleClient(context, adapter);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Transitional states such as STATE_TURNING_ON, and the ERROR default, post
                // nothing.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    EventBusManager.getDefault().post(BleSwitchState.ON);
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    EventBusManager.getDefault().post(BleSwitchState.OFF);
                }
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public boolean isBluetoothEnabled() {
        // False before init, while adapter is still null.
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Asks the user to switch Bluetooth on.
     */
    public void enableBluetooth() {
        context.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public boolean isConnected() {
        return client.connected;
    }

    public void startScan() {
        client.startScan();
    }

    public void connect(String address) {
        client.connect(address, false);
    }

    public BleClient getClient() {
        return client;
    }
}
