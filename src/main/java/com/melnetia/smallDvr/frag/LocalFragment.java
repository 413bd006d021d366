/*
 * Shows four local-file pages (picture, video, urgent, share) in a ViewPager under a row of four
 * text tabs, each tab with an indicator image. Tapping a tab moves the pager. The page listener
 * then restyles every tab and writes the public static TYPE, which FileFrag reads to learn which
 * kind of local file is on screen. initView runs on every onCreateView, rebuilding the page list
 * and resetting TYPE to the photo value.
 */
package com.melnetia.smallDvr.frag;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetia.smallDvr.R;

import java.util.ArrayList;
import java.util.List;

public class LocalFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so it is shared by all instances and outlives this fragment's view. The values
     * written are LOCAL_PHOTO, LOCAL_VIDEO, LOCAL_URGENT and LOCAL_TRIM, one for each page index 0
     * to 3.
     */
    public static String TYPE;

    private View view;

    private TextView picture_tv;
    private TextView video_tv;
    private TextView urgent_tv;
    private TextView share_tv;

    private ImageView picture_iv;
    private ImageView video_iv;
    private ImageView urgent_iv;
    private ImageView share_iv;

    private ViewPager local_vp;
    /**
     * A page's index in this list is the same index that the tab clicks and onPageSelected use.
     */
    List<Fragment> localFragments = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_local, container, false);
        initView();
        return view;
    }

    protected void initView() {
        // FileFrag keeps one LocalFragment and swaps it back in, so onCreateView can run again on
        // the same object. Without this clear, a second run would leave eight entries and getCount
        // would return 8.
        localFragments.clear();
        localFragments.add(new PictureFragment());
        localFragments.add(new VideoFragment());
        localFragments.add(new UrgentFragment());
        localFragments.add(new ShareTwoFragment());

        picture_tv = view.findViewById(R.id.picture_tv);
        video_tv = view.findViewById(R.id.video_tv);
        urgent_tv = view.findViewById(R.id.urgent_tv);
        share_tv = view.findViewById(R.id.share_tv);
        // Only the picture tab's bold style, and TYPE further down, are set directly here; the
        // other tabs keep their inflated styles.
        boldText(picture_tv);
        picture_tv.setOnClickListener(this);
        video_tv.setOnClickListener(this);
        urgent_tv.setOnClickListener(this);
        share_tv.setOnClickListener(this);

        picture_iv = view.findViewById(R.id.picture_iv);
        video_iv = view.findViewById(R.id.video_iv);
        urgent_iv = view.findViewById(R.id.urgent_iv);
        share_iv = view.findViewById(R.id.share_iv);

        local_vp = view.findViewById(R.id.local_vp);

        LocalAdapter localAdapter = new LocalAdapter(getChildFragmentManager());
        local_vp.setAdapter(localAdapter);
        // A limit of 3 keeps up to three pages alive on each side of the current one, so with four
        // pages none is destroyed while switching.
        local_vp.setOffscreenPageLimit(3);
        local_vp.addOnPageChangeListener(listener);
        local_vp.setCurrentItem(0);
        // TYPE is set here directly, not left to the listener, so it reads LOCAL_PHOTO even before
        // any page change has been reported.
        TYPE = "LOCAL_PHOTO";
    }

    @Override
    public void onClick(View view) {
        // Tab ids map to pager indexes 0 to 3. The styling comes from onPageSelected, not from
        // here.
        switch (view.getId()){
            case R.id.picture_tv:
                local_vp.setCurrentItem(0);
                break;
            case R.id.video_tv:
                local_vp.setCurrentItem(1);
                break;
            case R.id.urgent_tv:
                local_vp.setCurrentItem(2);
                break;
            case R.id.share_tv:
                local_vp.setCurrentItem(3);
                break;
        }
    }


    private class LocalAdapter extends FragmentPagerAdapter {

        public LocalAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Pages come straight from localFragments, so the list order decides the page order.
            return localFragments.get(i);
        }

        @Override
        public int getCount() {
            return localFragments.size();
        }
    }

    private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Each of the four blocks either marks its tab selected (bold, black text, indicator
            // shown, TYPE set) or clears it (normal weight, grey text, indicator gone). For
            // position 2, only the urgent block takes the first branch, so exactly one tab ends up
            // selected.
            if(position == 0){
                TYPE = "LOCAL_PHOTO";
                boldText(picture_tv);
                picture_iv.setVisibility(View.VISIBLE);
                picture_tv.setTextColor(Color.parseColor("#000000"));
            }else{
                picture_iv.setVisibility(View.GONE);
                picture_tv.setTextColor(Color.parseColor("#999999"));
                picture_tv.setTypeface(Typeface.defaultFromStyle(Typeface
                        .NORMAL));
            }

            if(position == 1){
                TYPE = "LOCAL_VIDEO";
                boldText(video_tv);
                video_iv.setVisibility(View.VISIBLE);
                video_tv.setTextColor(Color.parseColor("#000000"));
            }else{
                video_iv.setVisibility(View.GONE);
                video_tv.setTextColor(Color.parseColor("#999999"));
                video_tv.setTypeface(Typeface.defaultFromStyle(Typeface
                        .NORMAL));
            }

            if(position == 2){
                TYPE = "LOCAL_URGENT";
                boldText(urgent_tv);
                urgent_iv.setVisibility(View.VISIBLE);
                urgent_tv.setTextColor(Color.parseColor("#000000"));
            }else{
                urgent_iv.setVisibility(View.GONE);
                urgent_tv.setTextColor(Color.parseColor("#999999"));
                urgent_tv.setTypeface(Typeface.defaultFromStyle(Typeface
                        .NORMAL));
            }

            if(position == 3){
                TYPE = "LOCAL_TRIM";
                boldText(share_tv);
                share_iv.setVisibility(View.VISIBLE);
                share_tv.setTextColor(Color.parseColor("#000000"));
            }else{
                share_iv.setVisibility(View.GONE);
                share_tv.setTextColor(Color.parseColor("#999999"));
                share_tv.setTypeface(Typeface.defaultFromStyle(Typeface
                        .NORMAL));
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void boldText(TextView textView){
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

}
