/*
 * Drives the home screen's device page through four ConnectionState values, which updateUi maps to
 * ripples, message, action button and tip text. onResume picks the starting state, tries the last
 * device and otherwise schedules a scan. startSearch and stopSearch move between SEARCHING and the
 * end states, with a 15-second timeout sent as message 1 on the main-thread handler. Results reach
 * scanListener, fill DeviceListDialog and may auto-connect. EventBus connection and switch events,
 * handled only between onResume and onPause, move the page on; a connect leads to enterCamera.
 */
package app.ui.devices;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cap.camera.HomeActivity;
import com.dy.capture.activity.CameraControlActivity;
import com.hps.audeclink.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import app.ui.dialogs.DeviceTypeDialog;

import camera.CameraTypeHolder;
import camera.LocationPermission;

import state.AppState;

import prefs.PrefsHelper;

import events.EventBusManager;
import org.greenrobot.eventbus.Subscribe;

import ble.BleDevice;
import ble.BleEvents;
import ble.BleManager;

public class DeviceFragment extends BaseDeviceFragment implements View.OnClickListener{

    /**
     * SEARCHING is the starting value; updateUi has one branch for each of the four states.
     */
    public enum ConnectionState {
        BLE_OFF,
        SEARCHING,
        SEARCH_COMPLETE,
        CONNECTED
    }

    /**
     * Read by updateUi and onClick; onResume, startSearch, stopSearch and the switch event set it
     * and then call updateUi.
     */
    public ConnectionState connectionState = ConnectionState.SEARCHING;
    public boolean autoConnect = true;

    public HomeActivity homeActivity;
    /**
     * Latest non-empty list from scanListener; startSearch resets it to null, and the timeout in
     * handler treats null or empty as nothing found.
     */
    public ArrayList<BleDevice> scannedDevices;

    public ImageView bleIcon;
    public TextView messageText;
    public TextView actionButton;
    public View noDevicesView;
    public ImageView waterRipple1;
    public ImageView waterRipple2;
    public LinearLayout gimbalLayout;
    public TextView tipTitle;
    public TextView tipMessage;
    public AnimatorSet ripple1Animator;
    public AnimatorSet ripple2Animator;

    /**
     * Created once in onViewCreated and reused for every scan, which is why scanListener checks
     * isAdded before showing it.
     */
    public DeviceListDialog deviceListDialog;

    /**
     * Main-looper handler: message 1 is the scan timeout armed by startSearch, and the delayed
     * ripple, delayed search and camera launch runnables also run here on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 1) {
                // With no results the scan is restarted, which re-arms the 15-second message, so
                // searching repeats in 15-second rounds until something is found; with results,
                // stopSearch ends in CONNECTED or SEARCH_COMPLETE.
                if (scannedDevices == null || scannedDevices.size() <= 0) {
                    // startSearch runs updateUi for SEARCHING, which hides noDevicesView, so the
                    // view must be shown after this call, not before.
                    startSearch();
                    // 如果15秒没有扫描的，就显示添加设备
                    noDevicesView.setVisibility(View.VISIBLE);
                } else {
                    stopSearch();
                }
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the timeout, the scan and the delayed search, and unregisters; this pairs with
        // the register call at the end of onResume().
        stopSearch();
        // Only callbacks posted with this fragment as token are removed, which covers the 500 ms
        // restartSearch from onResume; message 1 was already removed by stopSearch.
        handler.removeCallbacksAndMessages(this);
        EventBusManager.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Three cases: adapter off shows BLE_OFF; adapter on but not connected first tries
        // reconnectLast and only schedules a scan when that returns false; connected shows
        // CONNECTED.
        if (!BleManager.getInstance().isBluetoothEnabled()) {
            // 蓝牙关闭
            connectionState = ConnectionState.BLE_OFF;
            updateUi();
        } else if (!BleManager.getInstance().isConnected()) {
            // 蓝牙打开，未连接
            if (!BleEvents.getInstance().reconnectLast(true)) {
                // 如果有保存的设备，则会尝试连接上次连接成功的设备。
                // 如果没有上次连接的设备，则执行扫描。
                handler.postDelayed(this::restartSearch, this, 500);
            }
        } else {
            // 设备已连接
            connectionState = ConnectionState.CONNECTED;
            updateUi();
        }
        // Subscribing here and unsubscribing in onPause limits connection and switch events to the
        // resumed fragment.
        EventBusManager.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires HomeActivity as host; startSearch and onClick use it for the location
        // permission check.
        homeActivity = (HomeActivity) getActivity();

        // Must run before the animators are built, because ofFloat targets waterRipple1 and
        // waterRipple2.
        bindViews(view);

        // 创建两个水波动画
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(waterRipple1, "alpha", 0f, 1f, 0f);
        // Each ring fades in and out (alpha 0, 1, 0) while growing from 20% to full size over 3000
        // ms, restarting forever; its three animators play together as one AnimatorSet.
        ObjectAnimator animator1_1 = ObjectAnimator.ofFloat(waterRipple1, "scaleX", 0.2f, 1f);
        ObjectAnimator animator1_2 = ObjectAnimator.ofFloat(waterRipple1, "scaleY", 0.2f, 1f);
        animator1.setDuration(3000);
        animator1.setRepeatCount(ValueAnimator.INFINITE);
        animator1.setRepeatMode(ValueAnimator.RESTART);
        animator1_1.setDuration(3000);
        animator1_1.setRepeatCount(ValueAnimator.INFINITE);
        animator1_1.setRepeatMode(ValueAnimator.RESTART);
        animator1_2.setDuration(3000);
        animator1_2.setRepeatCount(ValueAnimator.INFINITE);
        animator1_2.setRepeatMode(ValueAnimator.RESTART);
        ripple1Animator = new AnimatorSet();
        ripple1Animator.playTogether(animator1, animator1_1, animator1_2);

        // Built the same way as the first ring; only its start time differs, set in updateUi.
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(waterRipple2, "alpha", 0f, 1f, 0f);
        ObjectAnimator animator2_1 = ObjectAnimator.ofFloat(waterRipple2, "scaleX", 0.2f, 1f);
        ObjectAnimator animator2_2 = ObjectAnimator.ofFloat(waterRipple2, "scaleY", 0.2f, 1f);
        animator2.setDuration(3000);
        animator2.setRepeatCount(ValueAnimator.INFINITE);
        animator2.setRepeatMode(ValueAnimator.RESTART);
        animator2_1.setDuration(3000);
        animator2_1.setRepeatCount(ValueAnimator.INFINITE);
        animator2_1.setRepeatMode(ValueAnimator.RESTART);
        animator2_2.setDuration(3000);
        animator2_2.setRepeatCount(ValueAnimator.INFINITE);
        animator2_2.setRepeatMode(ValueAnimator.RESTART);
        ripple2Animator = new AnimatorSet();
        ripple2Animator.playTogether(animator2, animator2_1, animator2_2);

        deviceListDialog = new DeviceListDialog();
    }

    /**
     * Looks up every view updateUi touches and sends clicks on the action button, no-devices view
     * and gimbal layout to onClick.
     */
    public final void bindViews(View view) {
        bleIcon = view.findViewById(R.id.iv_ble);
        messageText = view.findViewById(R.id.tv_message);
        actionButton = view.findViewById(R.id.tv_action);
        noDevicesView = view.findViewById(R.id.tv_scan_no_devices);
        waterRipple1 = view.findViewById(R.id.iv_water_1);
        waterRipple2 = view.findViewById(R.id.iv_water_2);
        gimbalLayout = view.findViewById(R.id.ll_live_gimbal);
        tipTitle = view.findViewById(R.id.tv_tip_title);
        tipMessage = view.findViewById(R.id.tv_tip_message);

        actionButton.setOnClickListener(this);
        noDevicesView.setOnClickListener(this);
        gimbalLayout.setOnClickListener(this);
    }

    /**
     * Applies connectionState to the views. SEARCH_COMPLETE leaves bleIcon, noDevicesView and the
     * tip texts as the previous state set them.
     */
    public final void updateUi() {
        switch (connectionState) {
            case BLE_OFF:
                ripple1Animator.cancel();
                ripple2Animator.cancel();
                waterRipple1.setVisibility(View.GONE);
                waterRipple2.setVisibility(View.GONE);
                // 蓝牙未开启时，要显示 蓝牙关闭 提示。
                bleIcon.setVisibility(View.VISIBLE);
                messageText.setText(getString(R.string.ble_open));
                noDevicesView.setVisibility(View.VISIBLE);
                tipTitle.setText(getString(R.string.ble_off));
                tipMessage.setText(getString(R.string.ble_open_tip));
                break;
            case SEARCHING:
                ripple1Animator.start();
                waterRipple1.setVisibility(View.VISIBLE);

                // Starting the second ring 1000 ms into the first ring's 3000 ms cycle keeps them
                // a third of a cycle apart, so they pulse in turn.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ripple2Animator.start();
                        waterRipple2.setVisibility(View.VISIBLE);
                    }
                }, 1000);

                messageText.setVisibility(View.VISIBLE);
                messageText.setText(getString(R.string.ble_searching));
                actionButton.setVisibility(View.GONE);
                gimbalLayout.setVisibility(View.VISIBLE);
                noDevicesView.setVisibility(View.GONE);

                bleIcon.setVisibility(View.GONE);
                messageText.setText(getString(R.string.ble_searching));
                tipTitle.setText(getString(R.string.device_not_find));
                tipMessage.setText(getString(R.string.Capture_gimbal_tip));
                break;
            case SEARCH_COMPLETE:
                ripple1Animator.cancel();
                ripple2Animator.cancel();
                waterRipple1.setVisibility(View.GONE);
                waterRipple2.setVisibility(View.GONE);
                messageText.setText(getString(R.string.ble_searched));
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(getString(R.string.ble_research));
                gimbalLayout.setVisibility(View.VISIBLE);
                break;
            case CONNECTED:
                ripple1Animator.cancel();
                ripple2Animator.cancel();
                waterRipple1.setVisibility(View.GONE);
                waterRipple2.setVisibility(View.GONE);
                // Shows the name from the BLE client, so this branch reads the client's device
                // name whenever CONNECTED is drawn.
                messageText.setText(BleManager.getInstance().getClient().getDeviceName());
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(getString(R.string.into_camera));
                gimbalLayout.setVisibility(View.GONE);
                noDevicesView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 搜索结果监听器
     */
    public BleEvents.ScanResultListener scanListener = new BleEvents.ScanResultListener() {
        @Override
        public synchronized void onScanResult(ArrayList<BleDevice> devices) {
            // Empty results are ignored, so scannedDevices keeps its earlier list or null and the
            // timeout judges by that.
            if (devices.size() == 0) {
                return;
            }

            // The same BleDevice objects go to the dialog below, so a connecting state set here or
            // in the dialog is seen by both.
            scannedDevices = devices;

            if (!deviceListDialog.isAdded()) {
                // 显示设备列表
                getChildFragmentManager().executePendingTransactions();
                deviceListDialog.show(getChildFragmentManager(), "");
            }
            // Runs on every result, also right after showing, so an open dialog refreshes its list
            // in place.
            deviceListDialog.setDevices(devices);
            //检查是否有扫描到正在连接的设备
            String address = BleEvents.getInstance().getLastAddress();
            for (BleDevice bleDevice : scannedDevices) {
                // Only a 17-character saved address such as "11:22:33:44:55:66" is compared.
                // substring(12, 15) is the fifth octet plus its colon ("55:"), and it is cut out:
                // "11:22:33:44:55:66" -> "11:22:33:44:66". Addresses differing only in that octet
                // therefore match, and a match not yet connecting triggers connect().
                if (address.length() == 17 && bleDevice.state != BleEvents.BleEvent.BLE_DEVICE_CONNECTING) {
                    String savedKey = address.substring(0, 12) + address.substring(15);
                    String foundKey = bleDevice.address.substring(0, 12) + bleDevice.address.substring(15);
                    if (savedKey.equals(foundKey)) {
                        //扫描到正在连接的设备，自动连接
                        BleManager.getInstance().connect(bleDevice.address);
                        // Marking it connecting makes later scan results skip this device instead
                        // of calling connect again.
                        bleDevice.state = BleEvents.BleEvent.BLE_DEVICE_CONNECTING;
                    }
                }
            }

        }
    };

    /**
     * Closes the list and drops every pending handler message and callback (timeout, delayed
     * ripple, delayed search). The lowercase name picks the type: "C8-A1" gives "c8-a1", CM8; "C8
     * Ultra" gives "c8 ultra", CAPTURE_5. Either launches CameraControlActivity with request code
     * 55 after 800 ms. Other names launch nothing, and cameraEntered is set in every case.
     */
    public final void enterCamera(){
        if (deviceListDialog.isAdded()) {
            deviceListDialog.dismiss();
        }

        handler.removeCallbacksAndMessages(null);

        String gimbalType = BleManager.getInstance().getClient().getDeviceName().toLowerCase();
        // cm8
        if (gimbalType.startsWith("c8-")){
            CameraTypeHolder.cameraType = CameraTypeHolder.CameraType.CM8;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivityForResult(new Intent(getActivity(), CameraControlActivity.class), 55);
                }
            }, 800);

        }else if (gimbalType.startsWith("c8 ultra")) {
            // capture 5
            CameraTypeHolder.cameraType = CameraTypeHolder.CameraType.CAPTURE_5;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivityForResult(new Intent(getActivity(), CameraControlActivity.class), 55);
                }
            }, 800);

        }
        AppState.cameraEntered = true;
    }

    /**
     * Without location permission it only turns the message into a permission button and returns,
     * so no scan runs and no timeout is armed. Otherwise it turns Bluetooth on if needed, sets
     * scanListener before starting the scan, resets the camera type and previous results, and
     * shows SEARCHING.
     */
    public final void startSearch() {
        if (homeActivity != null && homeActivity.needsLocationPermission()) {
            // 权限不足，展示授权提示
            messageText.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(getString(R.string.get_location_permission));
            return;
        }

        if (!BleManager.getInstance().isBluetoothEnabled()) {
            BleManager.getInstance().enableBluetooth();
        }
        LocationPermission.check(getActivity());
        BleManager.getInstance().getClient().setScanListener(scanListener);
        BleManager.getInstance().startScan();

        CameraTypeHolder.cameraType = CameraTypeHolder.CameraType.NONE;
        scannedDevices = null;
        connectionState = ConnectionState.SEARCHING;
        updateUi();

        // 扫描最长不能超过15秒
        handler.removeMessages(1);
        // Message 1 is removed just before this, so only one timeout is pending and a repeated
        // call restarts the 15-second window.
        handler.sendEmptyMessageDelayed(1, 15 * 1000);
    }

    /**
     * Cancels the timeout and the scan, then picks CONNECTED if a connection exists and
     * SEARCH_COMPLETE otherwise; onPause and the timeout with results both end here.
     */
    public final void stopSearch() {
        handler.removeMessages(1);
        BleManager.getInstance().getClient().stopScan();
        if (BleManager.getInstance().isConnected()) {
            connectionState = ConnectionState.CONNECTED;
        } else {
            connectionState = ConnectionState.SEARCH_COMPLETE;
        }
        updateUi();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_device_new;
    }

    @Override
    public void onClick(View v) {
        // Both clickable areas ask for location permission first and then turn Bluetooth on. The
        // action button then acts by state: SEARCH_COMPLETE rescans, CONNECTED enters the camera,
        // and BLE_OFF and SEARCHING do nothing more.
        if (v.getId() == R.id.tv_action){
            if (homeActivity.needsLocationPermission()) {
                homeActivity.requestLocationPermission();
                return;
            }
            if (!BleManager.getInstance().isBluetoothEnabled()) {
                BleManager.getInstance().enableBluetooth();
            }
            switch (connectionState) {
                case BLE_OFF:
                case SEARCHING:
                    break;
                case SEARCH_COMPLETE:{
                    startSearch();
                    break;
                }
                case CONNECTED:{
                    enterCamera();
                    break;
                }
            }
        }else if (v.getId() == R.id.ll_live_gimbal){
            if (homeActivity.needsLocationPermission()) {
                homeActivity.requestLocationPermission();
                return;
            }
            if (!BleManager.getInstance().isBluetoothEnabled()) {
                BleManager.getInstance().enableBluetooth();
            }
            // Opens the manual camera-type picker, which starts the camera screen on its own.
            new DeviceTypeDialog(getContext()).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BleEvents.BleEvent event) {
        switch (event) {
            case BLE_DEVICE_CONNECTED:{
                //设备连接成功，跳入camera界面
                enterCamera();
                // Saved after enterCamera, from the same lowercase device name that chose the
                // camera type.
                PrefsHelper.putString(getContext(), "key_gimbal_type", BleManager.getInstance().getClient().getDeviceName().toLowerCase());
                break;
            }
            case BLE_DEVICE_DISCONNECTED:
                // Losing the device restarts scanning, which also puts the page back in SEARCHING
                // and re-arms the timeout.
                startSearch();
                break;
            default:
                break;
        }
    }

    /**
     * 蓝牙开关事件监听
     * @param state ON/OFF
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BleManager.BleSwitchState state) {
        // equals is called on the constant, so a null state matches neither branch and is ignored.
        if (BleManager.BleSwitchState.OFF.equals(state)) {
            // 蓝牙关闭
            connectionState = ConnectionState.BLE_OFF;
            updateUi();
        } else if (BleManager.BleSwitchState.ON.equals(state)) {
            // 蓝牙打开
            startSearch();
        }
    }

    /**
     * Wrapper so onResume() can post it as a method reference with a delay.
     */
    private void restartSearch() {
        startSearch();
    }

}
