/*
 * Plain record of one scan result, which BleClient keeps unique by address; the list's users
 * change state to show connection progress.
 */
package ble;

/**
 * A gimbal found by a scan; a new one is DISCONNECTED.
 */
public class BleDevice {
    public String name;
    public String address;
    public BleEvents.BleEvent state = BleEvents.BleEvent.BLE_DEVICE_DISCONNECTED;

    public BleDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }
}
