/*
 * Shared names for BLE traffic, plus reconnecting to the saved address. BleClient posts BleEvent
 * values on EventBusManager and reports scans through ScanResultListener. getLastAddress reads the
 * address BleClient stores under KEY_LAST_ADDRESS, and reconnectLast passes it to the client that
 * BleManager owns.
 */
package ble;

import java.util.ArrayList;

import prefs.PrefsHelper;

/**
 * Connection events posted on EventBusManager, the scan listener, and the last connected gimbal.
 */
public class BleEvents {

    public enum BleEvent {
        BLE_DEVICE_CONNECTING,
        BLE_DEVICE_CONNECTED,
        BLE_DEVICE_DISCONNECTED
    }

    public interface ScanResultListener {
        /**
         * Called for each new device with the whole list found by this scan.
         */
        void onScanResult(ArrayList<BleDevice> devices);
    }

    public static final String KEY_LAST_ADDRESS = "key_last_address";

    private static final BleEvents instance = new BleEvents();

    public static BleEvents getInstance() {
        return instance;
    }

    /**
     * The address of the last device that connected, "" when none.
     */
    public String getLastAddress() {
        // BleManager's context is null until init has run, so this and reconnectLast depend on
        // init coming first.
        return PrefsHelper.getString(BleManager.getInstance().context, KEY_LAST_ADDRESS, "");
    }

    /**
     * Connects to the last device that connected, if there is one.
     *
     * @return false when nothing is saved
     */
    public boolean reconnectLast(boolean autoConnect) {
        String address = getLastAddress();
        // The empty default means nothing was ever saved, so no connection is attempted.
        if (address.isEmpty()) {
            return false;
        }
        BleManager.getInstance().getClient().connect(address, autoConnect);
        return true;
    }
}
