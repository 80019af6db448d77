/*
 * Bottom dialog listing the BLE devices found by DeviceFragment's scans. setDevices copies entries
 * into devices, and onCreateView hands that list to the adapter, so results pushed before the view
 * exists still appear. Tapping an entry's action connects to its address and marks it connecting.
 * Cancelling is off, so the dialog closes only through the exit view or a BLE_DEVICE_CONNECTED
 * event, received between onCreate and onDestroy.
 */
package app.ui.devices;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.hps.audeclink.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import ui.device.DeviceListAdapter;

import events.EventBusManager;
import org.greenrobot.eventbus.Subscribe;

import ble.BleDevice;
import ble.BleEvents;
import ble.BleManager;

public class DeviceListDialog extends DialogFragment {
    public DeviceListAdapter adapter;
    /**
     * Owned list; the BleDevice items in it are the same objects the caller passed in.
     */
    public List<BleDevice> devices = new ArrayList<>();

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start: transparent background, full real screen width (getRealMetrics
        // counts system bars), height wrapping the content, and pinned to the bottom.
        Window window = requireDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        params.width = dm.widthPixels;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Removing this instance first lets show be called again on a dialog the manager still
            // holds; any exception is printed and swallowed, so the dialog may simply not appear.
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDevices(List<BleDevice> devices) {
        // Null keeps the current list; before onCreateView the adapter is null and the entries are
        // only stored.
        if (devices != null) {
            this.devices.clear();
            this.devices.addAll(devices);
        }
        if (adapter != null) {
            adapter.setItems(this.devices);
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BleEvents.BleEvent event) {
        switch (event) {
            case BLE_DEVICE_CONNECTED:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy(); both must stay balanced.
        EventBusManager.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_connect_ble, container, false);
        ListView listView = view.findViewById(R.id.list_view);
        adapter = new DeviceListAdapter(getContext());
        if (devices != null)
            adapter.setItems(devices);
        listView.setAdapter(adapter);

        adapter.setListener(new DeviceListAdapter.OnDeviceActionListener() {
            @Override
            public void onActionClick(View view, View parent, int position, int actionButtonId, String address) {
                // The address comes from the item at that position, and the row is redrawn to show
                // the connecting state.
                BleDevice item = (BleDevice) adapter.getItem(position);
                if (item != null) {
                    BleManager.getInstance().connect(item.address);
                    item.state = BleEvents.BleEvent.BLE_DEVICE_CONNECTING;
                    adapter.notifyDataSetChanged();

                }
            }
        });

        view.findViewById(R.id.siv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Back presses and outside taps no longer close it, leaving the exit view and the connect
        // event.
        setCancelable(false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.getDefault().unregister(this);
    }
}
