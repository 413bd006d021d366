/*
 * Full-screen pager of pictures taken from the intent, with an "n/total" counter. Each page is a
 * ScaleView created when it is instantiated and removed when it is destroyed. Pages load either
 * through the no-cache helper for files or through plain Glide for URLs. A tap on any page
 * finishes the activity.
 */
package com.melnetia.smallDvr.activity.live;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.utils.ScaleView;
import com.melnetia.smallDvr.utils.glide.GlideUtils;

import java.util.ArrayList;

/**
 * Full-screen photo viewer. Extras: "mlist" the pictures (URLs or local paths), "pos" the page to
 * open, "file" set when the pictures are files (device or local ones, whose names are reused, so
 * they are loaded without cache). A tap closes the viewer.
 */
public class LiveVpPhotoActivity extends AppCompatActivity {
    private ViewPager live_vp;
    private TextView live_vp_num;
    private ArrayList<String> mlist;
    private boolean isFile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features and flags must be requested before setContentView, or
        // requestWindowFeature fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_live_vp_photo);
        mlist = getIntent().getStringArrayListExtra("mlist");
        // A missing list becomes an empty one, so the adapter and counter read no null. The pager
        // then simply has no pages.
        if (mlist == null) {
            mlist = new ArrayList<>();
        }
        int pos = getIntent().getIntExtra("pos", 0);
        // An out-of-range start falls back to the first page. For example, pos 5 with three
        // pictures opens page 0.
        if (pos < 0 || pos >= mlist.size()) {
            pos = 0;
        }
        // Only whether the "file" extra exists matters, not its text.
        isFile = getIntent().getStringExtra("file") != null;

        live_vp = (ViewPager) findViewById(R.id.live_vp);
        live_vp_num = (TextView) findViewById(R.id.live_vp_num);
        live_vp.setAdapter(new PhotoPagerAdapter());
        live_vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showNumber(position);
            }
        });
        live_vp.setCurrentItem(pos, false);
        // Called directly so the counter is right on the first page too, where no page change is
        // ever reported.
        showNumber(pos);
    }

    private void showNumber(int position) {
        // With one picture or none the counter is hidden. Otherwise page index 1 of 3 reads "2/3".
        if (mlist.size() > 1) {
            live_vp_num.setVisibility(View.VISIBLE);
            live_vp_num.setText((position + 1) + "/" + mlist.size());
        } else {
            live_vp_num.setVisibility(View.GONE);
        }
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The page object is the view itself, which is what instantiateItem returns.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ScaleView imageView = new ScaleView(LiveVpPhotoActivity.this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            String path = mlist.get(position);
            if (isFile) {
                // Files go through the no-cache loader so a reused file name shows the current
                // picture.
                GlideUtils.getNoCachecompleteImage(LiveVpPhotoActivity.this, path, imageView);
            } else {
                // URLs load through Glide with xf_default as the picture when loading fails.
                Glide.with(LiveVpPhotoActivity.this).load(path).error(R.drawable.xf_default).into(imageView);
            }
            imageView.setOnClickListener(v -> finish());
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removing the view frees the page. The pager will build a fresh one on return.
            container.removeView((View) object);
        }
    }
}
