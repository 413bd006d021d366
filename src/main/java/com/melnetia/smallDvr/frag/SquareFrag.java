/*
 * Hosts two child pages in a ViewPager, ClubFragment at position 0 and MarvellousF at position 1,
 * with two tab labels that restyle to mark the selected page. Tapping marvellous_tv goes to page 0
 * and tapping club_tv goes to page 1. A sticky SquareBean event selects a page and reloads
 * ClubFragment. The fragment registers with EventBus in initData and unregisters in onDestroyView.
 * The isClub flag, set on page changes, decides whether the static MarvellousF.isVisible is set
 * when this fragment becomes visible.
 */
package com.melnetia.smallDvr.frag;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseFrag;
import com.melnetia.smallDvr.bean.SquareBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 俱乐部广场和热门广场
 */

public class SquareFrag extends BaseFrag {
    /**
     * List order fixes the page positions that MyPageAdapter and the tab listeners rely on.
     */
    List<Fragment> Fragments = new ArrayList<>();

    private TextView marvellous_tv, club_tv;
    private ImageView marvellous_iv, club_iv;
    private ViewPager square_vp;
    /**
     * True only while page 1 is selected; read by onVisible.
     */
    private boolean isClub = false;
    private ClubFragment clubFragment;

    @Override
    protected void initData() {

        // Because onEvent is sticky, the last SquareBean posted before this call is also delivered
        // when registering.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        // Clearing first keeps a repeated initView from appending duplicate pages to the list the
        // adapter reads.
        Fragments.clear();

        clubFragment = new ClubFragment();
        Fragments.add(clubFragment);
        MarvellousF marvellousF = new MarvellousF();
        Fragments.add(marvellousF);

        marvellous_tv = (TextView) rootView.findViewById(R.id.marvellous_tv);
        marvellous_iv = (ImageView) rootView.findViewById(R.id.marvellous_iv);
        club_tv = (TextView) rootView.findViewById(R.id.club_tv);
        club_iv = (ImageView) rootView.findViewById(R.id.club_iv);

        square_vp = (ViewPager) rootView.findViewById(R.id.square_vp);
        boldText(marvellous_tv);

        // ViewPager raises any limit below 1 up to 1, so with two pages both stay alive.
        square_vp.setOffscreenPageLimit(0);
        MyPageAdapter myPageAdapter = new MyPageAdapter(getChildFragmentManager());
        square_vp.setAdapter(myPageAdapter);
        square_vp.addOnPageChangeListener(listener);
        square_vp.setCurrentItem(0);
    }

    private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Two independent branches style each label, so the selected one turns bold, black and
            // gets its indicator, while the other turns grey and normal with its indicator hidden;
            // for example, position 1 greys marvellous_tv and bolds club_tv.
            if (position == 0) {
                isClub = false;
                boldText(marvellous_tv);
                marvellous_tv.setTextColor(Color.parseColor("#000000"));
                marvellous_iv.setVisibility(View.VISIBLE);
            } else {
                marvellous_iv.setVisibility(View.GONE);
                marvellous_tv.setTextColor(Color.parseColor("#999999"));
                marvellous_tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            if (position == 1) {
                isClub = true;
                boldText(club_tv);
                club_tv.setTextColor(Color.parseColor("#000000"));
                club_iv.setVisibility(View.VISIBLE);
            } else {
                club_iv.setVisibility(View.GONE);
                club_tv.setTextColor(Color.parseColor("#999999"));
                club_tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onVisible() {
        // The static flag is set only while page 1 is showing, but onInvisible clears it whatever
        // page is selected.
        if (isClub) {
            MarvellousF.isVisible = true;
        }
    }

    @Override
    protected void onInvisible() {
        MarvellousF.isVisible = false;
    }

    /**
     * Returns the prebuilt instances from Fragments instead of creating new ones, and the page
     * count follows that list's size.
     */
    private class MyPageAdapter extends FragmentPagerAdapter {

        public MyPageAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            return Fragments.get(position);
        }

        @Override
        public int getCount() {
            return Fragments.size();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register call in initData, so no events reach this fragment after its
        // view is gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initListener() {
        // The no-data button only shows the loading indicator for 2000 ms and then dismisses it,
        // without reloading anything.
        setNoDataButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                    }
                }, 2000);
            }
        });
        marvellous_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                square_vp.setCurrentItem(0);
            }
        });
        club_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                square_vp.setCurrentItem(1);
            }
        });
    }

    /**
     * Delivered on the main thread; the null check drops events that arrive before initView has
     * set up the pager, and otherwise getSelectItem is used directly as the page index.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(SquareBean squareBean) {
        if (square_vp != null) {
            square_vp.setCurrentItem(squareBean.getSelectItem());
            // ClubFragment is reloaded whichever page the event selects.
            clubFragment.loadData(0, 1, true);
        }
    }

    private void boldText(TextView textView) {
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    @Override
    protected int getLayoutResouceId() {
        return R.layout.frag_square;
    }
}
