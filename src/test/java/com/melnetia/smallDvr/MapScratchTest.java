package com.melnetia.smallDvr;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import com.amap.api.services.poisearch.*;
import com.amap.api.services.core.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapScratchTest {
    @Test
    public void scratch() throws Exception {
        System.out.println("BC from " + Class.forName("com.amap.api.col.s.bc").getProtectionDomain().getCodeSource());
        PoiSearch.Query q = new PoiSearch.Query("酒店", "", "深圳市");
        q.setPageSize(20);
        q.setPageNum(0);
        PoiSearch s = new PoiSearch(RuntimeEnvironment.getApplication(), q);
        s.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            public void onPoiSearched(PoiResult r, int c) {
                System.out.println("RESULT " + c + " " + (r == null ? null : r.getPois() + " eq=" + r.getQuery().equals(q)));
            }
            public void onPoiItemSearched(PoiItem i, int c) {}
        });
        System.out.println("ALL " + StandInPlaces.all().size() + " q=" + q.getQueryString() + "|" + q.getCategory() + "|" + q.getCity() + " -> " + StandInPlaces.search("酒店", q.getCategory(), "深圳市", null, 0).size());
        try { s.searchPOIAsyn(); } catch (Throwable t) { t.printStackTrace(System.out); }
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
