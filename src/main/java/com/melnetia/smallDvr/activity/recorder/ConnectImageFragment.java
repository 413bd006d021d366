/*
 * First page of the Wi-Fi connect pager. The back button finishes the host activity, and the next
 * button calls the SetCurrt callback, which the host uses to switch pages.
 */
package com.melnetia.smallDvr.activity.recorder;

import android.view.View;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseFrag;

public class ConnectImageFragment extends BaseFrag implements View.OnClickListener {
    private View connect_back, connect_next;
    /**
     * Null until setCurrtListener is called; a click on next before that does nothing.
     */
    SetCurrt mlistener;

    @Override
    protected int getLayoutResouceId() {
        return R.layout.frag_connect_image;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        connect_back = rootView.findViewById(R.id.connect_back);
        connect_next = rootView.findViewById(R.id.connect_next);
    }

    @Override
    protected void initListener() {
        connect_back.setOnClickListener(this);
        connect_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.connect_back:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case R.id.connect_next:
                if (mlistener!=null){
                    mlistener.mSetCurrt();
                }
                break;
        }
    }
    public void setCurrtListener(SetCurrt listener){
        this.mlistener=listener;
    }

    /**
     * Single callback, fired on each click of the next button.
     */
    public interface SetCurrt {
        void mSetCurrt();
    }
}
