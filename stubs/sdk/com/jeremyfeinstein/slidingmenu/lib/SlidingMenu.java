// Small working replacement for the SlidingMenu library: a FrameLayout that takes over the activity's content
// (or whole window) and lays the menu layout over it; toggle() shows and hides the menu.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0, RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0, TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_WINDOW = 0, SLIDING_CONTENT = 1;
	/**
	 * Touch mode, fade and shadow settings are stored but never read, so the menu cannot be
	 * dragged, fade or cast a shadow as in the SlidingMenu library.
	 */
	private int mode = LEFT, touchModeAbove, behindOffset, shadowWidth;
	private float fadeDegree;
	private boolean fadeEnabled;
	private View menu;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	public void setFadeEnabled(boolean fadeEnabled) {
		this.fadeEnabled = fadeEnabled;
	}

	public void setShadowWidth(int shadowWidth) {
		this.shadowWidth = shadowWidth;
	}

	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = slideStyle == SLIDING_WINDOW ? (ViewGroup) activity.getWindow().getDecorView()
				: (ViewGroup) activity.findViewById(android.R.id.content);
		while (parent.getChildCount() > 0) {
			View v = parent.getChildAt(0);
			parent.removeViewAt(0);
			addView(v);
		}
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		if (menu != null) removeView(menu);
		menu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT);
		if (mode == RIGHT) lp.leftMargin = behindOffset;
		else lp.rightMargin = behindOffset;
		menu.setClickable(true);
		menu.setVisibility(GONE);
		addView(menu, lp);
	}

	public boolean isMenuShowing() {
		return menu != null && menu.getVisibility() == VISIBLE;
	}

	/**
	 * Shows or hides at once, without the library's slide animation.
	 */
	public void toggle() {
		if (menu != null) menu.setVisibility(isMenuShowing() ? GONE : VISIBLE);
	}
}
