/*
 * Holds one coupon with its status, code, price, remark and valid time range, plus the lot it
 * applies to. address, lng, remark and timeFrom have setters only, so lat can be read back but lng
 * cannot, and timeTo can be read but timeFrom cannot.
 */
package com.dalreria.park.model;

/** 优惠券；lotId、name、address、lng、lat 为适用停车场 */
public class Ticket {
	private int id;
	private int lotId;
	private String name;
	private String address;
	private double lng;
	private double lat;
	/**
	 * status and statusName are set separately; nothing here keeps them consistent.
	 */
	private int status;
	private String statusName;
	private String code;
	/**
	 * price is a float, unlike the String price in Spaces.
	 */
	private float price;
	private String remark;
	private String timeFrom;
	private String timeTo;
	private String couponName;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getLotId() { return lotId; }
	public void setLotId(int lotId) { this.lotId = lotId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public void setAddress(String address) { this.address = address; }
	public void setLng(double lng) { this.lng = lng; }
	public double getLat() { return lat; }
	public void setLat(double lat) { this.lat = lat; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public String getStatusName() { return statusName; }
	public void setStatusName(String statusName) { this.statusName = statusName; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public float getPrice() { return price; }
	public void setPrice(float price) { this.price = price; }
	public void setRemark(String remark) { this.remark = remark; }
	public void setTimeFrom(String timeFrom) { this.timeFrom = timeFrom; }
	public String getTimeTo() { return timeTo; }
	public void setTimeTo(String timeTo) { this.timeTo = timeTo; }
	public String getCouponName() { return couponName; }
	public void setCouponName(String couponName) { this.couponName = couponName; }
}
