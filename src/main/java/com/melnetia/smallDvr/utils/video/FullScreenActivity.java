/*
 * The static skipFullScreen packs two parallel lists, urls and names, plus a starting index into
 * the intent; onCreate reads them back, replacing missing lists with empty ones and an
 * out-of-range index with 0. play() shows the entry at index, and the prev/next clicks move index
 * by one and call play() again. Playback pauses and resumes with the activity and is released when
 * it is destroyed.
 */
package com.melnetia.smallDvr.utils.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dueeeke.videoplayer.player.VideoView;
import com.melnetia.smallDvr.R;

import java.util.ArrayList;

/**
 * Full-screen player for a list of videos (device files over HTTP or local file:// paths): plays
 * the one at "index", shows its name, and steps to the previous/next one of the list.
 */
public class FullScreenActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String URLS = "urls";
    private static final String NAMES = "names";
    private static final String INDEX = "index";

    private VideoView full_video;
    private StandardVideoController controller;
    private TextView full_name;
    private ImageView full_prev, full_next;
    private ArrayList<String> urls;
    private ArrayList<String> names;
    private int index;

    /**
     * urls and names are matched by position, so names.get(i) is the name shown for urls.get(i).
     */
    public static void skipFullScreen(Context context, ArrayList<String> urls, ArrayList<String> names, int index) {
        Intent intent = new Intent(context, FullScreenActivity.class);
        intent.putStringArrayListExtra(URLS, urls);
        intent.putStringArrayListExtra(NAMES, names);
        intent.putExtra(INDEX, index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display awake during long clips.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_full_screen_video);
        urls = getIntent().getStringArrayListExtra(URLS);
        names = getIntent().getStringArrayListExtra(NAMES);
        if (urls == null) {
            urls = new ArrayList<>();
        }
        if (names == null) {
            names = new ArrayList<>();
        }
        index = getIntent().getIntExtra(INDEX, 0);
        // An out-of-range index falls back to the first video: for example, index 5 with three
        // URLs plays entry 0.
        if (index < 0 || index >= urls.size()) {
            index = 0;
        }

        full_video = (VideoView) findViewById(R.id.full_video);
        full_name = (TextView) findViewById(R.id.full_name);
        full_prev = (ImageView) findViewById(R.id.full_prev);
        full_next = (ImageView) findViewById(R.id.full_next);
        findViewById(R.id.full_back).setOnClickListener(this);
        full_prev.setOnClickListener(this);
        full_next.setOnClickListener(this);
        // The shared controller draws the play button, times and seek bar over the video.
        controller = new StandardVideoController(this);
        full_video.setVideoController(controller);
        play();
    }

    private void play() {
        // With no URLs, nothing plays and the arrows keep their layout state.
        if (urls.isEmpty()) {
            full_name.setText("");
            return;
        }
        // a name list shorter than the URL list shows no name for the rest
        full_name.setText(index < names.size() ? names.get(index) : "");
        // INVISIBLE rather than GONE keeps the arrows' space, so the layout does not shift at the
        // ends of the list.
        full_prev.setVisibility(index > 0 ? View.VISIBLE : View.INVISIBLE);
        full_next.setVisibility(index < urls.size() - 1 ? View.VISIBLE : View.INVISIBLE);
        // Releasing first stops the previous video before the new URL is set.
        full_video.release();
        full_video.setUrl(urls.get(index));
        full_video.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.full_back) {
            finish();
        } else if (id == R.id.full_prev) {
            // The arrows are only hidden, so these bounds checks also guard against clicks at the
            // ends of the list.
            if (index > 0) {
                index--;
                play();
            }
        } else if (id == R.id.full_next) {
            if (index < urls.size() - 1) {
                index++;
                play();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses with the activity so playback does not continue off screen.
        full_video.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        full_video.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player when the activity goes away.
        full_video.release();
    }

    @Override
    public void onBackPressed() {
        // The player handles back first; the activity closes only when the player returns false.
        if (!full_video.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
