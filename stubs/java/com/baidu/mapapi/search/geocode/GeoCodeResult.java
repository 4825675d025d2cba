// Stand-in for the Baidu search SDK's GeoCodeResult (the library is not available here).
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
