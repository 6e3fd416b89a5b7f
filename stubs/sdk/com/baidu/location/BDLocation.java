// Stand-in for the Baidu location SDK: one position fix (bd09ll) with its city and address.
package com.baidu.location;

public class BDLocation {
	private final double latitude, longitude;
	private final Address address;

	BDLocation(double latitude, double longitude, String city, String address) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = new Address(address, city);
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Fixed at 30 here; the real SDK reports each fix's own accuracy radius.
	 */
	public float getRadius() {
		return 30;
	}

	public String getCity() {
		return address.city;
	}

	public Address getAddress() {
		return address;
	}
}
