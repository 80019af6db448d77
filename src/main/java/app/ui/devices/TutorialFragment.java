/*
 * Shows two device cards, each opening TutorialActivity with that device's list of TutorialVideo.
 * onViewCreated decides from the channel whether to use the English or the Chinese JSON, binds the
 * card clicks, then calls loadTutorials. loadTutorials parses the chosen JSON once and groups the
 * entries into tutorialsByDevice by their "device" field. The click handlers read that map by the
 * exact keys "C8" and "C8 Ultra", so they depend on loadTutorials having filled it.
 */
package app.ui.devices;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cap.camera.TutorialActivity;
import com.hps.audeclink.R;

import ui.device.TutorialVideo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.AppConfig;

public class TutorialFragment extends BaseDeviceFragment {

    private void openC8Tutorials(View view) {
        Intent intent = new Intent(requireContext(), TutorialActivity.class);
        intent.putExtra("title", "C8");
        // The map's lists are ArrayList instances, which is what makes the Serializable cast valid
        // for the "list" extra.
        intent.putExtra("list", (Serializable) tutorialsByDevice.get("C8"));
        requireContext().startActivity(intent);
    }

    private void openC8UltraTutorials(View view) {
        Intent intent = new Intent(requireContext(), TutorialActivity.class);
        intent.putExtra("title", "C8 Ultra");
        intent.putExtra("list", (Serializable) tutorialsByDevice.get("C8 Ultra"));
        requireContext().startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tutorial_en;
    }

    /**
     * Each entry needs all five string keys that loadTutorials reads. A missing key makes
     * getString throw, which ends parsing at that entry.
     */
    public String tutorialJsonZh = "[{\n" +
            "  \"device\": \"C8\",\n" +
            "  \"title\": \"云台使用教程\",\n" +
            "  \"time\": \"01:39\",\n" +
            "  \"thum_url\": \"cm8_zh\",\n" +
            "  \"video_url\": \"https://mp.weixin.qq.com/s/2VoKOVGv7mwA1cnOZRyIWQ\"\n" +
            "}, {\n" +
            "  \"device\": \"C8 Ultra\",\n" +
            "  \"title\": \"云台使用教程\",\n" +
            "  \"time\": \"09:59\",\n" +
            "  \"thum_url\": \"capture_5_zh\",\n" +
            "  \"video_url\": \"https://mp.weixin.qq.com/s/2M9jMBKn4-dlLyPCzkUORA\"\n" +
            "}]";

    public String tutorialJsonEn = "[{\n" +
            "  \"device\": \"C8\",\n" +
            "  \"title\": \"Using Tutorials\",\n" +
            "  \"time\": \"01:39\",\n" +
            "  \"thum_url\": \"cm8_zh\",\n" +
            "  \"video_url\": \"https://mp.weixin.qq.com/s/mGa6trSS3guNQYvYnKAKnw\"\n" +
            "}, {\n" +
            "  \"device\": \"C8 Ultra\",\n" +
            "  \"title\": \"Using Tutorials\",\n" +
            "  \"time\": \"10:00\",\n" +
            "  \"thum_url\": \"capture_5_zh\",\n" +
            "  \"video_url\": \"https://mp.weixin.qq.com/s/RElANuCCKDTsib7gNwrxcw\"\n" +
            "}]";


    /**
     * Null until loadTutorials succeeds. Maps each device name to its videos in the order they
     * appear in the array.
     */
    public HashMap<String, List<TutorialVideo>> tutorialsByDevice;


    public final void loadTutorials(boolean isGoogle) {
        // Parsing runs once per fragment instance; a later onViewCreated keeps the first map even
        // if the channel result would differ.
        if (tutorialsByDevice != null) {
            return;
        }
        if (!isAdded())
            return;
        JSONArray tutorialArray;
        try {
            // The google channel parses tutorialJsonEn, and every other channel parses
            // tutorialJsonZh.
            if (isGoogle) {
                tutorialArray = new JSONArray(tutorialJsonEn);
            } else {
                tutorialArray = new JSONArray(tutorialJsonZh);
            }
            // The map is assigned before the loop, so if an entry throws, the entries already
            // parsed are kept and the exception is swallowed. With the strings above, the result
            // is "C8" → one video and "C8 Ultra" → one video.
            tutorialsByDevice = new HashMap<>();
            // group the videos by device name
            for (int i = 0; i < tutorialArray.length(); i++) {
                JSONObject item = (JSONObject) tutorialArray.get(i);
                TutorialVideo video = new TutorialVideo(item.getString("title"),
                        item.getString("time"), item.getString("video_url"), item.getString("thum_url"));

                String key = item.getString("device");
                if (tutorialsByDevice.containsKey(key)) {
                    tutorialsByDevice.get(key).add(video);
                } else {
                    List<TutorialVideo> list = new ArrayList<>();
                    list.add(video);
                    tutorialsByDevice.put(key, list);
                }
            }
        } catch (Exception e) {
        }
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null channel compares unequal, so it falls back to the Chinese JSON.
        boolean isGoogle = "google".equals(AppConfig.getChannel(getContext()));
        bindCardClicks(view, isGoogle);
        loadTutorials(isGoogle);

    }

    public final void bindCardClicks(View contentView, boolean isGoogle) {
        contentView.findViewById(R.id.ll_c8).setOnClickListener(this::openC8Tutorials);
        // The ll_c05 card opens the "C8 Ultra" list.
        contentView.findViewById(R.id.ll_c05).setOnClickListener(this::openC8UltraTutorials);
    }
}
