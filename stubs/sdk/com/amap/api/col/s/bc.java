// Stand-in for the served search jar's PoiSearchCore (com.amap.api.col.s.bc, the engine behind the
// served PoiSearch), which asks AMap's servers. It answers keyword and category searches in a city,
// and within a circle when the served SearchBound gives one (nearest first), over the places of
// StandInPlaces (a small data file), a page at a time (pages from 1, as the served Query keeps them); the async search reports on the main thread
// with AMap's codes (1000 found, 1901 neither keyword nor category).
package com.amap.api.col.s;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StandInPlaces;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.interfaces.IPoiSearch;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public final class bc implements IPoiSearch {
    private final Handler main = new Handler(Looper.getMainLooper());
    private PoiSearch.Query query;
    private PoiSearch.SearchBound bound;
    private PoiSearch.OnPoiSearchListener listener;
    private String language = PoiSearch.CHINESE;

    /**
     * The context is ignored in this stub, whereas AMap's engine uses it to reach its servers.
     */
    public bc(Context context, PoiSearch.Query query) {
        this.query = query;
    }

    @Override
    public void setOnPoiSearchListener(PoiSearch.OnPoiSearchListener l) {
        listener = l;
    }

    /**
     * The language is kept and returned but has no effect on the results in this stub, while AMap
     * asks its servers for answers in that language.
     */
    @Override
    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    @Override
    public PoiResult searchPOI() throws AMapException {
        if (query == null || (empty(query.getQueryString()) && empty(query.getCategory()))) {
            throw new AMapException(AMapException.AMAP_CLIENT_INVALID_PARAMETER);
        }
        LatLonPoint center = null;
        int radius = 0;
        if (bound != null && PoiSearch.SearchBound.BOUND_SHAPE.equals(bound.getShape())) {
            center = bound.getCenter();
            radius = bound.getRange();
        }
        List<StandInPlaces.Place> found = StandInPlaces.search(query.getQueryString(), query.getCategory(),
                query.getCity(), center, radius);
        int size = query.getPageSize() > 0 ? query.getPageSize() : 20;
        int from = Math.max(0, query.getPageNum() - 1) * size; // the served Query counts pages from 1
        ArrayList<PoiItem> page = new ArrayList<PoiItem>();
        for (int i = from; i < found.size() && i < from + size; i++) {
            page.add(found.get(i).toPoiItem());
        }
        return PoiResult.createPagedResult(query, bound, new ArrayList<String>(),
                new ArrayList<SuggestionCity>(), size, found.size(), page);
    }

    /**
     * The search runs at once on the calling thread and only the callback is posted, unlike AMap,
     * which does the request on a background thread; a failed search reports a null result with
     * its error code.
     */
    @Override
    public void searchPOIAsyn() {
        PoiResult result = null;
        int code;
        try {
            result = searchPOI();
            code = AMapException.CODE_AMAP_SUCCESS;
        } catch (AMapException e) {
            code = e.getErrorCode();
        }
        final PoiResult r = result;
        final int c = code;
        final PoiSearch.OnPoiSearchListener l = listener;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onPoiSearched(r, c);
                }
            }
        });
    }

    @Override
    public PoiItem searchPOIId(String id) throws AMapException {
        for (StandInPlaces.Place p : StandInPlaces.all()) {
            if (p.id.equals(id)) {
                return p.toPoiItem();
            }
        }
        throw new AMapException(AMapException.AMAP_CLIENT_INVALID_PARAMETER);
    }

    @Override
    public void searchPOIIdAsyn(final String id) {
        PoiItem item = null;
        int code;
        try {
            item = searchPOIId(id);
            code = AMapException.CODE_AMAP_SUCCESS;
        } catch (AMapException e) {
            code = e.getErrorCode();
        }
        final PoiItem i = item;
        final int c = code;
        final PoiSearch.OnPoiSearchListener l = listener;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onPoiItemSearched(i, c);
                }
            }
        });
    }

    @Override
    public void setQuery(PoiSearch.Query query) {
        this.query = query;
    }

    @Override
    public void setBound(PoiSearch.SearchBound bound) {
        this.bound = bound;
    }

    @Override
    public PoiSearch.Query getQuery() {
        return query;
    }

    @Override
    public PoiSearch.SearchBound getBound() {
        return bound;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
