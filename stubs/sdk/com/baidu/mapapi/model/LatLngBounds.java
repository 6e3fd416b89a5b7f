// Stand-in for the Baidu map SDK: the visible area of the map.
package com.baidu.mapapi.model;

public class LatLngBounds {
	public final LatLng northeast, southwest;

	public LatLngBounds(LatLng northeast, LatLng southwest) {
		this.northeast = northeast;
		this.southwest = southwest;
	}

	public LatLng getCenter() {
		return new LatLng((northeast.latitude + southwest.latitude) / 2, (northeast.longitude + southwest.longitude) / 2);
	}
}
