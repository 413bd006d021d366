/*
 * Bottom sheet for route preferences with four toggles, each backed by a boolean in SpUtils.
 * Stored values set the selected state on create, and each tap flips the value and writes it back.
 * Turning on "gaoshuyouxian" clears "buzougaoshu" and "bimianshoufei", and turning on either of
 * those clears "gaoshuyouxian". The confirm button posts a ReRouteSettingBean on the default
 * EventBus and closes, so subscribers learn the settings may have changed.
 */
package com.melnetia.smallDvr.activity.map;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.bean.ReRouteSettingBean;
import com.melnetia.smallDvr.data.SpUtils;

import org.greenrobot.eventbus.EventBus;

public class GdDialog extends Dialog implements View.OnClickListener {

    private Button gdsetting_bt;
    private Context context;
    private ImageView duobi;
    private ImageView gaoshu;
    private ImageView shoufei;
    private ImageView youxian;

    public GdDialog(Context context) {
        super(context, R.style.GdDialog);
        this.context = context;
        Window dialogWindow = getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // Full-width window pinned to the bottom of the screen.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        dialogWindow.setAttributes(params);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdsetting);
        duobi = (ImageView) findViewById(R.id.duobi);
        gaoshu = (ImageView) findViewById(R.id.gaoshu);
        shoufei = (ImageView) findViewById(R.id.shoufei);
        youxian = (ImageView) findViewById(R.id.youxian);
        gdsetting_bt = (Button) findViewById(R.id.gdsetting_bt);
        inData();
        inEven();
    }


    private void inData() {
        // The view-to-key mapping is youxian→gaoshuyouxian, shoufei→bimianshoufei,
        // gaoshu→buzougaoshu, duobi→duobiyongdu.
        youxian.setSelected(SpUtils.getBoolean(context,"gaoshuyouxian"));
        shoufei.setSelected(SpUtils.getBoolean(context,"bimianshoufei"));
        gaoshu.setSelected(SpUtils.getBoolean(context,"buzougaoshu"));
        duobi.setSelected(SpUtils.getBoolean(context,"duobiyongdu"));
    }

    private void inEven() {
        youxian.setOnClickListener(this);
        shoufei.setOnClickListener(this);
        gaoshu.setOnClickListener(this);
        duobi.setOnClickListener(this);
        gdsetting_bt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.duobi:
                // Each toggle reads, inverts and stores the value, then reads it again, so the
                // view always mirrors what was saved.
                SpUtils.put(context,"duobiyongdu",!SpUtils.getBoolean(context,"duobiyongdu"));
                duobi.setSelected(SpUtils.getBoolean(context,"duobiyongdu"));
                break;
            case R.id.shoufei:
                SpUtils.put(context,"bimianshoufei",!SpUtils.getBoolean(context,"bimianshoufei"));
                shoufei.setSelected(SpUtils.getBoolean(context,"bimianshoufei"));
                // Only switching this on clears the other option; switching it off leaves it
                // alone. E.g. youxian on, tap shoufei → shoufei on, youxian off.
                if(SpUtils.getBoolean(context,"bimianshoufei")){
                    SpUtils.put(context,"gaoshuyouxian",false);
                    youxian.setSelected(SpUtils.getBoolean(context,"gaoshuyouxian"));
                }
                break;
            case R.id.gaoshu:
                SpUtils.put(context,"buzougaoshu",!SpUtils.getBoolean(context,"buzougaoshu"));
                gaoshu.setSelected(SpUtils.getBoolean(context,"buzougaoshu"));
                if(SpUtils.getBoolean(context,"buzougaoshu")){
                    SpUtils.put(context,"gaoshuyouxian",false);
                    youxian.setSelected(SpUtils.getBoolean(context,"gaoshuyouxian"));
                }
                break;
            case R.id.youxian:
                SpUtils.put(context,"gaoshuyouxian",!SpUtils.getBoolean(context,"gaoshuyouxian"));
                youxian.setSelected(SpUtils.getBoolean(context,"gaoshuyouxian"));
                // E.g. gaoshu and shoufei both on, tap youxian → youxian on, both others off.
                if(SpUtils.getBoolean(context,"gaoshuyouxian")){
                    SpUtils.put(context,"buzougaoshu",false);
                    gaoshu.setSelected(SpUtils.getBoolean(context,"buzougaoshu"));
                    SpUtils.put(context,"bimianshoufei",false);
                    shoufei.setSelected(SpUtils.getBoolean(context,"bimianshoufei"));
                }
                break;
            case R.id.gdsetting_bt:
                // The preferences were already saved on each tap; this button only notifies
                // subscribers and closes.
                EventBus.getDefault().post(new ReRouteSettingBean());
                cancel();
                break;
        }
    }
}
