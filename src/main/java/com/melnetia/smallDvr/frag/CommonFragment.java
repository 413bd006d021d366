/*
 * Shows a help page in a Tencent smtt SDK WebView. onCreateView inflates the layout, and initView
 * passes the WebView and a fixed page address to Webviewutil, which loads the content.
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

public class CommonFragment extends Fragment {

    private View view;
    private WebView comm_wb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_common, container, false);


        initView();
        return view;
    }

    private void initView() {
        comm_wb = (WebView) view.findViewById(R.id.comm_wb);

        // The address is fixed in code, and getWebData runs once each time the view is created.
        Webviewutil webviewutil = new Webviewutil(getActivity(),comm_wb,"https://www.app-help.example/home/config/preview?code=XF_PROBLEM");
        webviewutil.getWebData();

    }
}
