// Stand-in for the Baidu location SDK: the address of a position.
package com.baidu.location;

public class Address {
	public final String address, city;

	Address(String address, String city) {
		this.address = address;
		this.city = city;
	}
}
