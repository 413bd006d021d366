// Stand-in for AMap navi's AMapServiceAreaInfo (no matching AMap navi is served): the app only names the type,
// and the stand-in navigation never reports one.
package com.amap.api.navi.model;

public class AMapServiceAreaInfo {
}
