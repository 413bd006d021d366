/*
 * Sign-in screen with two tabs, phone number and code, each swapping its fragment into the
 * login_ff container; the close icon finishes the activity. It also holds PHONE_NUMBER_FORMAT, a
 * pattern for an 11-digit number starting with 1. For example, 13812345678 matches, while
 * 1381234567 has only ten digits and fails.
 */
package com.melnetia.smallDvr.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.frag.CodeFragment;
import com.melnetia.smallDvr.frag.NumerFragment;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = LoginActivity.class.getSimpleName();
    //验证手机号格式
    public static String PHONE_NUMBER_FORMAT = "^1([0-9]{10})$";

    private LinearLayout login_number;
    private TextView login_number_tv;
    private View login_number_view;
    private LinearLayout login_Code;
    private TextView login_Code_tv;
    private View login_Code_view;
    private FrameLayout login_ff;
    private ImageView login_cancel;
    private NumerFragment numerFragment;
    private CodeFragment codeFragment;

    @Override
    protected void initTitle(TitleViews views) {
        views.titleContainer.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passward_login);
    }

    /**
     * Both fragments are created once here and reused on every tab switch. The method ends by
     * calling onClick on the phone tab, so the phone-number fragment is shown first.
     */
    @Override
    public void initView() {
        numerFragment = new NumerFragment();
        codeFragment = new CodeFragment();
        login_number = (LinearLayout) findViewById(R.id.login_number);
        login_number_tv = (TextView) findViewById(R.id.login_number_tv);
        login_number_view = findViewById(R.id.login_number_view);
        login_Code = (LinearLayout) findViewById(R.id.login_Code);
        login_Code_tv = (TextView) findViewById(R.id.login_Code_tv);
        login_Code_view = findViewById(R.id.login_Code_view);
        login_ff = (FrameLayout) findViewById(R.id.login_ff);
        login_cancel = (ImageView) findViewById(R.id.login_cancel);
        //默认手机号登录
        onClick(login_number);
    }

    @Override
    protected void initViewListener() {
        login_number.setOnClickListener(this);
        login_Code.setOnClickListener(this);
        login_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The selected tab gets black text and a visible underline. The other tab goes grey,
            // and its underline is hidden but still takes up space.
            case R.id.login_number:
                //手机号登录
                login_number_tv.setTextColor(getResources().getColor(R.color.black));
                login_number_view.setVisibility(View.VISIBLE);
                login_Code_tv.setTextColor(getResources().getColor(R.color.C8C8C8));
                login_Code_view.setVisibility(View.INVISIBLE);
                getFragments(numerFragment);
                break;
            case R.id.login_Code:
                login_Code_tv.setTextColor(getResources().getColor(R.color.black));
                login_Code_view.setVisibility(View.VISIBLE);
                login_number_tv.setTextColor(getResources().getColor(R.color.C8C8C8));
                login_number_view.setVisibility(View.INVISIBLE);
                getFragments(codeFragment);
                break;
            case R.id.login_cancel:
                finish();
                break;
        }
    }

    /**
     * replace removes whatever fragment login_ff holds and adds this one. commit only schedules
     * the change, and committing after the state has been saved throws an IllegalStateException.
     */
    private void getFragments(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.login_ff, fragment).commit();
    }

    /**
     * Only delegates to the default behaviour, which finishes the activity since no fragment
     * change is put on the back stack.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
