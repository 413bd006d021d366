/*
 * Lets a user report a live room by choosing one of six categories, writing a description and
 * giving a phone number. Tapping a category row runs onClick, which stores a type code in falgs
 * and moves the selected radio image through sele. SearchWather caps the description at 120
 * characters and updates the counter. Submitting checks the inputs in several stages and then
 * posts the room id, phone, text and type code through SettingAPI.
 */
package com.melnetia.smallDvr.activity.live;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.SettingAPI;
import com.melnetia.smallDvr.utils.PhoneUtils;
import com.melnetia.smallDvr.utils.SetUtils;
import com.callerex.utillib.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 反馈
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The description field and the contact phone field; both are checked for blank input before
     * anything is sent.
     */
    private EditText etPSFContent,phone_num;
    private TextView tvPSFContentNum;
    private TextView tvPSFSubmit;
    private LinearLayout vulgar,illegal,Unauthorized,Black,Reactionary,Other;
    private ImageView vulgar_iv,illegal_iv,Unauthorized_iv,Black_iv,Reactionary_iv,Other_iv;
    /**
     * The image of the currently selected category; sele compares against it and switches it, so
     * exactly one image shows the selected drawable.
     */
    private ImageView imid;
   private SettingAPI settingAPI;
   /**
    * Category code "0" to "5" from the last tapped row, sent as the "type" form field.
    */
   private String falgs;
   /**
    * Trimmed phone and description copied from the fields at submit time, so the values checked
    * are the values sent.
    */
   private String phonenum,trim;
   private boolean phoneNumber;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
    }

    @Override
    protected void initTitle(TitleViews titles) {
        titles.mBaseTitle.setText(getResources().getString(R.string.myroom));
        titles.mBaseTitle.setTextColor(getResources().getColor(R.color.color_252525));
        titles.mBaseTitleLeftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    @Override
    public void initView() {
        // Every view is looked up here, so initViewListener and Commit depend on this method
        // having run first.
        etPSFContent = (EditText) findViewById(R.id.etPSFContent);
        tvPSFContentNum = (TextView) findViewById(R.id.tvPSFContentNum);
        tvPSFSubmit = (TextView) findViewById(R.id.tvPSFSubmit);
         vulgar = (LinearLayout) findViewById(R.id.vulgar);
         illegal = (LinearLayout) findViewById(R.id.illegal);
         Unauthorized = (LinearLayout) findViewById(R.id.Unauthorized);
         Black = (LinearLayout) findViewById(R.id.Black);
         Reactionary = (LinearLayout) findViewById(R.id.Reactionary);
         Other = (LinearLayout) findViewById(R.id.Other);
        phone_num = (EditText) findViewById(R.id.phone_num);
        vulgar_iv=(ImageView) findViewById(R.id.vulgar_iv);
        illegal_iv=(ImageView) findViewById(R.id.illegal_iv);
        Unauthorized_iv=(ImageView) findViewById(R.id.Unauthorized_iv);
        Black_iv=(ImageView) findViewById(R.id.Black_iv);
        Reactionary_iv=(ImageView) findViewById(R.id.Reactionary_iv);
        Other_iv=(ImageView) findViewById(R.id.Other_iv);
        vulgar.setOnClickListener(this);
        illegal.setOnClickListener(this);
        Unauthorized.setOnClickListener(this);
        Black.setOnClickListener(this);
        Reactionary.setOnClickListener(this);
        Other.setOnClickListener(this);
        // Starts on the first category so that imid and falgs agree before any tap, with image
        // vulgar_iv and code "0".
        imid=vulgar_iv;
        falgs="0";
        initData();
    }
    public void initData() {
        // Builds the HTTP service used by Commit; a submit before this assignment would have no
        // service to call.
        settingAPI= XfDvrHttp.create(SettingAPI.class);
    }
    @Override
    protected void initViewListener() {
        // Attaches the 120-character limiter to the description field.
        etPSFContent.addTextChangedListener(new SearchWather(etPSFContent, 120, this));
        tvPSFSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first stage of checks happens here: blank content or phone, then content
                // under 8 trimmed characters. Only input that passes reaches Commit, which then
                // checks the phone format and network.
                if (etPSFContent.getText().toString().trim().equals("")||phone_num.getText().toString().trim().equals("")){
                    ToastUtil.getInstance(ReportActivity.this).showToast("反馈内容或电话号码不能为空");
                }else if (etPSFContent.getText().toString().trim().length()<8){
                    ToastUtil.getInstance(ReportActivity.this).showToast("反馈字数不能少于8个字");
                } else {
                    Commit();
                }
            }
        });
    }
    private boolean isPhoneNumber(String number){
        // Accepts exactly 11 digits: 13 then any digit, 15 then any digit except 4, or 18 then 0
        // or 5 to 9, each followed by 8 more digits. Because of the ^ and $ anchors, find() works
        // as a whole-string match.
        Pattern pattern=Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[05-9]))\\d{8}$");
        Matcher matcher=pattern.matcher(number);
        return matcher.find();
    }
    private void Commit() {
        trim = etPSFContent.getText().toString().trim();
        phonenum = phone_num.getText().toString().trim();
        phoneNumber = isPhoneNumber(phonenum);
        if (phoneNumber==false){
            ToastUtil.getInstance(ReportActivity.this).showToast("请输入正确的电话号码");
            return;
        }
        // The request is built only when a network is available; otherwise just a toast is shown.
        if(SetUtils.checkNetwork(ReportActivity.this)) {
            Map<String, String> map = new HashMap<>();
            // The room id comes from the "roomId" intent extra passed by whoever started this
            // screen.
            map.put("room_id", getIntent().getStringExtra("roomId"));
            map.put("mobile", phonenum);
            map.put("content", trim);
            map.put("type", falgs);

            // The form is sent asynchronously. On success, the screen hands off to
            // PhoneUtils.showZhiBo with this activity.
            settingAPI.getcom(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
                @Override
                public void onSuccess(XfDvrHttpBean body) {
                    //提交成功弹 进入直播页面
                    PhoneUtils.showZhiBo(ReportActivity.this,ReportActivity.this);
                }

                @Override
                public void onFail(XfDvrHttpBean xfDvrHttpBean) {

                }

            });
        }else{
            ToastUtil.getInstance(ReportActivity.this).showToast("请检查网络状态");
        }
    }
    /**
     * A TextWatcher that cuts input beyond maxCount, keeps the cursor near the edit, and refreshes
     * tvPSFContentNum.
     */
    public class SearchWather implements TextWatcher {
        private EditText editText;
        private Context context;
        private int maxCount = 120;

        public SearchWather(EditText editText, int maxCount, Context context) {
            super();
            this.editText = editText;
            this.maxCount = maxCount;
            this.context = context;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * This guards against re-entry: editText.setText below fires onTextChanged again, and the
         * false flag makes that nested call skip the trimming.
         */
        private boolean isChange = true;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (isChange) {
                isChange = false;
                String str = editText.getText().toString();
                if (!str.equals(str)) {
                    count = 0;
                }
                int length = str.length();
                // Handles input that is over the limit. Example: 118 characters exist, and 5 are
                // pasted at start 118, with count 5 and before 0. The new length is 123.
                if (str.length() > maxCount) {
                    ToastUtil.getInstance(ReportActivity.this).showToast(getString(R.string.didi_setting_feedback_toast));
                    if (start <= maxCount) {
                        // Removes only the overflowing tail of the inserted text. In the example,
                        // delete(5-123+120+118, 118+5) is delete(120, 123), which leaves 120
                        // characters.
                        str = new StringBuffer(str).delete(
                                count - str.length()
                                        + maxCount + start, start + count)
                                .toString();
                        // Counts the inserted characters that were kept; in the example this is
                        // 5-123+120 = 2.
                        count = count - length + maxCount;
                    } else {
                        str = str.substring(0, maxCount);
                    }
                    editText.setText(str);
                    if (before > 0) {
                        editText.setSelection((start - before) + 1);
                    }
                    if (count > 0) {
                        // Puts the cursor after the kept insertion, clamped to maxCount. In the
                        // example, 118+2 = 120, so the cursor goes to 120.
                        if (start + count >= maxCount) {
                            editText.setSelection(maxCount);
                        } else {
                            editText.setSelection(start + count);
                        }
                    } else {
                        editText.setSelection(start);
                    }
                }
                tvPSFContentNum.setText(str.length() + "/120");
            }
            // The flag is reset after every call, so the next real edit is processed again.
            isChange = true;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }
    @Override
    public void onClick(View v) {
        // Each row maps to a fixed code and its own image, so the server type and the visible
        // selection change together.
        switch (v.getId()){
            case R.id.vulgar:
                falgs="0";
                sele(vulgar_iv);
                break;
            case R.id.illegal:
                falgs="1";
                sele(illegal_iv);
                break;
            case R.id.Unauthorized:
                falgs="2";
                sele(Unauthorized_iv);
                break;
            case R.id.Black:
                falgs="3";
                sele(Black_iv);
                break;
            case R.id.Reactionary:
                falgs="4";
                sele(Reactionary_iv);
                break;
            case R.id.Other:
                falgs="5";
                sele(Other_iv);
                break;
        }
    }
    /**
     * 切换选中项
     * @param view
     */
    private void sele(ImageView view){
        // Tapping the row that is already selected does nothing; without this check, the code
        // below would set the same image to the unselected drawable.
        if (view==imid){
            return;
        }
        view.setImageResource(R.drawable.btn_radio_btn_sel);
        imid.setImageResource(R.drawable.btn_radio_btn);
        imid=view;
    }
}
