/*
 * Lists the tutorial videos passed in by the caller in a grid, and opens the tapped one in
 * WebViewActivity. The "list" extra must be a serialized List of TutorialVideo. It is kept in
 * videos, which the anonymous adapter reads for both the item count and binding. Each thumbnail is
 * looked up as a drawable by the name in thumUrl. A tap passes videoUrl and title on as the "url"
 * and "title" extras.
 */
package com.cap.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hps.audeclink.R;

import java.util.ArrayList;
import java.util.List;

import app.ui.dialogs.GridSpacingDecoration;
import ui.device.TutorialVideo;
import utils.ImageLoader;

/**
 * One device's tutorial videos ("title" and "list" extras) in a two-column grid; tapping one
 * opens it in WebViewActivity.
 */
public class TutorialActivity extends Activity {
    public List<TutorialVideo> videos;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        // The cast is unchecked; a missing extra becomes an empty list just below, so the adapter
        // never sees null.
        videos = (List<TutorialVideo>) getIntent().getSerializableExtra("list");
        if (videos == null) {
            videos = new ArrayList<>();
        }

        RecyclerView recyclerView = findViewById(R.id.rv_videos);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new GridSpacingDecoration());
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemCount() {
                return videos.size();
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // A bare anonymous ViewHolder is enough, because onBindViewHolder looks up the
                // child views on every bind.
                return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.item_tutorial_video, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                TutorialVideo video = videos.get(position);
                View view = holder.itemView;
                // getIdentifier resolves the drawable by its name at run time, and the thumbnail's
                // corners are rounded by 10 pixels.
                ImageLoader.load(TutorialActivity.this, getResources().getIdentifier(video.thumUrl, "drawable", getPackageName()),
                        view.findViewById(R.id.iv_thumb), 10);
                ((TextView) view.findViewById(R.id.tv_video_title)).setText(video.title);
                ((TextView) view.findViewById(R.id.tv_video_time)).setText(video.time);
                // The listener is set again on every bind, so a recycled cell opens the video it
                // now shows rather than its earlier one.
                view.setOnClickListener(v -> startActivity(new Intent(TutorialActivity.this, WebViewActivity.class)
                        .putExtra("url", video.videoUrl).putExtra("title", video.title)));
            }
        });
    }
}
