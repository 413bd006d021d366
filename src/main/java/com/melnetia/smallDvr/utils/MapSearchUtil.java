/*
 * Wraps the MapRequest service, which is created once through XfDvrHttp inside a lazily built
 * singleton, and turns its replies into listener calls. searchList parses the reply's "data" array
 * into NavSearchBean rows, while clearSearch and addSearch only report success. Every call runs
 * asynchronously through enqueue, and the caller's map is handed to the request as its parameters.
 */
package com.melnetia.smallDvr.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.melnetia.smallDvr.bean.NavSearchBean;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.MapRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user's navigation search history on the app server (MapRequest): list, add, clear.
 */
public class MapSearchUtil {
    private static MapSearchUtil instance;
    private MapRequest request;

    private MapSearchUtil() {
        request = XfDvrHttp.create(MapRequest.class);
    }

    /**
     * The method is synchronized, so concurrent first calls create only one instance and one
     * MapRequest.
     */
    public static synchronized MapSearchUtil getInstance() {
        if (instance == null) {
            instance = new MapSearchUtil();
        }
        return instance;
    }

    public interface OnSearchListListener {
        void searchList(List<NavSearchBean> result);

        void fail();
    }

    public interface OnNetWorkListener {
        void success();
    }

    /**
     * getSearchList (userid, page): the "data" array of the reply as NavSearchBean rows.
     */
    public void searchList(Map<String, String> map, final OnSearchListListener listener) {
        request.searchList(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
            @Override
            public void onSuccess(XfDvrHttpBean data) {
                // The list starts empty, so a reply with no "data" array, or one that fails to
                // parse, still reaches the listener as an empty list rather than through fail().
                List<NavSearchBean> list = new ArrayList<>();
                try {
                    JsonObject json = new JsonParser().parse(data.getJsonStr()).getAsJsonObject();
                    if (json.has("data") && json.get("data").isJsonArray()) {
                        // The TypeToken keeps the generic element type, so Gson builds
                        // NavSearchBean objects instead of maps.
                        list = new Gson().fromJson(json.get("data"), new TypeToken<List<NavSearchBean>>() {
                        }.getType());
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                listener.searchList(list);
            }

            @Override
            public void onFail(XfDvrHttpBean data) {
                // fail() carries no detail; the reply object is dropped.
                listener.fail();
            }
        });
    }

    /**
     * clearSearchRecord (userid).
     */
    public void clearSearch(Map<String, String> map, final OnNetWorkListener listener) {
        request.clearSearch(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
            @Override
            public void onSuccess(XfDvrHttpBean data) {
                listener.success();
            }

            // A failed request calls nothing on the listener; success() is the only signal it ever
            // gets.
            @Override
            public void onFail(XfDvrHttpBean data) {
            }
        });
    }

    /**
     * putSearchRecord (userid, addr, detail, longitude, latitude).
     */
    public void addSearch(Map<String, String> map, final OnNetWorkListener listener) {
        request.addSearch(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
            @Override
            public void onSuccess(XfDvrHttpBean data) {
                listener.success();
            }

            @Override
            public void onFail(XfDvrHttpBean data) {
            }
        });
    }
}
