/*
 * Hosts four local-file pages in a ViewPager, with a row of text tabs and indicator images above
 * it. initView builds the child fragments, wires the tab views, then sets up the pager. The
 * pager's page-change listener restyles the tabs and records the current tab in the static TYPE.
 * Tapping a tab moves the pager, and the manage button opens LocalFileManageActivity with TYPE so
 * it works on the tab being shown.
 */
package com.melnetia.smallDvr.frag;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.melnetia.smallDvr.activity.recorder.LocalFileManageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 *  本地文件Fragment
 */
public class LocalFileFragment extends Fragment implements View.OnClickListener {




    private View view;
    private TextView picture_tv;
    private TextView video_tv;
    private TextView urgent_tv;
    private TextView share_tv;
    private TextView go_manager;
    private ViewPager local_vp;
    private ImageView picture_iv,video_iv,urgent_iv,share_iv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_local,container,false);
        initView();
        return view;
    }
    /**
     * Page order here is the tab order: indexes 0 to 3 match picture_tv, video_tv, urgent_tv and
     * share_tv in onPageSelected and onClick.
     */
    List<Fragment> localFragments = new ArrayList<>();

    protected void initView() {
        // Cleared first so a recreated view does not append a second set of four fragments.
        localFragments.clear();
        localFragments.add(new PictureFragment());
        localFragments.add(new VideoFragment());
        localFragments.add(new UrgentFragment());
        localFragments.add(new TrimVideoFragment());
        // The tab and indicator views must exist before initViewPager adds the listener that
        // restyles them.
        initTextView();
        initPointView();

        initViewPager();
    }

    private void initViewPager() {
        local_vp = (ViewPager) view.findViewById(R.id.local_vp);
        LocalAdapter localAdapter = new LocalAdapter(getChildFragmentManager());
        local_vp.setAdapter(localAdapter);
        // A limit of 3 keeps all four pages alive, since no page is more than three away from the
        // current one.
        local_vp.setOffscreenPageLimit(3);
        local_vp.addOnPageChangeListener(listener);
        local_vp.setCurrentItem(0);
        // Page 0 starts selected without a page change, so TYPE is set to match it here, just as
        // initTextView bolds picture_tv.
        TYPE = "LOCAL_PHOTO";
    }

    /**
     * Static and shared across instances; onClick passes it to LocalFileManageActivity. The values
     * set here are LOCAL_PHOTO, LOCAL_VIDEO, LOCAL_URGENT or LOCAL_TRIM.
     */
    public static String TYPE ;

    private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {

            // Each of the four blocks styles one tab: the selected one gets bold black text and
            // its indicator, and the rest get grey normal text with the indicator hidden. For
            // position 2, only urgent_tv is highlighted and TYPE becomes LOCAL_URGENT.
            if(position == 0) {

                TYPE = "LOCAL_PHOTO";
                boldText(picture_tv);
                picture_iv.setVisibility(View.VISIBLE);
                picture_tv.setTextColor(Color.parseColor("#000000"));
            }else{
                picture_iv.setVisibility(View.GONE);
                picture_tv.setTextColor(Color.parseColor("#999999"));
                picture_tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            if(position == 1) {
                TYPE = "LOCAL_VIDEO";
                boldText(video_tv);
                video_iv.setVisibility(View.VISIBLE);
                video_tv.setTextColor(Color.parseColor("#000000"));
            }else{
                video_iv.setVisibility(View.GONE);
                video_tv.setTextColor(Color.parseColor("#999999"));
                video_tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            if(position == 2) {
                TYPE = "LOCAL_URGENT";
                boldText(urgent_tv);
                urgent_iv.setVisibility(View.VISIBLE);
                urgent_tv.setTextColor(Color.parseColor("#000000"));
            }else{
                urgent_iv.setVisibility(View.GONE);
                urgent_tv.setTextColor(Color.parseColor("#999999"));
                urgent_tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            if(position == 3) {
                TYPE = "LOCAL_TRIM";
                boldText(share_tv);
                share_iv.setVisibility(View.VISIBLE);
                share_tv.setTextColor(Color.parseColor("#000000"));
            }else{
                share_iv.setVisibility(View.GONE);
                share_tv.setTextColor(Color.parseColor("#999999"));
                share_tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private void initPointView(){
        picture_iv = (ImageView) view.findViewById(R.id.picture_iv);
        video_iv = (ImageView) view.findViewById(R.id.video_iv);
        urgent_iv = (ImageView) view.findViewById(R.id.urgent_iv);
        share_iv = (ImageView) view.findViewById(R.id.share_iv);
    }


    //设置字体的加粗
    private void boldText(TextView textView){
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    private void initTextView(){
        picture_tv = (TextView) view.findViewById(R.id.picture_tv);
        video_tv = (TextView) view.findViewById(R.id.video_tv);
        urgent_tv = (TextView) view.findViewById(R.id.urgent_tv);
        share_tv = (TextView) view.findViewById(R.id.share_tv);
        go_manager = (TextView) view.findViewById(R.id.go_manager);
        boldText(picture_tv);
        picture_tv.setOnClickListener(this);//本地图片的点击事件
        video_tv.setOnClickListener(this);//本地视频的点击事件
        urgent_tv.setOnClickListener(this);//本地紧急文件的点击事件
        share_tv.setOnClickListener(this);//本地分享截取视频的点击事件
        go_manager.setOnClickListener(this);//本地文件管理的点击事件
    }

    @Override
    public void onClick(View v) {
        // Tab taps only change the page; styling and TYPE follow from onPageSelected.
        switch (v.getId()){
            case R.id.picture_tv:
                local_vp.setCurrentItem(0);
                break;
            case R.id.go_manager:
                // Passes TYPE, the tab currently shown, to the manage screen.
                LocalFileManageActivity.startSkip(getContext(), TYPE);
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
            default:
                break;
        }
    }

    //适配器
    private class LocalAdapter extends FragmentPagerAdapter{

        public LocalAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the prebuilt instance from localFragments rather than creating one, so the
            // list must be filled before the adapter is set.
            return localFragments.get(i);
        }

        @Override
        public int getCount() {
            // Always 4 after initView, which clears the list and adds four pages.
            return localFragments.size();
        }
    }
}
