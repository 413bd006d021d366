/*
 * Forwards orientation-sensor readings to one listener while a given activity is in the
 * foreground. The constructor looks up the sensor and registers at once. It then hooks the
 * application's lifecycle callbacks, so the activity's resume re-registers and its pause or
 * destroy unregisters. On destroy the callback also removes itself. The listener may be set at any
 * time; readings that arrive before that are dropped.
 */
package com.melnetia.smallDvr.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

/**
 * Listens to the orientation sensor while its activity is resumed and hands each reading to the
 * OnMySensorChangedListener.
 */
public class OrientationHandler implements SensorEventListener {
    private final Activity activity;
    private final SensorManager sensorManager;
    private final Sensor sensor;
    private OnMySensorChangedListener onMySensorChangedListener;

    @SuppressWarnings("deprecation")
    public OrientationHandler(Activity activity) {
        this.activity = activity;
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // With no sensor manager or no orientation sensor, sensor stays null and register does
        // nothing, so no readings ever arrive.
        sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // Registering here covers an activity that is already resumed when the handler is built,
        // because onActivityResumed fires only on its next resume.
        register();
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
                // The callbacks fire for every activity of the application, so each one compares
                // identity against the watched activity.
                if (a == OrientationHandler.this.activity) {
                    register();
                }
            }

            @Override
            public void onActivityPaused(Activity a) {
                if (a == OrientationHandler.this.activity) {
                    unregister();
                }
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == OrientationHandler.this.activity) {
                    unregister();
                    a.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
    }

    public void setOnMySensorChangedListener(OnMySensorChangedListener listener) {
        this.onMySensorChangedListener = listener;
    }

    private void register() {
        if (sensor != null) {
            // Unregistering first makes each call start from a clean registration, so the
            // constructor's call followed by the first resume leaves one registration.
            sensorManager.unregisterListener(this);
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void unregister() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (onMySensorChangedListener != null && event.values.length >= 3) {
            onMySensorChangedListener.OnMySensorChanged(event.values[0], event.values[1], event.values[2]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
