/*
 * Callback through which a list row reports which inner control was tapped.
 */
package com.dalreria.park.view;

import android.view.View;

/** 列表行内控件的点击回调：which 为被点控件的 id */
public interface ListItemClickHelp {
	void onClick(View item, View widget, int position, int which);
}
