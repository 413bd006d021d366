/*
 * Shows an image captcha and hands back what the user typed. The image is fetched once on
 * construction and again each time the refresh area is tapped. The confirm button checks the
 * input, passes it to the registered callback and closes the dialog.
 */
package com.melnetia.smallDvr.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.http.app.ClientBuilder;
import com.melnetia.smallDvr.dialog.AnimationDialog;
import com.callerex.utillib.utils.ToastUtil;

import java.util.Date;

public class ImageVerifyDialog extends AnimationDialog{

    private EditText imgVerify;
    private ImageView verifyImg;
    private LinearLayout imgVerifyWebLL;
    private TextView sure;
    private Context context;
    private View view;

    private ResultCallBack resultCallBack;

    public ResultCallBack getResultCallBack() {
        return resultCallBack;
    }

    public void setResultCallBack(ResultCallBack resultCallBack) {
        this.resultCallBack = resultCallBack;
    }

    public ImageVerifyDialog(Context context) {
        super(context);
        init(context);
    }

    public ImageVerifyDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    /**
     * Returns the root inflated in init, which both constructors call, so it is set before the
     * dialog can be shown.
     */
    @Override
    protected View getAnimationView() {
        return view;
    }

    private void init(Context context){
        this.context = context;
        view = View.inflate(context, R.layout.dialog_for_img_verify,null);
        imgVerify = (EditText)view.findViewById(R.id.imgVerify);
        verifyImg = (ImageView)view.findViewById(R.id.verifyImg);
        imgVerifyWebLL = (LinearLayout)view.findViewById(R.id.imgVerifyWebLL);
        sure = (TextView)view.findViewById(R.id.sure);
        // initData and initEvent run only after setContentView and the lookups above, since both
        // use the views found here.
        setContentView(view);
        initData();
        initEvent();
    }

    private void initData(){
        // Using the current time in milliseconds as the index parameter gives each load a new URL.
        // With memory and disk caching also turned off, Glide fetches a fresh image instead of
        // reusing the old one.
        String uri = ClientBuilder.rewrite("https://www.dvr-service.example/gold/public/verify?index=" + new Date().getTime());
        Glide.with(context).load(uri)
                .error(R.drawable.icon_addpic_unfocused)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(verifyImg);
    }

    private void initEvent(){
        imgVerifyWebLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String uri = ClientBuilder.rewrite("https://www.dvr-service.example/gold/public/verify?index=" + new Date().getTime());
                Glide.with(context).load(uri)
                        .error(R.drawable.icon_addpic_unfocused)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(verifyImg);
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String verifyCode = imgVerify.getText().toString().trim();
                if (TextUtils.isEmpty(verifyCode)){
                    ToastUtil.getInstance(context).showToast("请输入验证码");
                } else if (verifyCode.length() < 4){
                    ToastUtil.getInstance(context).showToast("图形验证码错误");
                } else {
                    // With no callback set, valid input does nothing and the dialog stays open.
                    if (resultCallBack != null){
                        resultCallBack.result(verifyCode);
                        dismiss();
                    }
                }
            }
        });
    }

    /**
     * Receives the trimmed code, before the dialog is dismissed.
     */
    public interface ResultCallBack{
        public void result(String code);
    }
}
