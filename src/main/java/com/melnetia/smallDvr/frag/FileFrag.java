/*
 * Switches between two tabs. The bendi tab puts a LocalFragment in place and shows the file
 * manager button. The jilu tab puts a ShareFragment in place and hides that button, but only when
 * login info is stored; otherwise it sends the user to log in. The file manager button opens
 * LocalFileManageActivity with LocalFragment.TYPE, a static value that LocalFragment keeps in step
 * with its selected page.
 */
package com.melnetia.smallDvr.frag;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.recorder.LocalFileManageActivity;
import com.melnetia.smallDvr.base.BaseFrag;
import com.melnetia.smallDvr.login.LoginUtils;

public class FileFrag extends BaseFrag {

    private TextView bendi_tv;
    private TextView jilu_tv;
    private TextView file_manager;

    private ShareFragment shareFragment;
    private LocalFragment localFragment;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // One instance of each child is kept, so every tab click swaps the same object back in
        // rather than creating a new one.
        localFragment = new LocalFragment();
        shareFragment = new ShareFragment();

        bendi_tv = rootView.findViewById(R.id.bendi_tv);
        jilu_tv = rootView.findViewById(R.id.jilu_tv);

        file_manager = rootView.findViewById(R.id.file_manager);

        jilu_tv.setOnClickListener(this);
        bendi_tv.setOnClickListener(this);
        file_manager.setOnClickListener(this);

        // Selecting the bendi tab here gives the first screen its look and content, just as a
        // click would.
        onClick(bendi_tv);

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.bendi_tv:
                boldText(bendi_tv);
                boldTexts(jilu_tv);
                bendi_tv.setTextColor(Color.parseColor("#000000"));
                jilu_tv.setTextColor(Color.parseColor("#999999"));
                getFragments(localFragment);

                file_manager.setVisibility(View.VISIBLE);
                file_manager.setEnabled(true);
                break;
            case R.id.jilu_tv:
                // Without login info nothing on screen changes and the current tab stays selected.
                if (LoginUtils.hasLoginInfo()) {
                    boldText(jilu_tv);
                    boldTexts(bendi_tv);
                    jilu_tv.setTextColor(Color.parseColor("#000000"));
                    bendi_tv.setTextColor(Color.parseColor("#999999"));
                    getFragments(shareFragment);

                    file_manager.setVisibility(View.GONE);
                }else{
                    LoginUtils.jumpToLogin(getActivity());
                }

                break;
            case R.id.file_manager:
                LocalFileManageActivity.startSkip(context, LocalFragment.TYPE);
                break;
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected int getLayoutResouceId() {
        return R.layout.frag_live;
    }


    /**
     * Uses the activity's fragment manager, not this fragment's child manager, and replaces
     * whatever is currently in R.id.ff.
     */
    private void getFragments(Fragment fragment){
        getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.ff, fragment)
                .commit();
    }

    private void boldText(TextView textView){
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    private void boldTexts(TextView textView){
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

}
