// Stand-in for the served location jar's AMapLocationClient, whose engine (com.loc.*) locates through
// AMap's servers and native code. It hands on to Android's LocationManager: GPS fixes (on the test
// host, the position set through Robolectric's LocationManager) reach the listeners as served
// AMapLocation objects (error code 0, GPS type) at the option's interval, with the address filled
// from the search stand-in's place data when the option asks for it; once-location stops after the
// first fix. Without the location permission the listeners get AMap's error 12.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.StandInPlaces;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener gps = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context参数不能为null");
        }
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option != null ? option : new AMapLocationClientOption();
        if (started) {
            stopLocation();
            startLocation();
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // The option's location mode is ignored and only the GPS provider is asked, whereas
            // the library can also locate through network sources.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Math.max(0, option.getInterval()), 0f,
                    gps, Looper.getMainLooper());
            final Location known = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (known != null) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (started) {
                            deliver(known);
                        }
                    }
                });
            }
        } catch (SecurityException e) {
            started = false;
            final AMapLocation error = new AMapLocation("");
            error.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
            error.setErrorInfo("缺少定位权限");
            main.post(new Runnable() {
                @Override
                public void run() {
                    report(error);
                }
            });
        }
    }

    public void stopLocation() {
        if (!started) {
            return;
        }
        started = false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(gps);
    }

    public void onDestroy() {
        stopLocation();
        listeners.clear();
    }

    private void deliver(Location location) {
        AMapLocation fix = new AMapLocation(location);
        fix.setErrorCode(AMapLocation.LOCATION_SUCCESS);
        fix.setLocationType(AMapLocation.LOCATION_TYPE_GPS);
        // The provider's coordinates pass through unconverted yet are tagged GCJ-02, whereas the
        // library's own fixes already come shifted into GCJ-02.
        fix.setCoordType(AMapLocation.COORD_TYPE_GCJ02);
        if (option.isNeedAddress()) {
            StandInPlaces.Place p = StandInPlaces.nearest(location.getLatitude(), location.getLongitude());
            if (p != null) {
                // The country is a fixed value here, not looked up as the library's address lookup
                // would.
                fix.setCountry("中国");
                fix.setProvince(p.province);
                fix.setCity(p.city);
                fix.setDistrict(p.district);
                fix.setPoiName(p.name);
                fix.setAddress(p.province + p.city + p.district + p.address);
            }
        }
        if (option.isOnceLocation()) {
            stopLocation();
        }
        report(fix);
    }

    private void report(AMapLocation location) {
        for (AMapLocationListener l : new ArrayList<AMapLocationListener>(listeners)) {
            l.onLocationChanged(location);
        }
    }
}
