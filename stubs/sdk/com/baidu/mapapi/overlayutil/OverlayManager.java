// Stand-in for the Baidu map overlay helpers: adds its overlays to the map as markers, removes them again,
// and centres the map on them.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	protected final BaiduMap mBaiduMap;
	private final List<Marker> added = new ArrayList<Marker>();

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public abstract List<OverlayOptions> getOverlayOptions();

	public final void addToMap() {
		removeFromMap();
		for (OverlayOptions o : getOverlayOptions())
			added.add(mBaiduMap.addOverlay(o));
	}

	public final void removeFromMap() {
		for (Marker m : added)
			m.remove();
		added.clear();
	}

	/**
	 * This only recentres on the markers' mean position and keeps the zoom, whereas the real
	 * helper zooms so every overlay fits.
	 */
	public void zoomToSpan() {
		if (added.isEmpty()) return;
		double lat = 0, lng = 0;
		for (Marker m : added) {
			lat += m.getPosition().latitude;
			lng += m.getPosition().longitude;
		}
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(lat / added.size(), lng / added.size())));
	}
}
