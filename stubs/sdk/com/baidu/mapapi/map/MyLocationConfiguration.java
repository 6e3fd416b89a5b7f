// Stand-in for the Baidu map SDK: display modes of the my-location layer.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	public enum LocationMode {
		/**
		 * Only NORMAL exists here; the real enum also has FOLLOWING and COMPASS.
		 */
		NORMAL
	}
}
