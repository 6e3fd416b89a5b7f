// Stand-in for the Baidu route search SDK: transit routes (never answered by the stand-in).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteStep;

public class TransitRouteLine {
	public static class TransitStep extends RouteStep {
	}
}
