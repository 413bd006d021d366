/*
 * Full-screen host for the two-page Wi-Fi connect flow, with ConnectImageFragment at index 0 and
 * ConnectSkipFragment at index 1. The image page's next button moves the pager to index 1. The
 * callback is attached twice: once to the new instance, and once in instantiateItem to whatever
 * fragment the adapter hands back. After recreation that can be a fragment restored by the
 * FragmentManager rather than the new list entry. The page change callbacks do nothing.
 */
package com.melnetia.smallDvr.activity.recorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.http.app.Debug;

import java.util.ArrayList;

public class ConnectWifiActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    public ViewPager viewpager;
    private ArrayList<Fragment> fragments;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, which would otherwise
        // throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Debug.e("ConnectWifiActivity", "onCreate");
        getWindow().setType(WindowManager.LayoutParams.TYPE_BASE_APPLICATION);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.connect_wifi_activity);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        FragmentManager childFragmentManager = getSupportFragmentManager();
        fragments = new ArrayList<>();
        ConnectImageFragment connectImageFragment = new ConnectImageFragment();
        fragments.add(connectImageFragment);
        fragments.add(new ConnectSkipFragment());
        viewpager.setAdapter(new FragmentPagerAdapter(childFragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super.instantiateItem returns an existing fragment found by tag when there is
                // one, and calls getItem only otherwise, so setting the callback here also covers
                // restored fragments.
                Object item = super.instantiateItem(container, position);
                if (item instanceof ConnectImageFragment) {
                    ((ConnectImageFragment) item).setCurrtListener(new ConnectImageFragment.SetCurrt() {
                        @Override
                        public void mSetCurrt() {
                            viewpager.setCurrentItem(1);
                        }
                    });
                }
                return item;
            }
        });
        viewpager.addOnPageChangeListener(this);
        viewpager.setCurrentItem(0);
        // Covers the fresh instance as soon as it is created, before the adapter instantiates it.
        connectImageFragment.setCurrtListener(new ConnectImageFragment.SetCurrt() {
            @Override
            public void mSetCurrt() {
                viewpager.setCurrentItem(1);
            }
        });
    }

    /**
     * Opens this screen from the given Context, with no extras.
     */
    public static void startSkipConncet(Context mContext){
        mContext.startActivity(new Intent(mContext,ConnectWifiActivity.class));
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
