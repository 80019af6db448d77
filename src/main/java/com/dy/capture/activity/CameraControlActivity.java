/*
 * Camera screen that writes the selected camera type from CameraTypeHolder and the connected
 * gimbal's name into tv_camera through the camera_for string.
 */
package com.dy.capture.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.hps.audeclink.R;

import ble.BleManager;
import camera.CameraTypeHolder;

/**
 * Stand-in for the camera screen, which drives the gimbal's camera: it shows which camera type
 * (CameraTypeHolder) and which connected gimbal it was opened for. Back closes it.
 */
public class CameraControlActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_control);
        // A dash replaces the name when no gimbal is connected, for example after a camera type
        // was picked by hand.
        String gimbal = BleManager.getInstance().isConnected() ? BleManager.getInstance().getClient().getDeviceName() : "-";
        ((TextView) findViewById(R.id.tv_camera)).setText(getString(R.string.camera_for, CameraTypeHolder.cameraType, gimbal));
    }
}
