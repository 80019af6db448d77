/*
 * Launcher screen that sets up Bluetooth, shows one tab fragment at a time in fl_content, and
 * holds the app behind a one-time consent. onCreate initializes BleManager with the application
 * context, connects the three tab views to onClick, and on a fresh start selects the devices tab.
 * The consent dialog is shown until "true" is saved under KEY_PRIVACY_CONFIRMED. The permission
 * helpers report and request the permissions an LE scan needs on the running API level.
 */
package com.cap.camera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.hps.audeclink.R;

import app.ui.devices.AboutFragment;
import app.ui.devices.DeviceFragment;
import app.ui.devices.TutorialFragment;
import app.ui.dialogs.PrivacyDialog;
import ble.BleManager;
import prefs.PrefsHelper;
import ui.device.ProtocolClickListener;

/**
 * The launcher, with three tabs: devices, tutorials and about. Until the user has confirmed it
 * once, the consent dialog comes first, and cancelling it closes the app.
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener {
    public static final String KEY_PRIVACY_CONFIRMED = "key_privacy_confirmed";

    public View[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Runs before the first tab is attached, so BleManager is ready whenever a tab reads it.
        BleManager.getInstance().init(getApplicationContext());

        tabs = new View[]{findViewById(R.id.tab_devices), findViewById(R.id.tab_tutorials), findViewById(R.id.tab_about)};
        for (View tab : tabs) {
            tab.setOnClickListener(this);
        }
        // After recreation the fragment manager restores the last tab itself, so only a fresh
        // start selects the devices tab.
        if (savedInstanceState == null) {
            onClick(tabs[0]);
        }

        // Any stored value other than "true", including the empty default, counts as not
        // confirmed, so the dialog comes back on every launch until it is confirmed.
        if (!"true".equals(PrefsHelper.getString(this, KEY_PRIVACY_CONFIRMED, ""))) {
            new PrivacyDialog(this).showPrivacy(new ProtocolClickListener() {
                @Override
                public void onCancel() {
                    finish();
                }

                @Override
                public void onConfirm() {
                    PrefsHelper.putString(HomeActivity.this, KEY_PRIVACY_CONFIRMED, "true");
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        Fragment fragment;
        // Any view that is neither the tutorials tab nor the about tab falls through to the
        // devices tab.
        if (v.getId() == R.id.tab_tutorials) {
            fragment = new TutorialFragment();
        } else if (v.getId() == R.id.tab_about) {
            fragment = new AboutFragment();
        } else {
            fragment = new DeviceFragment();
        }
        for (View tab : tabs) {
            tab.setSelected(tab == v);
        }
        // Every click builds a new fragment, so tapping the current tab again recreates it from
        // scratch.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
    }

    /**
     * True while a permission that the LE scan needs on this API level is not granted.
     */
    public boolean needsLocationPermission() {
        for (String permission : scanPermissions()) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    public void requestLocationPermission() {
        // The outcome is reported back with request code 1.
        requestPermissions(scanPermissions(), 1);
    }

    private static String[] scanPermissions() {
        // From API 31 (S), scanning and connecting also need the BLUETOOTH_SCAN and
        // BLUETOOTH_CONNECT runtime permissions; earlier levels need only fine location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }
}
