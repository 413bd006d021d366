/*
 * Help screen with three tabs, install, use and common, each a fragment in a ViewPager. initView
 * fills the Fragments list, binds the tab views, attaches the adapter and the page listener, then
 * opens the third page. Tab clicks go through onClick, which only moves the pager; the page
 * listener then restyles all three tabs, so the selected one is bold and black with its indicator
 * image shown and the others are gray and normal. Fragments must be filled before the adapter is
 * set, because the adapter reads its pages and its count from that list.
 */
package com.melnetia.smallDvr.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.frag.CommonFragment;
import com.melnetia.smallDvr.frag.InstallFragment;
import com.melnetia.smallDvr.frag.UseFragment;

import java.util.ArrayList;

public class HelpActivity extends BaseActivity {

    private TextView install,use,common,head_txt;
    private ViewPager vp;
    private ImageView install_iv,Use_iv,common_iv,ba;

    @Override
    protected void initTitle(TitleViews titleViews) {
        titleViews.mBaseTitle.setText(getResources().getString(R.string.help));
        titleViews.mBaseTitle.setTextColor(getResources().getColor(R.color.color_252525));
        // The back arrow uses this activity as listener and is handled by the
        // base_title_left_container case in onClick.
        titleViews.mBaseTitleLeftContainer.setOnClickListener(this);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }

    @Override
    protected void initView() {
        // Cleared first so that a second run of initView does not add the three pages again.
        Fragments.clear();
        Fragments.add(new InstallFragment());
        Fragments.add(new UseFragment());
        Fragments.add(new CommonFragment());
        install = (TextView) findViewById(R.id.install);
        install_iv = (ImageView) findViewById(R.id.install_iv);
        use = (TextView) findViewById(R.id.use);
        Use_iv = (ImageView) findViewById(R.id.Use_iv);
        common =(TextView) findViewById(R.id.common);
        common_iv= (ImageView) findViewById(R.id.common_iv);

        vp = (ViewPager) findViewById(R.id.vp);
        // A limit of 2 with three pages keeps every fragment alive from any position, so switching
        // tabs never recreates one.
        vp.setOffscreenPageLimit(2);
        HelpActivity.MyPageAdapter pageAdapter = new HelpActivity.MyPageAdapter(getSupportFragmentManager());
        vp.setAdapter(pageAdapter);
        vp.addOnPageChangeListener(listener);
        // The listener is added before this jump, so moving from index 0 to 2 fires onPageSelected
        // and styles the common tab as selected when the screen opens.
        vp.setCurrentItem(2);
    }

    @Override
    protected void initViewListener() {
        install.setOnClickListener(this);
        use.setOnClickListener(this);
        common.setOnClickListener(this);
    }

    private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Each of the three blocks below owns one tab and sets it either way, so every call
            // also resets the two tabs that are not selected, whichever page was left.
            if (arg0 == 0) {
                boldText(install);
                install_iv.setVisibility(View.VISIBLE);
                install.setTextColor(Color.parseColor("#000000"));
            }else {
                install_iv.setVisibility(View.GONE);
                install.setTextColor(Color.parseColor("#999999"));
                install.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            if (arg0 == 1) {
                boldText(use);
                Use_iv.setVisibility(View.VISIBLE);
                use.setTextColor(Color.parseColor("#000000"));
            }else {
                Use_iv.setVisibility(View.GONE);
                use.setTextColor(Color.parseColor("#999999"));
                use.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            if (arg0 == 2) {
                boldText(common);
                common_iv.setVisibility(View.VISIBLE);
                common.setTextColor(Color.parseColor("#000000"));
            }else {
                common_iv.setVisibility(View.GONE);
                common.setTextColor(Color.parseColor("#999999"));
                common.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

        }
    };
    private void boldText(TextView tv) {
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    @Override
    public void onClick(View v) {
        // Tab ids map to pager indexes 0, 1 and 2; styling is left to onPageSelected.
        switch (v.getId()) {
            case R.id.base_title_left_container:
                finish();
                break;
            case R.id.install:
                vp.setCurrentItem(0);
                break;
            case R.id.use:
                vp.setCurrentItem(1);
                break;
            case R.id.common:
                vp.setCurrentItem(2);
                break;
        }
    }

    /**
     * Pages in order install, use, common; these indexes must match onClick and onPageSelected.
     */
    ArrayList<Fragment> Fragments = new ArrayList<Fragment>();

    /**
     * Serves the prebuilt fragments by position instead of creating new ones in getItem.
     */
    private class MyPageAdapter extends FragmentPagerAdapter {
        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int arg0) {
            return Fragments.get(arg0);
        }
        @Override
        public int getCount() {
            return Fragments.size();
        }
    }
}
