// Stand-in for the Baidu search SDK: one step of a route (where it starts, what to do).
package com.baidu.mapapi.search.core;

public class RouteStep {
	protected RouteNode entrance;
	protected String instructions;

	public RouteNode getEntrance() {
		return entrance;
	}

	public String getInstructions() {
		return instructions;
	}
}
