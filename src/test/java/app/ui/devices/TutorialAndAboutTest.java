/*
 * Robolectric tests for the tutorials and about tabs of HomeActivity, once with the default
 * channel and once after domestic() rewrites the CHANNEL meta-data. tab() builds a new
 * HomeActivity and keeps it in the activity field, and click() reads started intents from that
 * field, so click() must be given a view from the latest tab(). The intents these clicks capture
 * are then fed back into TutorialActivity or WebViewActivity to check what those screens show.
 */
package app.ui.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cap.camera.HomeActivity;
import com.cap.camera.TutorialActivity;
import com.cap.camera.WebViewActivity;
import com.hps.audeclink.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.dialogs.GridSpacingDecoration;
import app.ui.dialogs.WecomDialog;
import prefs.PrefsHelper;
import ui.device.TutorialVideo;

/** The tutorials and about tabs, on the shipped "google" channel and a domestic one. */
@RunWith(RobolectricTestRunner.class)
public class TutorialAndAboutTest {
    final Application app = RuntimeEnvironment.getApplication();
    HomeActivity activity;

    /**
     * Runs before every test and records consent, so the latest dialog stays the one a test opens
     * itself; the wecom check casts ShadowDialog.getLatestDialog() straight to WecomDialog.
     */
    @Before
    public void consented() {
        PrefsHelper.putString(app, HomeActivity.KEY_PRIVACY_CONFIRMED, "true");
    }

    /**
     * Idling the main looper lets the tab's fragment transaction commit; without it,
     * findFragmentById could still return the previous fragment.
     */
    View tab(int tabId) {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.findViewById(tabId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_content).getView();
    }

    /**
     * Edits the package meta-data Robolectric serves, so it has to run before the activities that
     * read the channel are built.
     */
    void domestic() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("CHANNEL", "domestic");
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue and returns null when the
     * click started nothing, so each call sees only this click's intent.
     */
    Intent click(View view, int id) {
        view.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads the first item of the primary clip; it fails if nothing has been copied yet.
     */
    String clipboard() {
        return app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    TutorialActivity tutorials(Intent intent) {
        return Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
    }

    /**
     * Card ll_c05 passes its title and video list in the intent, and the grid shows one cell in
     * two columns; a video cell opens WebViewActivity with that video's url and title.
     */
    @Test
    public void tutorialCardOpensTheDevicesVideosInAGrid() {
        Intent opened = click(tab(R.id.tab_tutorials), R.id.ll_c05);
        assertEquals("C8 Ultra", opened.getStringExtra("title"));
        TutorialActivity tutorials = tutorials(opened);
        RecyclerView grid = tutorials.findViewById(R.id.rv_videos);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        View cell = grid.getChildAt(0);
        assertEquals(1, grid.getChildCount());
        assertEquals("Using Tutorials", text(cell, R.id.tv_video_title));
        assertEquals("10:00", text(cell, R.id.tv_video_time));
        assertNotNull(((ImageView) cell.findViewById(R.id.iv_thumb)).getDrawable());
        cell.performClick();
        Intent video = shadowOf(tutorials).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://mp.weixin.qq.com/s/RElANuCCKDTsib7gNwrxcw", video.getStringExtra("url"));
        assertEquals("Using Tutorials", video.getStringExtra("title"));

        // An intent with a title but no "list" extra gives an empty adapter instead of a crash.
        Intent none = new Intent(app, TutorialActivity.class).putExtra("title", "C8");
        assertEquals(0, ((RecyclerView) tutorials(none).findViewById(R.id.rv_videos)).getAdapter().getItemCount());
    }

    /**
     * Three cells in two columns: cell 0 (row 0, left) gets spacing on the right, cell 1 (row 0,
     * right) on the left, and cell 2 (row 1, left) gets spacing on the right plus 2 * spacing on
     * top, so outer edges get no offset.
     */
    @Test
    public void gridSpacesColumnsAndRowsButNotTheOuterEdges() {
        TutorialVideo video = new TutorialVideo("t", "00:01", "https://example.com", "cm8_zh");
        Intent three = new Intent(app, TutorialActivity.class).putExtra("list", new ArrayList<>(Arrays.asList(video, video, video)));
        RecyclerView grid = tutorials(three).findViewById(R.id.rv_videos);
        GridSpacingDecoration decoration = (GridSpacingDecoration) grid.getItemDecorationAt(0);
        int spacing = GridSpacingDecoration.dpToPx(grid, 5);
        Rect[] offsets = new Rect[3];
        for (int i = 0; i < 3; i++) {
            offsets[i] = new Rect();
            // State is passed as null, so these offsets only hold while the decoration never reads
            // it.
            decoration.getItemOffsets(offsets[i], grid.getChildAt(i), grid, null);
        }
        assertEquals(new Rect(0, 0, spacing, 0), offsets[0]);
        assertEquals(new Rect(spacing, 0, 0, 0), offsets[1]);
        assertEquals(new Rect(0, 2 * spacing, spacing, 0), offsets[2]);
    }

    @Test
    public void aboutShowsVersionPagesAndOverseasContacts() throws Exception {
        View about = tab(R.id.tab_about);
        assertEquals("V1.0.0", text(about, R.id.tv_version));
        Intent page = click(about, R.id.fl_protocol_privacy);
        assertEquals("file:///android_asset/html/privacy-policy.html", page.getStringExtra("url"));
        assertEquals("Privacy Policy", page.getStringExtra("title"));
        page = click(about, R.id.fl_protocol_user);
        assertEquals("file:///android_asset/html/user-agreement.html", page.getStringExtra("url"));
        assertEquals("User Agreement", page.getStringExtra("title"));
        WebViewActivity shown = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("User Agreement", text(shown.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(page.getStringExtra("url"), shadowOf((WebView) shown.findViewById(R.id.web_view)).getLastLoadedUrl());
        // open() throws IOException for a missing asset, so all four pages, in both languages,
        // must ship even though this channel links only two.
        for (String name : new String[]{"privacy-policy", "privacy-policy-zh", "user-agreement", "user-agreement-zh"}) {
            app.getAssets().open("html/" + name + ".html").close();
        }

        // By default the phone, wecom and wechat rows are hidden; email and whatapp copy their
        // text to the clipboard and show a "Copied" toast.
        assertEquals(View.GONE, about.findViewById(R.id.fl_support_phone).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.fl_support_wecom).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.fl_support_wechat).getVisibility());
        click(about, R.id.fl_support_email);
        assertEquals(text(about, R.id.tv_email), clipboard());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        click(about, R.id.fl_support_whatapp);
        assertEquals("15550100000", clipboard());
    }

    /**
     * With the domestic channel, card ll_c8 lists its video titles in Chinese and both pages use
     * the -zh assets. The whatapp row is hidden and phone, wecom and wechat work instead.
     */
    @Test
    public void domesticChannelShowsZhPagesChineseTutorialsAndDomesticContacts() {
        domestic();
        Intent opened = click(tab(R.id.tab_tutorials), R.id.ll_c8);
        assertEquals("云台使用教程", ((TutorialVideo) ((ArrayList<?>) opened.getSerializableExtra("list")).get(0)).title);

        View about = tab(R.id.tab_about);
        assertEquals("file:///android_asset/html/privacy-policy-zh.html", click(about, R.id.fl_protocol_privacy).getStringExtra("url"));
        assertEquals("file:///android_asset/html/user-agreement-zh.html", click(about, R.id.fl_protocol_user).getStringExtra("url"));
        assertEquals(View.GONE, about.findViewById(R.id.fl_support_whatapp).getVisibility());

        // The phone row only opens the dialer, with the number as tel: data; it doesn't call.
        Intent dial = click(about, R.id.fl_support_phone);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-0100", dial.getDataString());

        about.findViewById(R.id.fl_support_wecom).performClick();
        WecomDialog wecom = (WecomDialog) ShadowDialog.getLatestDialog();
        assertTrue(wecom.isShowing());
        wecom.findViewById(R.id.btn_go_wechat).performClick();
        assertFalse(wecom.isShowing());

        // The wechat row copies an id and also launches an activity in another app's package.
        Intent wechat = click(about, R.id.fl_support_wechat);
        assertEquals("ExampleTech", clipboard());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        assertEquals("com.tencent.mm", wechat.getComponent().getPackageName());
    }
}
