/*
 * Full-size dialog for choosing the camera type by hand. Capture 5 or CM8 stores the matching
 * CameraTypeHolder.cameraType and starts CameraControlActivity from the host with request code 55,
 * the same code DeviceFragment uses after a BLE connect. The back view only closes it. The context
 * must be a HomeActivity, because onClick casts it to start the activity for a result.
 */
package app.ui.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.cap.camera.HomeActivity;
import com.dy.capture.activity.CameraControlActivity;
import com.hps.audeclink.R;

import camera.CameraTypeHolder;

import dialog.BaseDialog;

public class DeviceTypeDialog extends BaseDialog implements View.OnClickListener {


    public DeviceTypeDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public Size getDialogSize() {
        return new Size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public View createContentView() {
        return LayoutInflater.from(context).inflate(R.layout.dialog_device, null);
    }

    @Override
    public void bindViews(View contentView) {
        contentView.findViewById(R.id.fl_capture_5).setOnClickListener(this);
        contentView.findViewById(R.id.fl_cm8).setOnClickListener(this);
        contentView.findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dismiss runs for every click, including the back view, which matches neither branch
        // below.
        dismiss();
        HomeActivity homeActivity = (HomeActivity) context;
        if (view.getId() == R.id.fl_capture_5) {
            CameraTypeHolder.cameraType = CameraTypeHolder.CameraType.CAPTURE_5;
            homeActivity.startActivityForResult(new Intent(context, CameraControlActivity.class), 55);
        } else if (view.getId() == R.id.fl_cm8) {
            CameraTypeHolder.cameraType = CameraTypeHolder.CameraType.CM8;
            homeActivity.startActivityForResult(new Intent(context, CameraControlActivity.class), 55);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses may close it, unlike the device list dialog.
        setCancelable(true);
    }
}
