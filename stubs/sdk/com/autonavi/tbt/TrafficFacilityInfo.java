// Stand-in for AMap navi's com.autonavi.tbt.TrafficFacilityInfo (no matching AMap navi is
// served): the app only names the type, and the stand-in navigation never reports one.
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
