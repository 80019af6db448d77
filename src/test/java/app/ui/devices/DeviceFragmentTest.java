/*
 * Robolectric tests that drive HomeActivity's device tab through shadowed Bluetooth: the adapter's
 * on/off switch, LE scan callbacks, remote device names and GATT state changes. Each test starts
 * with consent saved, every scan permission granted and two named gimbals registered, so nothing
 * blocks the tab. Helpers push scan results and connection changes, then idle the main looper so
 * posted bus events and timers run. Assertions read the fragment's connectionState, its views, its
 * deviceListDialog and the activities it starts. Robolectric gives each test a new Application, so
 * BleManager.init sees a different context and rebuilds its client.
 */
package app.ui.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cap.camera.HomeActivity;
import com.dy.capture.activity.CameraControlActivity;
import com.hps.audeclink.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ble.BleEvents;
import ble.BleManager;
import camera.CameraTypeHolder;
import prefs.PrefsHelper;

/** The device tab, with Robolectric's Bluetooth shadows playing the gimbals. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentTest {
    /**
     * Addresses of the two named gimbals; the tests expect C8's name to select CM8 and ULTRA's
     * name to select CAPTURE_5.
     */
    static final String C8 = "11:22:33:44:55:01";
    static final String ULTRA = "11:22:33:44:56:02";

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the shadowed adapter, the same one BleManager.init obtains from the same system
     * service.
     */
    final BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
    ActivityController<HomeActivity> controller;
    HomeActivity activity;
    DeviceFragment fragment;

    @Before
    public void consentedWithPermissions() {
        // Saved before the activity starts, so HomeActivity skips the consent dialog, which would
        // otherwise be the latest dialog in the card test.
        PrefsHelper.putString(app, HomeActivity.KEY_PRIVACY_CONFIRMED, "true");
        // All three are granted so scanPermissions passes on any API level the runner uses;
        // scanAsksForPermissionFirst then revokes one.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(adapter).setEnabled(true);
        // Names are set before any scan because BleClient drops results whose device has no name.
        device(C8, "C8-1234");
        device(ULTRA, "C8 Ultra 5");
    }

    @After
    public void close() {
        // Every test must call start first, since controller is only assigned there.
        controller.pause().stop().destroy();
    }

    void device(String address, String name) {
        shadowOf(adapter.getRemoteDevice(address)).setName(name);
    }

    void start() {
        // setup runs create, start, resume and visible, so the devices tab is committed and
        // resumed by the time it returns.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        fragment = (DeviceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        // Half a second of looper time lets the tab's work queued on resume run before any
        // assertion.
        idle(500);
    }

    static void idle(long millis) {
        // idleFor advances the paused main looper's clock and runs every message due within that
        // span, so timeouts are tested without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    ScanCallback scan() {
        // Takes the first callback registered with the shadow scanner; when no scan is running,
        // next throws and the test fails.
        return shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
    }

    void found(String address) {
        // Calls BleClient's scanCallback as the system would, with an RSSI of -50 and the current
        // time; the zero idle then runs whatever that posted.
        scan().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(adapter.getRemoteDevice(address), null, -50, SystemClock.elapsedRealtimeNanos()));
        idle(0);
    }

    void gatt(String address, int state) {
        // Reaches the gattCallback that connectGatt registered for this device, so a GATT must
        // already have been opened on that address.
        shadowOf(adapter.getRemoteDevice(address)).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, state);
        idle(0);
    }

    /** The camera screen opened for a result, and what it shows. */
    String cameraOpened() {
        // 800 ms lets the tab's delayed start of the camera screen run.
        // getNextStartedActivityForResult consumes that start, so a later call sees the next one.
        idle(800);
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraControlActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The screen is built from the captured intent, so its text reflects CameraTypeHolder and
        // the connection as they stand at this point.
        CameraControlActivity camera = Robolectric.buildActivity(CameraControlActivity.class, opened.intent).setup().get();
        return ((TextView) camera.findViewById(R.id.tv_camera)).getText().toString();
    }

    String text(int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void bluetoothSwitchMovesBetweenOffAndSearching() {
        // Bluetooth is off before start, so the tab comes up in BLE_OFF and does not scan.
        shadowOf(adapter).setEnabled(false);
        start();
        assertEquals(DeviceFragment.ConnectionState.BLE_OFF, fragment.connectionState);
        assertEquals("Turn on Bluetooth", text(R.id.tv_message));
        assertEquals("Bluetooth is off", text(R.id.tv_tip_title));

        shadowOf(adapter).setEnabled(true);
        // The broadcast reaches the receiver that BleManager.init registered, which posts
        // BleSwitchState.ON; the tab is expected to start a scan in response.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle(0);
        assertEquals(DeviceFragment.ConnectionState.SEARCHING, fragment.connectionState);
        assertNotNull(scan());

        shadowOf(adapter).setEnabled(false);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle(0);
        assertEquals(DeviceFragment.ConnectionState.BLE_OFF, fragment.connectionState);
    }

    DeviceListDialog list() {
        return fragment.deviceListDialog;
    }

    View row(int position) {
        return row(position, null);
    }

    /** The list's row at position, as the ListView would show it in convertView. */
    View row(int position, View convertView) {
        // The list lives in the dialog's content view; asking its adapter directly gives a row
        // without any layout pass.
        ListView listView = list().getView().findViewById(R.id.list_view);
        return listView.getAdapter().getView(position, convertView, listView);
    }

    @Test
    public void scanAsksForPermissionFirst() {
        // Revoking BLUETOOTH_SCAN trips needsLocationPermission on levels from S, where that
        // permission is in the list.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        start();
        View action = fragment.getView().findViewById(R.id.tv_action);
        assertEquals(View.VISIBLE, action.getVisibility());
        assertEquals("Allow location and Bluetooth access", text(R.id.tv_action));
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        action.performClick();
        // Request code 1 shows that the action went through
        // HomeActivity.requestLocationPermission.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void scanListsNamedGimbalsThenCompletesOrRestarts() {
        // With the location service off, start is expected to open the location settings, and the
        // scan still runs.
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        start();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(DeviceFragment.ConnectionState.SEARCHING, fragment.connectionState);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.iv_water_1).getVisibility());
        idle(15000);
        // nothing found: a new scan, with the add-device entry shown
        assertEquals(DeviceFragment.ConnectionState.SEARCHING, fragment.connectionState);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.tv_scan_no_devices).getVisibility());

        found(C8);
        // This third address was never given a name, so BleClient drops it, and the list holds two
        // rows.
        found("11:22:33:44:57:03");
        found(ULTRA);
        // The list dialog is expected to appear as soon as gimbals are found.
        assertTrue(list().isAdded());
        assertEquals(2, list().devices.size());
        View row = row(0);
        assertEquals("C8-1234", ((TextView) row.findViewById(R.id.lp_ble_name_tv)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.iv_icon)).getDrawable());
        assertEquals("Connect", ((TextView) row.findViewById(R.id.lp_ble_action_btn)).getText().toString());
        assertEquals("C8 Ultra 5", ((TextView) row(1).findViewById(R.id.lp_ble_name_tv)).getText().toString());
        assertNotNull(((ImageView) row(1).findViewById(R.id.iv_icon)).getDrawable());
        // the first row's view, recycled for a connected gimbal
        list().devices.get(1).state = BleEvents.BleEvent.BLE_DEVICE_CONNECTED;
        // Passing the first row as convertView checks that the adapter resets visibility when it
        // reuses a view: a connected row shows its status and hides the button.
        View recycled = row(1, row);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.lp_ble_status_tv).getVisibility());
        assertEquals(View.GONE, recycled.findViewById(R.id.lp_ble_action_btn).getVisibility());

        // Another 15 seconds, now with devices listed, is expected to end the search instead of
        // restarting it, and the scan callback is unregistered.
        idle(15000);
        assertEquals(DeviceFragment.ConnectionState.SEARCH_COMPLETE, fragment.connectionState);
        assertEquals("Search complete", text(R.id.tv_message));
        assertEquals("Search again", text(R.id.tv_action));
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        fragment.getView().findViewById(R.id.tv_action).performClick();
        // Searching again calls startScan, which replaces the client's device list, so that list
        // is empty.
        assertEquals(DeviceFragment.ConnectionState.SEARCHING, fragment.connectionState);
        assertNotNull(scan());
        assertTrue(BleManager.getInstance().getClient().devices.isEmpty());
    }

    @Test
    public void connectOpensTheCameraForTheGimbalsType() {
        start();
        found(C8);
        // Tapping Connect marks the row connecting before any GATT callback arrives; the row is
        // fetched again to see the rebound state.
        row(0).findViewById(R.id.lp_ble_action_btn).performClick();
        View row = row(0);
        TextView status = row.findViewById(R.id.lp_ble_status_tv);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals("Connecting…", status.getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.lp_ble_action_btn).getVisibility());

        // On connect the list dialog closes and the lower-cased name is saved under
        // key_gimbal_type: "C8-1234" becomes "c8-1234", which selects CM8.
        gatt(C8, BluetoothProfile.STATE_CONNECTED);
        assertFalse(list().isAdded());
        assertEquals("c8-1234", PrefsHelper.getString(app, "key_gimbal_type", null));
        assertEquals(CameraTypeHolder.CameraType.CM8, CameraTypeHolder.cameraType);
        assertEquals("Camera: CM8\nGimbal: C8-1234", cameraOpened());

        // Losing the connection sends the tab back to scanning.
        gatt(C8, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals(DeviceFragment.ConnectionState.SEARCHING, fragment.connectionState);
        assertNotNull(scan());
    }

    @Test
    public void resumeReconnectsTheLastGimbalAndAScanFindsItAgain() {
        // A saved address makes the tab reconnect instead of scanning, so no scan callback is
        // registered at start.
        PrefsHelper.putString(app, BleEvents.KEY_LAST_ADDRESS, ULTRA);
        start();
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        gatt(ULTRA, BluetoothProfile.STATE_CONNECTED);
        assertEquals(CameraTypeHolder.CameraType.CAPTURE_5, CameraTypeHolder.cameraType);
        assertEquals("Camera: CAPTURE_5\nGimbal: C8 Ultra 5", cameraOpened());

        gatt(ULTRA, BluetoothProfile.STATE_DISCONNECTED);
        // After the drop a new scan runs. A found gimbal other than the saved one stays
        // DISCONNECTED, while finding the saved address marks its row CONNECTING and opens a GATT
        // to it.
        found(C8);
        assertEquals(BleEvents.BleEvent.BLE_DEVICE_DISCONNECTED, list().devices.get(0).state);
        found(ULTRA);
        assertEquals(BleEvents.BleEvent.BLE_DEVICE_CONNECTING, list().devices.get(1).state);
        assertEquals(ULTRA, BleManager.getInstance().getClient().gatt.getDevice().getAddress());
    }

    @Test
    public void connectedAtResumeShowsTheGimbalAndEntersTheCamera() {
        start();
        found(C8);
        // Connects directly through BleManager, bypassing the list row and its Connect button.
        BleManager.getInstance().connect(C8);
        gatt(C8, BluetoothProfile.STATE_CONNECTED);
        cameraOpened();
        // Pausing and resuming with a live connection is expected to show the gimbal's name and
        // the Enter camera action instead of starting a scan.
        controller.pause().resume();
        assertEquals(DeviceFragment.ConnectionState.CONNECTED, fragment.connectionState);
        assertEquals("C8-1234", text(R.id.tv_message));
        assertEquals("Enter camera", text(R.id.tv_action));
        fragment.getView().findViewById(R.id.tv_action).performClick();
        assertEquals("Camera: CM8\nGimbal: C8-1234", cameraOpened());
    }

    @Test
    public void gimbalCardPicksTheCameraTypeByHand() {
        start();
        // The card opens a chooser that sets the camera type with no gimbal connected, which is
        // why the camera screen shows a dash.
        View card = fragment.getView().findViewById(R.id.ll_live_gimbal);
        card.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_capture_5).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // peek leaves the start queued, so cameraOpened can still consume it.
        assertEquals(55, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        assertEquals("Camera: CAPTURE_5\nGimbal: -", cameraOpened());
        card.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_cm8).performClick();
        assertEquals("Camera: CM8\nGimbal: -", cameraOpened());
        card.performClick();
        // Backing out of the chooser dismisses it and starts nothing, even after the 800 ms wait.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_back).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        idle(800);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
