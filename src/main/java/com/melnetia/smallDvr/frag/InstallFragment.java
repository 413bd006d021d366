/*
 * Inflates the install page layout and loads a fixed web page into its WebView through
 * Webviewutil.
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

public class InstallFragment extends Fragment {

    private View view;
    private WebView install_wb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_install,container,false);
        initView();
        return view;
    }

    private void initView() {
        install_wb = (WebView) view.findViewById(R.id.install_wb);
        // Must follow findViewById, because Webviewutil is built around the WebView found there
        // before getWebData is called.
        Webviewutil webviewutil = new Webviewutil(getActivity(),install_wb,"https://www.webhost.example/home/config/preview?code=XF_INSTALL");
        webviewutil.getWebData();
    }
}
