/*
 * Shows a small form with one text field and two buttons. onCreate wires both buttons to this
 * dialog's onClick. onClick checks the trimmed ID locally before addEquipment sends it together
 * with the logged-in user's id. The dialog stays open while the request runs and after a failure;
 * only success closes it.
 */
package com.melnetia.smallDvr.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.Request;
import com.melnetia.smallDvr.utils.RxBus;
import com.callerex.utillib.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for a device ID and adds that device to the user (Request.addEquipment: userid,
 * serial_number). On success "addEquipment" true is posted on the RxBus so the device list
 * reloads, and the dialog closes.
 */
public class AddEquipmentDialog extends Dialog implements View.OnClickListener {
    /**
     * Kept for the toasts, which may be shown after the request returns.
     */
    private Context context;
    private EditText add_equipment_edt;

    public AddEquipmentDialog(Context context) {
        super(context, R.style.GdDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_equipment);
        add_equipment_edt = (EditText) findViewById(R.id.add_equipment_edt);
        findViewById(R.id.add_equipment_sure).setOnClickListener(this);
        findViewById(R.id.add_equipment_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_equipment_sure:
                // Trimmed, so an ID made only of spaces counts as empty and no request is sent.
                String number = add_equipment_edt.getText().toString().trim();
                if (TextUtils.isEmpty(number)) {
                    ToastUtil.getInstance(context).showToast("设备ID不能为空");
                } else {
                    addEquipment(number);
                }
                break;
            case R.id.add_equipment_cancel:
                cancel();
                break;
        }
    }

    private void addEquipment(String number) {
        Map<String, String> map = new HashMap<>();
        // Reads the logged-in user when the request is sent, not when the dialog opens.
        map.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        map.put("serial_number", number);
        XfDvrHttp.create(Request.class).addEquipment(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
            @Override
            public void onSuccess(XfDvrHttpBean data) {
                // Shows the server's own message, for success and failure alike.
                ToastUtil.getInstance(context).showToast(data.getInfo());
                RxBus.getRxBus().post("addEquipment", true);
                // cancel rather than dismiss, so any cancel listener set on the dialog runs here
                // too, as it does for the cancel button.
                cancel();
            }

            @Override
            public void onFail(XfDvrHttpBean data) {
                // The dialog stays open with the typed ID, so the user can correct it and send
                // again.
                ToastUtil.getInstance(context).showToast(data.getInfo());
            }
        });
    }
}
