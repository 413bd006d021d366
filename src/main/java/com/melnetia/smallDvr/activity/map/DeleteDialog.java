/*
 * Confirmation dialog anchored at the bottom of the screen. The constructor stores a type, an id
 * and a label and styles the window. onCreate inflates the layout and shows the label on the
 * confirm view. Tapping confirm hands type and id to the listener registered through
 * setdialogListener and closes the dialog; tapping cancel only closes it.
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
import android.widget.TextView;

import com.melnetia.smallDvr.R;

public class DeleteDialog extends Dialog implements View.OnClickListener {

    private TextView queding;
    private TextView quxiao;
    public setListener listener;
    private Button gdsetting_bt;
    private Context context;
    private ImageView duobi;
    private ImageView gaoshu;
    private ImageView shoufei;
    private ImageView youxian;
    private String type;
    private String data;
    private String id;

    public DeleteDialog(Context context, String type, String id, String data) {
        super(context, R.style.GdDialog);
        this.context = context;
        this.type=type;
        this.data=data;
        this.id=id;
        Window dialogWindow = getWindow();
        // Adds 30 px of bottom padding; the window wraps its content and is centred horizontally
        // at the bottom.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 30);
        dialogWindow.getDecorView().setBackgroundColor(context.getResources().getColor(R.color.c666666));
        dialogWindow.getDecorView().setAlpha(1);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        dialogWindow.setAttributes(params);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete);
        inData();
        inEven();
    }


    private void inData() {
        queding = (TextView) findViewById(R.id.queding);
        quxiao = (TextView) findViewById(R.id.quxiao);
        // The `data` string passed to the constructor becomes the confirm view's text.
        queding.setText(data);
    }

    private void inEven() {
        queding.setOnClickListener(this);
        quxiao.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.queding:
                // With no listener set, a confirm tap does nothing and the dialog stays open.
                if (listener != null) {
                    listener.queding(type,id);
                    cancel();
                }
                break;
            case R.id.quxiao:
                cancel();
                break;
        }
    }

    public void setdialogListener(setListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the type and id given to the constructor, unchanged.
     */
    public interface setListener {
        void queding(String type,String id);
    }
}
