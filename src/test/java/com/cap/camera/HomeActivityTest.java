/*
 * Robolectric tests for what HomeActivity shows at start: DeviceFragment first, then the tutorial
 * and about fragments swapped into fl_content by their tabs. They also test the PrivacyDialog
 * shown until the user consents. No test here stores consent first, so each one starts with the
 * dialog up.
 */
package com.cap.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.hps.audeclink.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.ui.devices.AboutFragment;
import app.ui.devices.DeviceFragment;
import app.ui.devices.TutorialFragment;
import app.ui.dialogs.PrivacyDialog;

/** The start, its tabs and the consent dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The idle runs the posted work, which includes showing the consent dialog, before the
     * activity is returned.
     */
    static HomeActivity start() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Object shownFragment(HomeActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    @Test
    public void startShowsTabsAndConsentUntilConfirmed() {
        HomeActivity activity = start();
        assertTrue(shownFragment(activity) instanceof DeviceFragment);
        activity.findViewById(R.id.tab_tutorials).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment(activity) instanceof TutorialFragment);
        activity.findViewById(R.id.tab_about).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment(activity) instanceof AboutFragment);

        PrivacyDialog dialog = (PrivacyDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(R.id.tv_message);
        assertEquals("Please read and agree to the User Agreement and the Privacy Policy before you use the app.",
                message.getText().toString());
        // The first link opens the user agreement and the second the privacy policy, each in
        // WebViewActivity with an asset url and title.
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        links[0].onClick(message);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("file:///android_asset/html/user-agreement.html", page.getStringExtra("url"));
        assertEquals("User Agreement", page.getStringExtra("title"));
        links[1].onClick(message);
        page = shadowOf(activity).getNextStartedActivity();
        assertEquals("file:///android_asset/html/privacy-policy.html", page.getStringExtra("url"));
        assertEquals("Privacy Policy", page.getStringExtra("title"));

        // Confirming dismisses the dialog and keeps the activity alive. After
        // ShadowDialog.reset(), a second start() shows no dialog, so consent survives a new
        // activity instance.
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Cancel finishes the activity, so refusing consent closes the app.
     */
    @Test
    public void cancellingConsentClosesTheApp() {
        HomeActivity activity = start();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_cancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
