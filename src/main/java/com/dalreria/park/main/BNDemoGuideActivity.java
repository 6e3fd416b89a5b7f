/*
 * Hosts route guidance: it titles the screen from the start node passed under
 * MainActivity.ROUTE_PLAN_NODE. It then asks BNRouteGuideManager for the guidance view and adds
 * that view to the main container.
 */
package com.dalreria.park.main;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.dalreria.park.R;

/**
 * 导航界面：显示导航 SDK 给出的诱导视图，起点来自 routePlanNode
 *
 */
public class BNDemoGuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_routeplan);
		BNRoutePlanNode node = (BNRoutePlanNode) getIntent().getSerializableExtra(MainActivity.ROUTE_PLAN_NODE);
		// Without a node the title keeps its layout text, and guidance still starts.
		if (node != null)
			((TextView) findViewById(R.id.tv_title)).setText("从 " + node.getName() + " 出发");
		// The listener closes this screen when guidance ends, just as the back icon does.
		View guideView = BNRouteGuideManager.getInstance().onCreate(this, new BNRouteGuideManager.OnNavigationListener() {
			@Override
			public void onNaviGuideEnd() {
				finish();
			}
		});
		((ViewGroup) findViewById(R.id.main_container)).addView(guideView);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
