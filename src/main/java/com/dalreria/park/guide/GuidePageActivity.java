/*
 * Shows a short intro: each press of the button steps one TextView through three fixed texts. The
 * press after the last text opens the main screen and closes this one.
 */
package com.dalreria.park.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalreria.park.R;
import com.dalreria.park.main.BaseActivity;
import com.dalreria.park.main.MainActivity;

/**
 * 首次使用的引导页，最后一页进入主界面
 *
 */
public class GuidePageActivity extends BaseActivity {
	private static final String[] PAGES = { "附近停车场一目了然\n地图上查看周边空闲车位", "抢车位、预定车位\n一键停车，导航直达",
			"共享您的私家车位\n空闲时段出租，轻松获得收益" };
	/**
	 * Index of the text on screen; it is only ever incremented.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_page);
		final TextView tv_content = (TextView) findViewById(R.id.content);
		final Button btn_next = (Button) findViewById(R.id.next);
		tv_content.setText(PAGES[0]);
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pre-increment: with 3 pages, presses move page to 1 and then 2, and the button
				// is relabelled at 2. The third press makes page 3, which fails the test and
				// leaves.
				if (++page < PAGES.length) {
					tv_content.setText(PAGES[page]);
					if (page == PAGES.length - 1)
						btn_next.setText("立即体验");
				} else {
					startActivity(new Intent(GuidePageActivity.this, MainActivity.class));
					finish();
				}
			}
		});
	}
}
