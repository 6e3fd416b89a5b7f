// Stand-in for the Baidu search SDK: POI search (the app only declares a field of this type).
package com.baidu.mapapi.search.poi;

public class PoiSearch {
}
