package com.melnetia.smallDvr.utils;

/**
 * Receives the three values of the orientation sensor (azimuth, pitch, roll) from
 * OrientationHandler.
 */
public interface OnMySensorChangedListener {
    void OnMySensorChanged(float arg0, float arg1, float arg2);
}
