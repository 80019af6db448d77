/*
 * Square dialog, both sides set from the dp_300 dimension, showing the dialog_wecom layout. Its
 * one wired button only dismisses it.
 */
package app.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;

import com.hps.audeclink.R;

import dialog.BaseDialog;

public class WecomDialog extends BaseDialog {
    public WecomDialog(Context context) {
        super(context);
    }

    @Override
    public Size getDialogSize() {
        // Width and height both come from dp_300, so the dialog keeps a square shape in pixels on
        // every screen.
        return new Size(context.getResources().getDimensionPixelSize(R.dimen.dp_300), context.getResources().getDimensionPixelSize(R.dimen.dp_300));
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }


    @Override
    public View createContentView() {
        return LayoutInflater.from(context).inflate(R.layout.dialog_wecom, null);
    }

    @Override
    public void bindViews(View contentView) {
        contentView.findViewById(R.id.btn_go_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the privacy dialog, back presses and outside taps also close this one.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }
}
