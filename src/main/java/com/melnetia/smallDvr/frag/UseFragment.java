/*
 * Shows a web page in an embedded WebView. onCreateView inflates frag_use and finds use_wb, then
 * gives it to Webviewutil together with the hosting activity and a fixed page address; the
 * getWebData call loads the content.
 */
package com.melnetia.smallDvr.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.utils.Webviewutil;
import com.tencent.smtt.sdk.WebView;

public class UseFragment extends Fragment {
    private View view;
    private WebView use_wb;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_use, container, false);
        initView();
        return view;
    }

    private void initView() {
        use_wb = (WebView) view.findViewById(R.id.use_wb);
        new Webviewutil(getActivity() ,use_wb ,"https://www.app-vendor.example/home/config/preview?code=XF_USE").getWebData();

    }

}
