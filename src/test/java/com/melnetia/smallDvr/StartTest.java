package com.melnetia.smallDvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.melnetia.smallDvr.StandIns.tap;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.melnetia.smallDvr.frag.ClubFragment;
import com.melnetia.smallDvr.frag.LocalFileFragment;
import com.melnetia.smallDvr.frag.RecorderFrag;
import com.melnetia.smallDvr.frag.UserFrag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Returns the single tab fragment in the main content container that is added and not hidden,
     * asserting that no second one matches.
     */
    private static Fragment shown(MainActivity activity) {
        Fragment visible = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fl_main_content && f.isAdded() && !f.isHidden()) { // tabs, not Glide's headless one
                assertEquals("only one tab shows", null, visible);
                visible = f;
            }
        }
        // The shown tab must also carry the user-visible hint, not just be unhidden.
        assertTrue(visible.getUserVisibleHint());
        return visible;
    }

    @Before
    public void setUp() throws Exception {
        StandIns.reset();
    }

    @After
    public void tearDown() {
        StandIns.close();
    }

    /**
     * Sends a full key press, down then up, then idles the main looper so queued work runs before
     * the caller asserts.
     */
    private static void pressBack(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherOpensOnRecorderTabEachTabShowsAndBackTwiceLeaves() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles the main looper so work posted during setup settles before the first tab is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof RecorderFrag);

        tap(activity, R.id.tab_square);
        assertTrue(shown(activity) instanceof ClubFragment);
        tap(activity, R.id.tab_file);
        assertTrue(shown(activity) instanceof LocalFileFragment);
        tap(activity, R.id.tab_user);
        assertTrue(shown(activity) instanceof UserFrag);
        tap(activity, R.id.tab_recorder);
        assertTrue(shown(activity) instanceof RecorderFrag);

        // The first back press leaves the activity running; only the second makes it finish.
        pressBack(activity);
        assertFalse(activity.isFinishing());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }
}
