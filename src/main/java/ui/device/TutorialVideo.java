/*
 * Serializable record of one tutorial video, so a list of them can travel as an Intent extra;
 * TutorialActivity shows title and time, and opens videoUrl.
 */
package ui.device;

import java.io.Serializable;

/**
 * One tutorial video; thumUrl names the thumbnail drawable.
 */
public class TutorialVideo implements Serializable {
    public String title;
    public String time;
    public String videoUrl;
    public String thumUrl;

    public TutorialVideo(String title, String time, String videoUrl, String thumUrl) {
        this.title = title;
        this.time = time;
        this.videoUrl = videoUrl;
        this.thumUrl = thumUrl;
    }
}
