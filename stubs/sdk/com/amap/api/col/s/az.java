// Stand-in for the served search jar's GeocodeSearchCore (com.amap.api.col.s.az, the engine behind
// the served GeocodeSearch), which asks AMap's servers. Reverse geocoding gives the area (province,
// city, district, township) of the nearest place of StandInPlaces (a small data file) and, when that
// place lies within the query's radius, its street address; geocoding finds places by name. The
// async calls report on the main thread with AMap's success code 1000.
package com.amap.api.col.s;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.StandInPlaces;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.interfaces.IGeocodeSearch;

import java.util.ArrayList;
import java.util.List;

public final class az implements IGeocodeSearch {
    private final Handler main = new Handler(Looper.getMainLooper());
    private GeocodeSearch.OnGeocodeSearchListener listener;

    /**
     * The context is ignored in this stub, whereas AMap's engine uses it to reach its servers.
     */
    public az(Context context) {
    }

    @Override
    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        if (query == null || query.getPoint() == null) {
            throw new AMapException(AMapException.AMAP_CLIENT_INVALID_PARAMETER);
        }
        LatLonPoint point = query.getPoint();
        RegeocodeAddress address = new RegeocodeAddress();
        StandInPlaces.Place p = StandInPlaces.nearest(point.getLatitude(), point.getLongitude());
        if (p == null) {
            address.setFormatAddress("");
            return address;
        }
        boolean near = StandInPlaces.distance(point.getLatitude(), point.getLongitude(), p.lat, p.lng)
                <= query.getRadius();
        address.setCountry("中国");
        address.setProvince(p.province);
        address.setCity(p.city);
        address.setDistrict(p.district);
        address.setTownship(p.township);
        address.setFormatAddress(p.province + p.city + p.district + p.township + (near ? p.address : ""));
        return address;
    }

    @Override
    public List<GeocodeAddress> getFromLocationName(GeocodeQuery query) throws AMapException {
        if (query == null || query.getLocationName() == null || query.getLocationName().trim().isEmpty()) {
            throw new AMapException(AMapException.AMAP_CLIENT_INVALID_PARAMETER);
        }
        List<GeocodeAddress> out = new ArrayList<GeocodeAddress>();
        for (StandInPlaces.Place p : StandInPlaces.search(query.getLocationName(), null, query.getCity(), null, 0)) {
            GeocodeAddress a = new GeocodeAddress();
            a.setCountry("中国");
            a.setProvince(p.province);
            a.setCity(p.city);
            a.setDistrict(p.district);
            a.setTownship(p.township);
            a.setFormatAddress(p.province + p.city + p.district + p.address);
            a.setLatLonPoint(new LatLonPoint(p.lat, p.lng));
            a.setLevel("兴趣点");
            out.add(a);
        }
        return out;
    }

    @Override
    public void setOnGeocodeSearchListener(GeocodeSearch.OnGeocodeSearchListener l) {
        listener = l;
    }

    /**
     * The lookup runs at once on the calling thread and only the callback is posted, unlike AMap,
     * which does the request on a background thread; a failed query reaches the listener with a
     * null address and the error code.
     */
    @Override
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        RegeocodeAddress address = null;
        int code;
        try {
            address = getFromLocation(query);
            code = AMapException.CODE_AMAP_SUCCESS;
        } catch (AMapException e) {
            code = e.getErrorCode();
        }
        final RegeocodeResult result = new RegeocodeResult(query, address);
        final int c = code;
        final GeocodeSearch.OnGeocodeSearchListener l = listener;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onRegeocodeSearched(result, c);
                }
            }
        });
    }

    /**
     * As with reverse geocoding, the search runs on the calling thread and only the callback is
     * posted; a failed query reports an empty list with its error code.
     */
    @Override
    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        List<GeocodeAddress> list = new ArrayList<GeocodeAddress>();
        int code;
        try {
            list = getFromLocationName(query);
            code = AMapException.CODE_AMAP_SUCCESS;
        } catch (AMapException e) {
            code = e.getErrorCode();
        }
        final GeocodeResult result = new GeocodeResult(query, list);
        final int c = code;
        final GeocodeSearch.OnGeocodeSearchListener l = listener;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onGeocodeSearched(result, c);
                }
            }
        });
    }
}
