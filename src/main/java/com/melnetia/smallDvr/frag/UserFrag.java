/*
 * Shows the signed-in user's avatar and display name, or the default avatar with not-signed-in
 * texts, and turns row taps into screen launches. initView binds the three header views. showUser
 * runs from initData and again from onVisible, so it needs those views already bound. initListener
 * routes each row's click to onFastClick. Settings, feedback and about open for anyone. The other
 * rows first re-read the login state and send a signed-out user to the login screen instead.
 */
package com.melnetia.smallDvr.frag;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.AboutActivity;
import com.melnetia.smallDvr.activity.LiveRecordActivity;
import com.melnetia.smallDvr.activity.MineCarActivity;
import com.melnetia.smallDvr.activity.MstarMessageActivity;
import com.melnetia.smallDvr.activity.PersonalFeedback;
import com.melnetia.smallDvr.activity.PersonalHomePageActivity;
import com.melnetia.smallDvr.activity.StatusSettingActivity;
import com.melnetia.smallDvr.base.BaseFrag;
import com.melnetia.smallDvr.http.app.LoginInformation;
import com.melnetia.smallDvr.login.LoginUtils;
import com.melnetia.smallDvr.login.PersonChangeData;
import com.melnetia.smallDvr.utils.glide.GlideUtils;

/**
 * "我的" tab: the signed-in user (avatar, nickname) or a sign-in row, and the rows for the
 * profile, home page, messages, watch history, cars, settings, feedback and about screens.
 */
public class UserFrag extends BaseFrag {

    /**
     * Header views that showUser rewrites on each refresh; they stay null until initView has run.
     */
    private ImageView user_head_iv;
    private TextView user_name_tv;
    private TextView user_hint_tv;

    @Override
    protected int getLayoutResouceId() {
        return R.layout.frag_user;
    }

    @Override
    protected void initView() {
        user_head_iv = viewHolder.getView(R.id.user_head_iv);
        user_name_tv = viewHolder.getView(R.id.user_name_tv);
        user_hint_tv = viewHolder.getView(R.id.user_hint_tv);
        viewHolder.setText(R.id.user_record_tv, getString(R.string.guankan));
    }

    @Override
    protected void initData() {
        showUser();
    }

    @Override
    protected void initListener() {
        viewHolder.setOnClickListener(R.id.user_info_rl, this);
        viewHolder.setOnClickListener(R.id.user_home_tv, this);
        viewHolder.setOnClickListener(R.id.user_message_tv, this);
        viewHolder.setOnClickListener(R.id.user_record_tv, this);
        viewHolder.setOnClickListener(R.id.user_car_tv, this);
        viewHolder.setOnClickListener(R.id.user_setting_tv, this);
        viewHolder.setOnClickListener(R.id.user_feedback_tv, this);
        viewHolder.setOnClickListener(R.id.user_about_tv, this);
    }

    /**
     * Shown again after another screen (profile edit, login, logout) returns.
     */
    @Override
    protected void onVisible() {
        showUser();
    }

    /**
     * Null is the only signed-out signal that showUser and onFastClick check. The application's
     * login object is read only when LoginUtils reports stored login info.
     */
    private LoginInformation getUser() {
        return LoginUtils.hasLoginInfo() ? BaseApplication.getInstance().getLoginInfo() : null;
    }

    private void showUser() {
        LoginInformation info = getUser();
        if (info == null) {
            user_head_iv.setImageResource(R.drawable.user_head);
            user_name_tv.setText(R.string.core_user_not_login);
            user_hint_tv.setText(R.string.core_user_login_hint);
        } else {
            // The photo URL is loaded as a circular image, with the default head drawable passed
            // for both fallback images.
            GlideUtils.getCircularProErronImage(context, info.getPhoto(), user_head_iv,
                    R.drawable.user_head, R.drawable.user_head);
            // A null or empty nickname falls back to the mobile number, so a user who never set a
            // nickname still sees something in the name line.
            user_name_tv.setText(TextUtils.isEmpty(info.getNickName()) ? info.getMobile() : info.getNickName());
            user_hint_tv.setText(R.string.user_data);
        }
    }

    @Override
    protected void onFastClick(View v) {
        // These three screens need no login, so they are handled and returned from before the
        // login check below.
        int id = v.getId();
        if (id == R.id.user_setting_tv) {
            startActivity(new Intent(context, StatusSettingActivity.class));
            return;
        }
        if (id == R.id.user_feedback_tv) {
            startActivity(new Intent(context, PersonalFeedback.class));
            return;
        }
        if (id == R.id.user_about_tv) {
            startActivity(new Intent(context, AboutActivity.class));
            return;
        }
        // The other rows are about the signed-in user.
        LoginInformation info = getUser();
        // A signed-out tap on any remaining row goes to login instead of the row's screen.
        if (info == null) {
            LoginUtils.jumpToLogin(context);
            return;
        }
        if (id == R.id.user_info_rl) {
            // The profile fields travel as extras under plain string keys, so renaming a key here
            // means renaming it wherever it is read.
            Intent intent = new Intent(context, PersonChangeData.class);
            intent.putExtra("person_name", info.getNickName());
            intent.putExtra("person_didi_number", info.getDidiNumber());
            intent.putExtra("person_phone_number", info.getMobile());
            intent.putExtra("person_signature", info.getSignature());
            intent.putExtra("person_address", info.getAddress());
            intent.putExtra("person_sex", info.getSex());
            startActivity(intent);
        } else if (id == R.id.user_home_tv) {
            Intent intent = new Intent(context, PersonalHomePageActivity.class);
            // The home page opens for the signed-in user's own id. An id matching none of the
            // branches does nothing.
            intent.putExtra("uid", info.getUserId());
            startActivity(intent);
        } else if (id == R.id.user_message_tv) {
            startActivity(new Intent(context, MstarMessageActivity.class));
        } else if (id == R.id.user_record_tv) {
            startActivity(new Intent(context, LiveRecordActivity.class));
        } else if (id == R.id.user_car_tv) {
            startActivity(new Intent(context, MineCarActivity.class));
        }
    }
}
