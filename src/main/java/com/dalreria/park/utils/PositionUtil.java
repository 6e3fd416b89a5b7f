/*
 * Holds static coordinate-system conversions that return Gps points.
 */
package com.dalreria.park.utils;

/** 坐标系转换 */
public class PositionUtil {

	// 百度 bd09 坐标转火星 gcj02 坐标
	public static Gps bd09_To_Gcj02(double bd_lat, double bd_lon) {
		double x = bd_lon - 0.0065, y = bd_lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
		// The shifted point is treated in polar form, with small corrections to its radius and
		// angle.
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
		// The corrected polar point is turned back into Cartesian form: latitude is z·sin(theta)
		// and longitude is z·cos(theta), matching the Gps constructor's argument order.
		return new Gps(z * Math.sin(theta), z * Math.cos(theta));
	}
}
