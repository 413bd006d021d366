/*
 * Shows the voice_list screen with the shared title bar hidden, and closes the screen when the
 * list_iv image is tapped. initView must run before initViewListener, because the listener is
 * attached to the view that initView looks up.
 */
package com.melnetia.smallDvr.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;

public class VoiveListActivity extends BaseActivity implements View.OnClickListener{

    private ImageView list_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_list);
    }

    @Override
    protected void initTitle(TitleViews views) {
        views.titleContainer.setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        list_iv=(ImageView)findViewById(R.id.list_iv);
    }

    @Override
    protected void initViewListener() {
        list_iv.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
    // list_iv is the only view registered with this listener, so any click handled here ends the
    // activity.
    switch (v.getId()){
        case R.id.list_iv:
        finish();
        break;
    }
    }
}
