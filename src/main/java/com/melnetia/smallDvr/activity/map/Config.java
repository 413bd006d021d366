/*
 * Exposes an app key and secret as public static string constants for other classes to read.
 */
package com.melnetia.smallDvr.activity.map;

public class Config {
    public static final String appKey = "YOUR_APP_KEY";
    public static final String secret = "YOUR_APP_SECRET";
}
