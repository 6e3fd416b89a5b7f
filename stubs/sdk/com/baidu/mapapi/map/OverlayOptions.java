// Stand-in for the Baidu map SDK: base of what can be added to the map (markers only here).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
