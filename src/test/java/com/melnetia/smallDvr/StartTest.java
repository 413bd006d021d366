package com.melnetia.smallDvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.melnetia.smallDvr.frag.ClubFragment;
import com.melnetia.smallDvr.frag.LocalFileFragment;
import com.melnetia.smallDvr.frag.RecorderFrag;
import com.melnetia.smallDvr.frag.UserFrag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Fragment shown(MainActivity activity) {
        Fragment visible = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) {
                assertEquals("only one tab shows", null, visible);
                visible = f;
            }
        }
        assertTrue(visible.getUserVisibleHint());
        return visible;
    }

    private static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pressBack(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherOpensOnRecorderTabEachTabShowsAndBackTwiceLeaves() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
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

        pressBack(activity);
        assertFalse(activity.isFinishing());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }
}
