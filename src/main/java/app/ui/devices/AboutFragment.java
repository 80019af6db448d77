/*
 * Builds an about and support screen. findView wires every support and protocol row to this
 * fragment's onClick. When AppConfig reports a non-domestic build, findView replaces the email
 * text, hides the phone, wecom and wechat rows and shows the whatapp row. onViewCreated must run
 * findView before it writes the version text. onClick branches on the clicked view's id: the
 * protocol rows open WebViewActivity with an asset page chosen by channel, the phone row opens the
 * dialer, the wecom row shows a dialog, and the remaining rows copy a string to the clipboard with
 * a toast.
 */
package app.ui.devices;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cap.camera.WebViewActivity;
import com.hps.audeclink.R;

import app.ui.dialogs.WecomDialog;
import utils.AppConfig;
import utils.VersionUtils;

public class AboutFragment extends BaseDeviceFragment implements View.OnClickListener {

    /**
     * Assigned from getContext() in onViewCreated; onClick relies on it for intents, the clipboard
     * service and toasts.
     */
    public Context context;
    public TextView tv_version, tv_email;

    public final void findView(View view) {
        tv_version = view.findViewById(R.id.tv_version);
        tv_email = view.findViewById(R.id.tv_email);
        view.findViewById(R.id.fl_protocol_privacy).setOnClickListener(this);
        view.findViewById(R.id.fl_protocol_user).setOnClickListener(this);
        view.findViewById(R.id.fl_app_version).setOnClickListener(this);
        view.findViewById(R.id.fl_support_phone).setOnClickListener(this);
        view.findViewById(R.id.fl_support_wecom).setOnClickListener(this);
        view.findViewById(R.id.fl_support_email).setOnClickListener(this);
        view.findViewById(R.id.fl_support_wechat).setOnClickListener(this);
        view.findViewById(R.id.fl_support_whatapp).setOnClickListener(this);

        // In the domestic case the email text and the visibility of each row stay as the layout
        // declares them.
        if (!AppConfig.isDomestic(requireContext())) {
            tv_email.setText("support@vendor.example");
            view.findViewById(R.id.view_line1).setVisibility(View.GONE);
            view.findViewById(R.id.view_line2).setVisibility(View.GONE);
            view.findViewById(R.id.fl_support_phone).setVisibility(View.GONE);
            view.findViewById(R.id.fl_support_wecom).setVisibility(View.GONE);
            view.findViewById(R.id.fl_support_wechat).setVisibility(View.GONE);
            view.findViewById(R.id.fl_support_whatapp).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // tv_version is null until findView runs, so findView has to come before the setText
        // below.
        findView(view);
        this.context = getContext();
        tv_version.setText("V" + VersionUtils.getVersionName(context));
    }

    @Override
    public void onClick(View v) {
        // Only the wechat branch uses this intent; it is rebuilt on every click, so the action and
        // flags set there never build up across clicks.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Built on every click but only started by the two protocol branches, which add the "url"
        // and "title" extras first.
        Intent webIntent = new Intent(context, WebViewActivity.class);
        String channel= AppConfig.getChannel(getContext());
        if (v.getId() == R.id.fl_protocol_privacy) {
            // Only the exact channel "google" gets the page without the -zh suffix; a null or any
            // other channel gets the -zh page.
            if ("google".equals(channel)) {
                webIntent.putExtra("url", "file:///android_asset/html/privacy-policy.html");
            }else{
                webIntent.putExtra("url", "file:///android_asset/html/privacy-policy-zh.html");
            }
            webIntent.putExtra("title", getString(R.string.settings_privacy));
            startActivity(webIntent);
        } else if (v.getId() == R.id.fl_protocol_user) {
            if ("google".equals(channel)) {
                webIntent.putExtra("url", "file:///android_asset/html/user-agreement.html");
            }else{
                webIntent.putExtra("url", "file:///android_asset/html/user-agreement-zh.html");
            }
            webIntent.putExtra("title", getString(R.string.settings_user));
            startActivity(webIntent);
        } else if (v.getId() == R.id.fl_support_phone) {
            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
            dialIntent.setData(Uri.parse("tel:" + "555-0100"));
            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
            context.startActivity(dialIntent);
        } else if (v.getId() == R.id.fl_support_wecom) {
            WecomDialog dialog = new WecomDialog(context);
            dialog.show();
        } else if (v.getId() == R.id.fl_support_email) {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies whatever tv_email currently shows, so a non-domestic build copies the address
            // set in findView.
            ClipData clipData = ClipData.newPlainText("Label", tv_email.getText());
            cmb.setPrimaryClip(clipData);
            Toast.makeText(context, context.getString(R.string.settings_copy_success), Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.fl_support_wechat) {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Label", "ExampleTech");
            cmb.setPrimaryClip(clipData);
            Toast.makeText(context, context.getString(R.string.settings_copy_success), Toast.LENGTH_SHORT).show();
            // The id is already on the clipboard and the toast is shown before the launch attempt.
            // If the target app is missing, startActivity throws, the exception is caught and
            // printed, and the copied id stays.
            try {
                // open WeChat's launcher screen
                ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // NEW_TASK starts the external app's launcher activity in its own task rather than
                // on this app's back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cn);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.fl_support_whatapp) {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Label", "15550100000");
            cmb.setPrimaryClip(clipData);
            Toast.makeText(context, context.getString(R.string.settings_copy_success), Toast.LENGTH_SHORT).show();
        }
    }
}
