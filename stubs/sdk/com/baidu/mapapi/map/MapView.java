// Stand-in for the Baidu map SDK: a FrameLayout holding a blank map surface (child 0), the logo, the zoom controls
// and the scale bar (child 3), like the real view's children; shown info windows are added as further children.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ZoomControls;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View surface = new View(context);
		// A tap on the blank surface reports the map's centre, not the tapped point as the real
		// map does.
		surface.setOnClickListener(v -> map.performMapClick(map.getMapStatus().target));
		addView(surface);
		addView(new ImageView(context));
		addView(new ZoomControls(context));
		addView(new View(context));
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.clear();
	}
}
