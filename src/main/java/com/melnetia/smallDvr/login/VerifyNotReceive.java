/*
 * A static notice screen; both the title's back container and the OK button just finish the
 * activity.
 */
package com.melnetia.smallDvr.login;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;

/**
 * 收不到短信验证码：语音验证码已发出后的说明页
 */
public class VerifyNotReceive extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set after super.onCreate, and viewHolder lookups need it in place.
        setContentView(R.layout.activity_verify_not_receive);
    }

    @Override
    protected void initTitle(TitleViews titleViews) {
        titleViews.mBaseTitle.setText(getResources().getString(R.string.core_verify_not_receive_title));
        titleViews.mBaseTitleLeftContainer.setOnClickListener(view -> finish());
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initViewListener() {
        viewHolder.setOnClickListener(R.id.verify_not_receive_ok, view -> finish());
    }
}
