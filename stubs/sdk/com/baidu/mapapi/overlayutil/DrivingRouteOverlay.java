// Stand-in for the Baidu map overlay helpers: shows a driving route's start and end as markers.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay extends OverlayManager {
	private DrivingRouteLine route;

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(DrivingRouteLine route) {
		this.route = route;
	}

	public BitmapDescriptor getStartMarker() {
		return null;
	}

	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> list = new ArrayList<OverlayOptions>();
		if (route != null) {
			// Only two markers, with null icons unless overridden; the real overlay also draws the
			// route line and step nodes, and falls back to default end icons.
			list.add(new MarkerOptions().position(route.getStarting().getLocation()).icon(getStartMarker()));
			list.add(new MarkerOptions().position(route.getTerminal().getLocation()).icon(getTerminalMarker()));
		}
		return list;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
