// Stand-in for the Baidu route search SDK: answers a driving search with one route between the two given
// points, on the main thread.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class RoutePlanSearch {
	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		DrivingRouteResult r = new DrivingRouteResult();
		if (option.from == null || option.to == null || option.from.getLocation() == null || option.to.getLocation() == null)
			r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		else
			r.lines.add(new DrivingRouteLine(option.from.getLocation(), option.to.getLocation()));
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) listener.onGetDrivingRouteResult(r);
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
