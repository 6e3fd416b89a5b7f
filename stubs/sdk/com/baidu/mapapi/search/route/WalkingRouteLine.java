// Stand-in for the Baidu route search SDK: walking routes (never answered by the stand-in).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteStep;

public class WalkingRouteLine {
	public static class WalkingStep extends RouteStep {
	}
}
