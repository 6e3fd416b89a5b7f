// Stand-in for the Baidu map SDK: keeps the markers, the map status, the listeners and the shown info window
// (its view is added inside the MapView). performMarkerClick/performMapClick let a run or test tap the map;
// setMapStatus moves it and tells the status-change listener.
package com.baidu.mapapi.map;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private final MapView mapView;
	final List<Marker> markers = new ArrayList<Marker>();
	private MapStatus status = new MapStatus(new LatLng(30.585, 114.29), 12);
	private OnMarkerClickListener markerListener;
	private OnMapClickListener clickListener;
	private OnMapStatusChangeListener statusListener;
	private View infoView;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public Marker addOverlay(OverlayOptions options) {
		// Only markers work here, since any other OverlayOptions fails this cast; the real map
		// also draws lines, polygons and text.
		MarkerOptions o = (MarkerOptions) options;
		Marker m = new Marker(this, o.position, o.icon);
		markers.add(m);
		return m;
	}

	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public void clear() {
		markers.clear();
		hideInfoWindow();
	}

	public float getMaxZoomLevel() {
		return 21;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.apply(status);
		if (statusListener != null) {
			statusListener.onMapStatusChangeStart(status);
			statusListener.onMapStatusChange(status);
			statusListener.onMapStatusChangeFinish(status);
		}
	}

	/**
	 * There is no animation: the change and all three listener calls happen at once, unlike the
	 * real map's animated move.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		markerListener = l;
	}

	public void setOnMapClickListener(OnMapClickListener l) {
		clickListener = l;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) {
		statusListener = l;
	}

	public void showInfoWindow(InfoWindow w) {
		hideInfoWindow();
		infoView = w.view;
		mapView.addView(infoView);
	}

	public void hideInfoWindow() {
		if (infoView != null) mapView.removeView(infoView);
		infoView = null;
	}

	public boolean performMarkerClick(Marker marker) {
		return markerListener != null && markerListener.onMarkerClick(marker);
	}

	public void performMapClick(LatLng point) {
		if (clickListener != null) clickListener.onMapClick(point);
	}
}
