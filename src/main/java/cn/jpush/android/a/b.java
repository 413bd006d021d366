/*
 * Location listener that takes a single fix: on the first location update it removes itself from
 * the outer object's e_3 and hands the location to a static method on a. Provider and status
 * callbacks do nothing.
 */
package cn.jpush.android.a;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class b implements LocationListener {
    final a a_4;

    b(a outer) {
        this.a_4 = outer;
    }

    @Override
    public final void onLocationChanged(Location location) {
        this.a_4.e_3.removeUpdates(this);
        a.access$4700(this.a_4, location);
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
