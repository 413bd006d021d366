package com.melnetia.smallDvr.utils;

/**
 * How the phone is held, worked out from pitch and roll of the orientation sensor. DEGREE_ERROR
 * means lying flat or in between, where no side is clearly up.
 */
public enum Orientation_Sensor {
    DEGREE_0, DEGREE_90, DEGREE_180, DEGREE_270, DEGREE_ERROR;

    /**
     * @param pitch -180..180, about -90 when the phone stands upright
     * @param roll  -90..90, about ±90 when it lies on a long side
     */
    public static Orientation_Sensor getOrientationSensor(float pitch, float roll) {
        if (Math.abs(roll) < 45) {
            if (pitch < -45 && pitch > -135) {
                return DEGREE_0;
            }
            if (pitch > 45 && pitch < 135) {
                return DEGREE_180;
            }
            return DEGREE_ERROR;
        }
        return roll > 0 ? DEGREE_90 : DEGREE_270;
    }
}
