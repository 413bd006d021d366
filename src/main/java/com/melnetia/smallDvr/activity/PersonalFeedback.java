/*
 * Feedback screen that limits input to 120 characters with a live counter. Submit checks, in
 * order, for non-empty text, at least 8 trimmed characters and a login. It then posts the content,
 * user id, last mobile number and app version through MineCarRequest.feedBack. Success toasts and
 * closes the screen, and failure shows the server's info text. A row opens the dialer, and the
 * title's left container closes the screen.
 */
package com.melnetia.smallDvr.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.MineCarRequest;
import com.melnetia.smallDvr.login.LoginUtils;
import com.callerex.utillib.utils.ToastUtil;

import java.util.HashMap;

/**
 * 个人中心  意见反馈界面
 */

public class PersonalFeedback extends BaseActivity {
    private EditText etPSFContent;
    private TextView tvPSFContentNum;
    private TextView tvPSFSubmit;
    /**
     * Created in initView from XfDvrHttp; feedBack relies on it.
     */
    private MineCarRequest request;
    private EditText phone_ber;
    private RelativeLayout phone_tv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dpersonal);
    }

    @Override
    protected void initTitle(TitleViews titleViews) {
        titleViews.mBaseTitle.setText(getResources().getString(R.string.commit_yi));
        titleViews.mBaseTitle.setTextColor(getResources().getColor(R.color.color_252525));
        // This activity is the click listener, and onClick handles only the left container.
        titleViews.mBaseTitleLeftContainer.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        etPSFContent= (EditText) findViewById(R.id.etPSFContent);
        tvPSFContentNum= (TextView) findViewById(R.id.tvPSFContentNum);
        phone_tv= (RelativeLayout) findViewById(R.id.phone_tv);
        tvPSFSubmit= (TextView) findViewById(R.id.tvPSFSubmit);
        request = XfDvrHttp.create(MineCarRequest.class);
    }

    @Override
    protected void initViewListener() {
            phone_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //拨打客服电话
                    Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+"4000000000"));
                    startActivity(intent);
                }
            });
        // The limit of 120 matches the "/120" counter text written by the watcher.
        etPSFContent.addTextChangedListener(new SearchWather(etPSFContent,120,this));
        tvPSFSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming applies to both checks; for example, "  abc  " trims to 3 characters
                // and gets the too-short toast.
                if (etPSFContent.getText().toString().trim().equals("")) {
                    ToastUtil.getInstance(PersonalFeedback.this).showToast(PersonalFeedback.this.getString(R.string.notice_edit_feedback));
                } else if(etPSFContent.getText().toString().trim().length()<8){
                        ToastUtil.getInstance(PersonalFeedback.this).showToast(PersonalFeedback.this.getString(R.string.notice_edit_feedback_tv));
                    }else if (!LoginUtils.hasLoginInfo()){
                        LoginUtils.jumpToLogin(PersonalFeedback.this);
                    } else{
                    feedBack();
                }
            }
        });
    }

    private void feedBack() {
        String mobile_version=BaseApplication.getInstance().getVersion();
        HashMap<String,String> params = new HashMap<>();
        params.put("content", etPSFContent.getText().toString().trim());
        params.put("id", BaseApplication.getInstance().getLoginInfo().getUserId());
        params.put("mobile", BaseApplication.getInstance().getLastMobile());
        params.put("mobile_version", mobile_version);
        request.feedBack(params).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(this,false) {
            @Override
            public void onSuccess(XfDvrHttpBean data) {
                ToastUtil.getInstance(PersonalFeedback.this).showToast("意见反馈成功");
                finish();
            }

            @Override
            public void onFail(XfDvrHttpBean data) {
               ToastUtil.getInstance(PersonalFeedback.this).showToast(data.getInfo());
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.base_title_left_container:
                finish();
                break;
        }
    }
    /**
     * Cuts text back to maxCount after an edit that overflows it, then places the cursor and
     * refreshes the counter.
     */
    public class SearchWather implements TextWatcher {
        private EditText editText;
        private int maxCount;
        /**
         * setText inside onTextChanged fires this listener again; the flag is false during that
         * nested call, so the nested call skips the truncation.
         */
        private boolean isChange = true;
        private Context context;
        public SearchWather(EditText editText, int maxCount,Context context) {
            this.editText = editText;
            this.maxCount = maxCount;
            this.context=context;
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(isChange){
                isChange = false;
                String str= editText.getText().toString();
                if(!str.equals(str)) {
                    count=0;
                }
                int quantity=str.length();
                if(str.length()>maxCount){
                    //输入达到上限时弹出toast提示
                    ToastUtil.getInstance(context).showToast(R.string.didi_setting_feedback_toast);
                    // When the edit starts within the limit, the overflow is cut from the end of
                    // the inserted run. Example: with 118 chars and 5 pasted at 118, the length is
                    // 123, so chars 120 to 123 are deleted, count becomes 2 and the cursor lands
                    // at 120.
                    if(start<=maxCount){
                        str=new StringBuffer(str).delete(count-str.length()+maxCount+start,start+count).toString();
                        count=count-quantity+maxCount;
                    }else{
                        // An edit starting past the limit just keeps the first maxCount
                        // characters.
                        str=str.substring(0,maxCount);
                    }
                    editText.setText(str);
                    if(before>0){
                        editText.setSelection(start - before +1);
                    }
                    if(count>0){
                        int position=start+count;
                        if(position>=maxCount){
                            editText.setSelection(maxCount);
                        }else{
                            editText.setSelection(position);
                        }
                    }else{
                        editText.setSelection(start);
                    }
                }

                // The counter updates on every change, using the length after any cut.
                tvPSFContentNum.setText(str.length()+"/120");
            }
            isChange=true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
