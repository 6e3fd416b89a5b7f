// Stand-in for the Baidu navigation SDK: the guide view is a plain text of the last launched route's start
// and end names; tapping it ends the guidance.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public class BNRouteGuideManager {
	public interface OnNavigationListener {
		void onNaviGuideEnd();
	}

	private static final BNRouteGuideManager INSTANCE = new BNRouteGuideManager();

	public static BNRouteGuideManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Gives a text of the route's end names instead of the Baidu SDK's guidance screen.
	 */
	public View onCreate(Activity activity, OnNavigationListener listener) {
		TextView v = new TextView(activity);
		List<BNRoutePlanNode> r = BaiduNaviManager.route;
		v.setText(r == null ? "无导航路线" : "导航：" + r.get(0).getName() + " → " + r.get(r.size() - 1).getName());
		v.setOnClickListener(x -> {
			if (listener != null) listener.onNaviGuideEnd();
		});
		return v;
	}
}
