/*
 * Second page of the Wi-Fi connect pager. The back button finishes the host activity; the go
 * button opens the system Wi-Fi settings screen and then finishes the host.
 */
package com.melnetia.smallDvr.activity.recorder;

import android.content.Intent;
import android.view.View;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseFrag;

public class ConnectSkipFragment extends BaseFrag implements View.OnClickListener {

    private View connect_go,img_backs;

    @Override
    protected int getLayoutResouceId() {
        return R.layout.connect_skip_frag;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        connect_go = rootView.findViewById(R.id.connect_go);
        img_backs=rootView.findViewById(R.id.img_backs);
    }

    @Override
    protected void initListener() {
        connect_go.setOnClickListener(this);
        img_backs.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_backs:
                if (getActivity()!=null){
                    getActivity().finish();
                }
                break;
            case R.id.connect_go:
                Intent intent = new Intent();
                // Implicit intent by action string only. An activity must handle this action, or
                // startActivity throws ActivityNotFoundException.
                intent.setAction("android.settings.WIFI_SETTINGS");
                startActivity(intent);
                // finish runs after startActivity, so pressing back in settings does not return to
                // this flow.
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
        }
    }
}
