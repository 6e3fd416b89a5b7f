// Stand-in for the Baidu route search SDK: a driving route straight from start to end, in two steps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.utils.DistanceUtil;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {
	public static class DrivingStep extends RouteStep {
		DrivingStep(RouteNode entrance, String instructions) {
			this.entrance = entrance;
			this.instructions = instructions;
		}
	}

	DrivingRouteLine(LatLng from, LatLng to) {
		starting = new RouteNode(from);
		terminal = new RouteNode(to);
		long distance = Math.round(DistanceUtil.getDistance(from, to));
		steps.add(new DrivingStep(starting, "从起点出发，行驶" + distance + "米"));
		steps.add(new DrivingStep(terminal, "到达终点"));
	}
}
