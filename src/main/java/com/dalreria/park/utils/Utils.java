/*
 * Holds app-wide constants for car plates and navigation plus a reader for manifest meta-data.
 */
package com.dalreria.park.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.baidu.navisdk.adapter.BNRoutePlanNode.CoordinateType;

public class Utils {
	// 车牌号首字：各省简称
	public static final String[] CAR_NUMBER_FIRST = { "京", "津", "沪", "渝", "冀", "豫", "云", "辽", "黑", "湘", "皖", "鲁", "新",
			"苏", "浙", "赣", "鄂", "桂", "甘", "晋", "蒙", "陕", "吉", "闽", "贵", "粤", "青", "藏", "川", "宁", "琼" };

	// 交给导航的坐标类型（GrabSpacesActivity 先把 bd09 坐标转成 gcj02）
	public static final CoordinateType NAVI_COORDINATE_TYPE = CoordinateType.GCJ02;

	// 读取 AndroidManifest.xml 中 <application> 下的 meta-data，没有时为 null
	public static String getMetaValue(Context context, String metaKey) {
		try {
			// The GET_META_DATA flag is needed for metaData to be filled in at all.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Bundle.getString also returns null when the key holds a non-String value, such as a
			// plain number written in the manifest.
			return ai.metaData == null ? null : ai.metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
