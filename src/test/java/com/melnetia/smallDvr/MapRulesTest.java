/*
 * Checks three map behaviours on top of MapTest's setup: the properties sent to a cam of model
 * DeviceStandIn.MSTAR during guidance and the exit after the stop dialog, the title passed on from
 * the tenth POI row, and the start prompt when GdNavigationActivity.isnvi is already set. Each
 * test hands setup and teardown to a private MapTest, so it shares that class's StandIns reset,
 * GPS fix and cam field. guideTo builds the route screen from MapTest.routeIntent, waits for its
 * rows and taps navigation to reach guidance.
 */
package com.melnetia.smallDvr;

import static com.melnetia.smallDvr.StandIns.idle;
import static com.melnetia.smallDvr.MapTest.next;
import static com.melnetia.smallDvr.StandIns.shows;
import static com.melnetia.smallDvr.MapTest.started;
import static com.melnetia.smallDvr.StandIns.tap;
import static com.melnetia.smallDvr.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.melnetia.smallDvr.activity.map.GdNavigationActivity;
import com.melnetia.smallDvr.activity.map.GdRouteShowActivity;
import com.melnetia.smallDvr.activity.map.PoiKeywordSearchActivity;
import com.melnetia.smallDvr.data.SpUtils;
import com.unisound.client.SpeechSynthesizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.device.DeviceStandIn;

/** Rules the map jobs rest on: the Mstar cam's navigation properties and the stop dialog, the POI title of rows from 10, prompts after a lost link. */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

    /**
     * Holds the per-test environment. Its cam field is set only by launcherInHotspotMode, so any
     * test that reads mapTest.cam must call that first.
     */
    private final MapTest mapTest = new MapTest();

    @Before
    public void setUp() throws Exception {
        // Resets StandIns and simulates the GPS fix, so the route screens start from MapTest.LAT
        // and LNG.
        mapTest.setUp();
    }

    @After
    public void tearDown() {
        // Closes StandIns after every test.
        mapTest.tearDown();
    }

    /**
     * Starts at MapTest's fix with the given point as destination. It returns the guidance screen
     * built from the intent the route screen started; next fails the test if no such intent
     * exists.
     */
    private GdNavigationActivity guideTo(double lat, double lng, String title) throws Exception {
        GdRouteShowActivity routes = Robolectric.buildActivity(GdRouteShowActivity.class,
                MapTest.routeIntent(lat, lng, title)).setup().get();
        // Route planning finishes asynchronously, so the navigation tap waits until the
        // recommended route's row is drawn.
        waitFor("routes", () -> shows(routes, "推荐"));
        tap(routes, R.id.navigation);
        return next(routes, GdNavigationActivity.class);
    }

    @Test
    public void mstarCamGetsConfigPropertiesAndTheStopDialogSendsExitTwoSecondsLater() throws Exception {
        // Puts the launcher in hotspot mode with this cam model; this also sets mapTest.cam, which
        // the request checks below read.
        mapTest.launcherInHotspotMode(DeviceStandIn.MSTAR);
        GdNavigationActivity nav = guideTo(22.553680, 114.056349, "莲花山公园");
        // Forty one-second looper steps let guidance run and send its property updates. The 5 ms
        // real sleep lets other threads run between steps.
        for (int s = 0; s < 40; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(5);
        }
        assertFalse(nav.isFinishing());
        // Back during guidance does not finish the screen; it shows a dialog, and clicking
        // navi_tv1 in that dialog is what finishes it.
        nav.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        Dialog stop = ShadowDialog.getLatestDialog();
        stop.findViewById(R.id.navi_tv1).performClick();
        idle();
        assertTrue(nav.isFinishing());
        Thread.sleep(200); // the stop runs on its own thread
        // 2100 ms of looper time covers the two-second delay before the exit is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // awaitRequest waits up to 3000 ms for the ExitNavigation request; a null result fails the
        // test.
        assertNotNull(mapTest.cam.awaitRequest("ExitNavigation", 3000));
        Thread.sleep(200);
        List<String> hints = mapTest.cam.navigation();
        // Every hint is a name=value property; at least one distance update must have been sent.
        assertTrue(hints.toString(), hints.stream().anyMatch(h -> h.startsWith("Distance=")));
        assertTrue(hints.toString(), hints.contains("NormalIcon=9"));      // AMap's icon, as it is
        assertTrue(hints.toString(), hints.contains("NormalIcon=20"));     // speed camera ahead
        assertTrue(hints.toString(), hints.contains("LimitSpeed=60"));
        // The exit must be the last property, so no update may follow it.
        assertEquals(hints.toString(), "ExitNavigation=YES", hints.get(hints.size() - 1));
        // no Novatek hints
        assertTrue(mapTest.cam.requests("cmd=60").toString(), mapTest.cam.requests("cmd=60").isEmpty());
        assertFalse(SpUtils.getBoolean(nav, "goback"));
    }

    @Test
    public void goingToTheTenthResultKeepsItsWholeTitle() throws Exception {
        // These extras match those MapTest's place search test expects AddressActivity to send:
        // isboolean false, the keyword in address, the fix and the city.
        Intent fromSearch = new Intent(RuntimeEnvironment.getApplication(), PoiKeywordSearchActivity.class)
                .putExtra("isboolean", false).putExtra("address", "深")
                .putExtra("locationLat", MapTest.LAT).putExtra("locationLng", MapTest.LNG)
                .putExtra("locationCity", "深圳市");
        PoiKeywordSearchActivity poi = Robolectric.buildActivity(PoiKeywordSearchActivity.class, fromSearch)
                .setup().get();
        android.widget.ListView rows = poi.findViewById(R.id.poikeywordsearch_listview);
        // Waits for exactly ten rows. Positions are 0-based, so the tenth row is position 9.
        waitFor("ten rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 10);
        // the tenth row, as the list shows it when the user scrolls down to it
        android.view.View tenth = rows.getAdapter().getView(9, null, rows);
        // The displayed prefix "10、" is three characters long, against two for rows 1 to 9. The
        // route title checked below must still be the bare name.
        assertEquals("10、深圳会展中心", ((android.widget.TextView) tenth.findViewById(R.id.item_poilistview_name)).getText().toString());
        tenth.findViewById(R.id.goto_here).performClick();
        idle();
        // started drains the started-intent queue until it finds the route screen's intent.
        Bundle route = started(poi, GdRouteShowActivity.class).getExtras();
        assertEquals("深圳会展中心", route.getString("title"));
    }

    @Test
    public void aNewGuidanceSpeaksAgainAfterALostLinkSilencedTheLastOne() throws Exception {
        mapTest.launcherInHotspotMode(DeviceStandIn.NOVATEK);
        GdNavigationActivity.isnvi = true; // as the heartbeat sets it when the cam's link was lost
        guideTo(22.542512, 114.059012, "市民中心停车场");
        // Two seconds of looper time let guidance start and queue its first prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<String> spoken;
        // The list is copied under its own lock, so the copy is not read while another thread is
        // appending to it.
        synchronized (SpeechSynthesizer.spokenTexts) {
            spoken = new ArrayList<>(SpeechSynthesizer.spokenTexts);
        }
        // Passing means the isnvi flag left by a lost link did not silence the new guidance's
        // start announcement.
        assertTrue(spoken.toString(), spoken.stream().anyMatch(t -> t.startsWith("准备出发，全程")));
    }
}
