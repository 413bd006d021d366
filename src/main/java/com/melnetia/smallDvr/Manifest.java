/*
 * Declares the name of the app's custom push message permission as a constant.
 */
package com.melnetia.smallDvr;

public   final class Manifest {

    public Manifest() {
    }

    public static final class permission {
        public static final  String JPUSH_MESSAGE = "com.melnetia.smallDvr.permission.JPUSH_MESSAGE";

        public permission() {
        }
    }
}
