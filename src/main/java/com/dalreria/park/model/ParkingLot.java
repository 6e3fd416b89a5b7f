/*
 * Describes a parking lot together with one chosen space: location, price, space counts, nature,
 * type, car number, gateway and ipCode. Because it is Serializable and every field is a primitive
 * or String, the whole object can travel as an Intent extra. No serialVersionUID is declared, so
 * the runtime derives one from the class shape, and adding or removing a field changes it.
 */
package com.dalreria.park.model;

import java.io.Serializable;

/** 停车场（及当前预定的车位），经 Intent 传递 */
public class ParkingLot implements Serializable {
	private int id;
	/**
	 * spaceId sits beside the lot id so one object can name both the lot and a single space in it.
	 */
	private int spaceId;
	private String name;
	private String address;
	private String city;
	private String area;
	private int distance;
	private float price;
	/**
	 * lat and lng have getters, while address, city, area and distance have setters only, so those
	 * four can be filled but not read back through this class.
	 */
	private double lat;
	private double lng;
	/**
	 * ipsNum and iplNum pair with ipsRemainNum and iplRemainNum; all four are set independently
	 * and nothing here keeps a remaining count within its total.
	 */
	private int ipsNum;
	private int iplNum;
	private int ipsRemainNum;
	private int iplRemainNum;
	private int natureId;
	private String natureName;
	private int type;
	private String carNumber;
	private String gateway;
	private String ipCode;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getSpaceId() { return spaceId; }
	public void setSpaceId(int spaceId) { this.spaceId = spaceId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public void setAddress(String address) { this.address = address; }
	public void setCity(String city) { this.city = city; }
	public void setArea(String area) { this.area = area; }
	public void setDistance(int distance) { this.distance = distance; }
	public float getPrice() { return price; }
	public void setPrice(float price) { this.price = price; }
	public double getLat() { return lat; }
	public void setLat(double lat) { this.lat = lat; }
	public double getLng() { return lng; }
	public void setLng(double lng) { this.lng = lng; }
	public int getIpsNum() { return ipsNum; }
	public void setIpsNum(int ipsNum) { this.ipsNum = ipsNum; }
	public int getIplNum() { return iplNum; }
	public void setIplNum(int iplNum) { this.iplNum = iplNum; }
	public int getIpsRemainNum() { return ipsRemainNum; }
	public void setIpsRemainNum(int ipsRemainNum) { this.ipsRemainNum = ipsRemainNum; }
	public int getIplRemainNum() { return iplRemainNum; }
	public void setIplRemainNum(int iplRemainNum) { this.iplRemainNum = iplRemainNum; }
	public int getNatureId() { return natureId; }
	public void setNatureId(int natureId) { this.natureId = natureId; }
	public String getNatureName() { return natureName; }
	public void setNatureName(String natureName) { this.natureName = natureName; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getCarNumber() { return carNumber; }
	public void setCarNumber(String carNumber) { this.carNumber = carNumber; }
	public String getGateway() { return gateway; }
	public void setGateway(String gateway) { this.gateway = gateway; }
	public String getIpCode() { return ipCode; }
	public void setIpCode(String ipCode) { this.ipCode = ipCode; }
}
