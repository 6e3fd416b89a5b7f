/*
 * Subclasses override doComplete to handle the result, and the base doComplete does nothing.
 * mActivity is the Activity passed to UtilQQ.toastMessage, which posts to the UI thread, so these
 * callbacks may arrive on any thread.
 */
package com.dalreria.park.utils;

import android.app.Activity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/** QQ 接口回调：onComplete 交给 doComplete，出错或取消时提示 */
public class QQBaseUiListener implements IUiListener {
	private Activity mActivity;

	public QQBaseUiListener(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onComplete(Object response) {
		doComplete((JSONObject) response);
	}

	protected void doComplete(JSONObject values) {
	}

	@Override
	public void onError(UiError e) {
		UtilQQ.toastMessage(mActivity, "onError: " + e.errorDetail);
		UtilQQ.dismissDialog();
	}

	@Override
	public void onCancel() {
		UtilQQ.toastMessage(mActivity, "onCancel: ");
		UtilQQ.dismissDialog();
	}
}
