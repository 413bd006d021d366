/*
 * Hosts a LocalFileFragment for the type passed in the LOCAL_TYPE extra, with the title bar
 * hidden, and on a fresh start also opens LocalFileManageActivity for the same type.
 * LocalFileFragment.TYPE is saved in onCreate and restored in onDestroy, so changes made to that
 * static while this screen is open don't outlast the screen.
 */
package com.melnetia.smallDvr.activity.recorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.frag.LocalFileFragment;

public class ShareLoaclFileActivity extends BaseActivity {

    private String oldType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localfile);
        oldType = LocalFileFragment.TYPE;
        String type = getIntent().getStringExtra("LOCAL_TYPE");
        LocalFileFragment fragment = new LocalFileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("LOCAL_TYPE", type);
        fragment.setArguments(bundle);
        // On recreation the fragment manager restores the fragment, so adding it again would
        // duplicate it. The manage screen is opened only on a fresh start for the same reason.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.local_fl, fragment)
                    .commit();

            LocalFileManageActivity.startSkip(this, type);
        }
    }

    @Override
    protected void initTitle(TitleViews views) {
        viewHolder.setVisible(R.id.title_container, false);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initViewListener() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalFileFragment.TYPE = oldType;
    }

    /**
     * Starts this screen with the type passed as the LOCAL_TYPE extra.
     */
    public static void skipActivity(Context context, String type) {
        Intent intent = new Intent(context, ShareLoaclFileActivity.class);
        intent.putExtra("LOCAL_TYPE", type);
        context.startActivity(intent);
    }
}
