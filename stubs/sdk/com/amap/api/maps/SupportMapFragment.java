// Stand-in for the served 3dmap SupportMapFragment, whose GL renderer is native and cannot run here:
// a support Fragment whose view is a stand-in TextureMapView; getMap() is the served AMap over its
// MapStandIn (available as soon as the fragment exists).
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private TextureMapView mapView;

    private TextureMapView view() {
        if (mapView == null) {
            mapView = new TextureMapView(getActivity());
        }
        return mapView;
    }

    public AMap getMap() {
        return view().getMap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextureMapView v = view();
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        v.onCreate(savedInstanceState);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        view().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        view().onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }
}
