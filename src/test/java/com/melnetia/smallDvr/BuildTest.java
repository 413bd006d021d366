package com.melnetia.smallDvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Before
    public void setUp() throws Exception {
        StandIns.reset();
    }

    @After
    public void tearDown() {
        StandIns.close();
    }

    @Test
    public void applicationFromManifestAndResourcesResolve() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue("application is " + app.getClass(), app instanceof BaseApplication);
        assertEquals(app, BaseApplication.getInstance());
        assertEquals("行车记录仪", app.getString(R.string.app_name));
        View main = LayoutInflater.from(app).inflate(R.layout.activity_main, null);
        assertNotNull(main.findViewById(R.id.tab_recorder));
        assertNotNull(app.getResources().openRawResource(R.raw.city));
        assertNotNull(app.getString(com.callerex.utillib.R.string.app_name));
    }
}
