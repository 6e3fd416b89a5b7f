// Stand-in for the Baidu map SDK: the map's centre (target), zoom and bounds (here just the centre).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatus {
	public final LatLng target;
	public final float zoom;
	public final LatLngBounds bound;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = Math.max(3, Math.min(21, zoom));
		bound = new LatLngBounds(target, target);
	}
}
