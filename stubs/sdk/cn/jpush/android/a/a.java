// Stand-in for the obfuscated JPush class cn.jpush.android.a.a (JPush is not served by any
// registry): just the two members the in-tree location listener b.java reaches into.
package cn.jpush.android.a;

import android.location.Location;
import android.location.LocationManager;

final class a {
    LocationManager e_3;
    Location lastLocation;

    a(LocationManager locationManager) {
        this.e_3 = locationManager;
    }

    // The listener hands over the fix it received.
    static void access$4700(a outer, Location location) {
        outer.lastLocation = location;
    }
}
