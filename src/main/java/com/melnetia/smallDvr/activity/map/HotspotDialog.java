/*
 * A centred dialog for entering a hotspot name and password, prefilled from the values stored
 * under the "hotname" and "hotpwd" preference keys. The cancel view closes the dialog. The confirm
 * view validates the trimmed input, writes it back to those keys and passes it to the listener
 * registered through setNumListener. Saving and reporting both depend on that listener, so it has
 * to be set before the user confirms.
 */
package com.melnetia.smallDvr.activity.map;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.data.SpUtils;
import com.callerex.utillib.utils.ToastUtil;

public class HotspotDialog extends Dialog implements View.OnClickListener {
    private EditText hot_etname;
    private EditText hot_etpwd;
    private TextView hot_quxiao;
    private TextView hot_sheding;
    private Context context;
    private String hotname;
    private String hotpwd;
    setHotListener listener;

    public HotspotDialog(Context context) {
        // The window's decor padding is cleared and its gravity set to CENTER in the constructor,
        // so the layout is fixed before the dialog is first shown.
        super(context, R.style.GdDialog);
        this.context = context;
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_hotspot);
        hot_quxiao = findViewById(R.id.hot_quxiao);
        hot_sheding = findViewById(R.id.hot_sheding);
        hot_etname = findViewById(R.id.hot_etname);
        hot_etpwd = findViewById(R.id.hot_etpwd);
        hotname = SpUtils.getString(context, "hotname");
        hotpwd = SpUtils.getString(context, "hotpwd");
        // The fields are prefilled only when both stored values are non-empty and the password is
        // not the literal "0". Otherwise they keep whatever the layout gives them.
        if (!TextUtils.isEmpty(hotname) && !TextUtils.isEmpty(hotpwd) && !"0".equals(hotpwd)) {
            hot_etname.setText(hotname);
            hot_etpwd.setText(hotpwd);
        }
        inEven();
    }

    private void inEven() {
        // Both views share this dialog as their click listener, and onClick tells them apart by
        // view id.
        hot_quxiao.setOnClickListener(this);
        hot_sheding.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hot_quxiao:
                cancel();
                break;
            case R.id.hot_sheding:
                String etname = hot_etname.getText().toString().trim();
                String etpwd = hot_etpwd.getText().toString().trim();
                // The checks run in order and stop at the first failure: empty name, then empty
                // password, then a password shorter than 8 characters after trimming. For example,
                // " 1234567 " trims to 7 characters and is rejected with a toast.
                if (TextUtils.isEmpty(etname)) {
                    ToastUtil.getInstance(context).showToast("热点名称不能为空");
                } else if (TextUtils.isEmpty(etpwd)) {
                    ToastUtil.getInstance(context).showToast("密码不能为空");
                } else if (etpwd.length() < 8) {
                    ToastUtil.getInstance(context).showToast("密码不能少于8位");
                } else {
                    // With no listener set, a valid entry is neither saved nor reported. This
                    // branch never dismisses the dialog itself.
                    if (listener != null) {
                        SpUtils.put(context, "hotname", etname);
                        SpUtils.put(context, "hotpwd", etpwd);
                        // The fields are read and trimmed again here, which gives the same strings
                        // as etname and etpwd.
                        listener.setName2Pwd(hot_etname.getText().toString().trim(), hot_etpwd.getText().toString().trim());
                    }
                }
                break;
        }
    }

    public void setNumListener(setHotListener listener) {
        this.listener = listener;
    }

    public interface setHotListener {
        void setName2Pwd(String name, String pwd);
    }
}
