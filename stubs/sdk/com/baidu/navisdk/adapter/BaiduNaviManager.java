// Stand-in for the Baidu navigation SDK: init always succeeds; launchNavigator keeps the route and tells the
// listener (on the main thread) to jump to the guide screen.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BaiduNaviManager {
	public interface NaviInitListener {
		void initSuccess();

		void initFailed();
	}

	public interface RoutePlanListener {
		void onJumpToNavigator();

		void onRoutePlanFailed();
	}

	private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();
	private static boolean inited;
	static List<BNRoutePlanNode> route;

	public static BaiduNaviManager getInstance() {
		return INSTANCE;
	}

	public static boolean isNaviInited() {
		return inited;
	}

	/**
	 * Ignores its arguments and reports success at once, unlike the Baidu navigation SDK, whose
	 * engine setup can end in initFailed.
	 */
	public void init(Activity activity, String sdcardRootPath, String appFolderName, NaviInitListener listener) {
		inited = true;
		if (listener != null) listener.initSuccess();
	}

	public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference, boolean isGPSNav,
			RoutePlanListener listener) {
		boolean ok = nodes != null && nodes.size() >= 2;
		if (ok) route = new ArrayList<BNRoutePlanNode>(nodes);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (ok) listener.onJumpToNavigator();
			else listener.onRoutePlanFailed();
		});
		return ok;
	}
}
