/*
 * Holds one order: its status, user and order number, the parking lot and price, the booked time
 * range and duration, and the total, paid and coupon amounts. Every field has a plain getter and
 * setter and the class computes nothing, so any relation between the amounts or between the times
 * is whatever the caller supplies.
 */
package com.dalreria.park.model;

/** 订单 */
public class Orders {
	private int id;
	/**
	 * status and statusName are set independently; nothing here derives one from the other or
	 * checks that they agree.
	 */
	private int status;
	private String statusName;
	private String userName;
	private String orderTime;
	private String orderNumber;
	/**
	 * Amounts are float, so a value such as 0.1 is stored as the nearest binary fraction and needs
	 * rounding when shown.
	 */
	private float totalSum;
	private float paySum;
	private String payAccount;
	private String codeText;
	private int lotId;
	private String lotName;
	private float price;
	/**
	 * timeFrom, timeTo and duration are separate Strings; duration is never computed from the
	 * other two here.
	 */
	private String timeFrom;
	private String timeTo;
	private String duration;
	/**
	 * couponsName and couponsSum are set on their own and are not subtracted from totalSum or
	 * paySum by this class.
	 */
	private String couponsName;
	private float couponsSum;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public String getStatusName() { return statusName; }
	public void setStatusName(String statusName) { this.statusName = statusName; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getOrderTime() { return orderTime; }
	public void setOrderTime(String orderTime) { this.orderTime = orderTime; }
	public String getOrderNumber() { return orderNumber; }
	public void setOrderNumber(String orderNumber) { this.orderNumber = orderNumber; }
	public float getTotalSum() { return totalSum; }
	public void setTotalSum(float totalSum) { this.totalSum = totalSum; }
	public float getPaySum() { return paySum; }
	public void setPaySum(float paySum) { this.paySum = paySum; }
	public String getPayAccount() { return payAccount; }
	public void setPayAccount(String payAccount) { this.payAccount = payAccount; }
	public String getCodeText() { return codeText; }
	public void setCodeText(String codeText) { this.codeText = codeText; }
	public int getLotId() { return lotId; }
	public void setLotId(int lotId) { this.lotId = lotId; }
	public String getLotName() { return lotName; }
	public void setLotName(String lotName) { this.lotName = lotName; }
	public float getPrice() { return price; }
	public void setPrice(float price) { this.price = price; }
	public String getTimeFrom() { return timeFrom; }
	public void setTimeFrom(String timeFrom) { this.timeFrom = timeFrom; }
	public String getTimeTo() { return timeTo; }
	public void setTimeTo(String timeTo) { this.timeTo = timeTo; }
	public String getDuration() { return duration; }
	public void setDuration(String duration) { this.duration = duration; }
	public String getCouponsName() { return couponsName; }
	public void setCouponsName(String couponsName) { this.couponsName = couponsName; }
	public float getCouponsSum() { return couponsSum; }
	public void setCouponsSum(float couponsSum) { this.couponsSum = couponsSum; }
}
