// Stand-in for the Baidu navigation SDK: a start or end point of a navigation route.
package com.baidu.navisdk.adapter;

import java.io.Serializable;

public class BNRoutePlanNode implements Serializable {
	public enum CoordinateType {
		WGS84, GCJ02, BD09LL
	}

	private final double longitude, latitude;
	private final String name, description;
	private final CoordinateType coType;

	public BNRoutePlanNode(double longitude, double latitude, String name, String description, CoordinateType coType) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.name = name;
		this.description = description;
		this.coType = coType;
	}

	public String getName() {
		return name;
	}
}
