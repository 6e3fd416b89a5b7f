// Stand-in for the Baidu search SDK: a route from a start to a terminal, in steps.
package com.baidu.mapapi.search.core;

import java.util.ArrayList;
import java.util.List;

public class RouteLine<T extends RouteStep> {
	protected RouteNode starting, terminal;
	protected final List<T> steps = new ArrayList<T>();

	public RouteNode getStarting() {
		return starting;
	}

	public RouteNode getTerminal() {
		return terminal;
	}

	public List<T> getAllStep() {
		return steps;
	}
}
