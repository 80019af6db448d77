/*
 * Fixed-size consent dialog whose message mixes plain strings with two tappable links, to the user
 * agreement and the privacy policy. showPrivacy shows the dialog, builds the message and stores
 * the listener. The cancel and confirm buttons report to that listener, if set, and then dismiss.
 * onCreate turns off back presses and outside taps, so the two buttons are the only way out.
 */
package app.ui.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cap.camera.WebViewActivity;
import com.hps.audeclink.R;

import utils.AppConfig;

import ui.device.ProtocolClickListener;

import dialog.BaseDialog;

public class PrivacyDialog extends BaseDialog implements View.OnClickListener {

    public TextView tvMessage;
    public ProtocolClickListener listener;

    public PrivacyDialog(Context context) {
        super(context);
    }

    @Override
    public Size getDialogSize() {
        return new Size(context.getResources().getDimensionPixelSize(R.dimen.dp_250_in_sw320dp), context.getResources().getDimensionPixelSize(R.dimen.dp_300_in_sw320dp));
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public View createContentView() {
        return LayoutInflater.from(context).inflate(R.layout.dialog_privacy, null);
    }

    @Override
    public void bindViews(View contentView) {
        tvMessage = contentView.findViewById(R.id.tv_message);
        contentView.findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.btn_dialog_confirm).setOnClickListener(this);
    }

    public void showPrivacy(ProtocolClickListener clickListener) {
        show();
        // When AppConfig.isDomestic is false the HTML files without the -zh suffix are used,
        // otherwise the -zh ones.
        boolean isGoogle = !AppConfig.isDomestic(getContext());
        /* 用户协议 */
        SpannableString userLink  = new SpannableString(context.getString(R.string.protocol_user));
        // The span covers the whole link string, so a tap anywhere on it opens WebViewActivity
        // with the chosen asset URL and a title.
        userLink.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, WebViewActivity.class);
                if (isGoogle)
                    intent.putExtra("url", "file:///android_asset/html/user-agreement.html");
                else
                    intent.putExtra("url", "file:///android_asset/html/user-agreement-zh.html");
                intent.putExtra("title", context.getString(R.string.settings_user));
                context.startActivity(intent);
            }
        }, 0, userLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        /* 隐私政策 */
        SpannableString privacyLink  = new SpannableString(context.getString(R.string.protocol_privacy));
        // Same pattern as the user link, with the privacy policy files and title.
        privacyLink.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, WebViewActivity.class);
                if (isGoogle)
                    intent.putExtra("url", "file:///android_asset/html/privacy-policy.html");
                else
                    intent.putExtra("url", "file:///android_asset/html/privacy-policy-zh.html");
                intent.putExtra("title", context.getString(R.string.settings_privacy));
                context.startActivity(intent);
            }
        }, 0, privacyLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Builds one sentence: privacy_message1, the user link, regist_protocol_and, the privacy
        // link, then privacy_message2; setText first replaces text from any earlier call.
        tvMessage.setText(context.getString(R.string.privacy_message1));
        tvMessage.append(userLink);
        tvMessage.append(context.getString(R.string.regist_protocol_and));
        tvMessage.append(privacyLink);
        tvMessage.append(context.getString(R.string.privacy_message2));
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpans.
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        // Stored after show; onClick checks for null, so a missing listener only skips the
        // callback.
        this.listener = clickListener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_dialog_cancel) {
            if (listener != null)
                listener.onCancel();
            dismiss();
        } else if (v.getId() == R.id.btn_dialog_confirm) {
            if (listener != null)
                listener.onConfirm();
            dismiss();
        }
    }
}
