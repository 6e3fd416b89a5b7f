/*
 * Holds one settled income record: lot name, space code text, order number, settled amount, a time
 * text and a start and end time. id, orderNumber and timeTo have setters only; the other fields
 * can be read back, and settleSum stays a String.
 */
package com.dalreria.park.model;

/** 车位收益（已结算订单） */
public class ParkIncome {
	private int id;
	private String lotName;
	private String spacesCodeText;
	private String orderNumber;
	private String settleSum;
	private String timeText;
	private String timeFrom;
	private String timeTo;

	public void setId(int id) { this.id = id; }
	public String getLotName() { return lotName; }
	public void setLotName(String lotName) { this.lotName = lotName; }
	public String getSpacesCodeText() { return spacesCodeText; }
	public void setSpacesCodeText(String spacesCodeText) { this.spacesCodeText = spacesCodeText; }
	public void setOrderNumber(String orderNumber) { this.orderNumber = orderNumber; }
	public String getSettleSum() { return settleSum; }
	public void setSettleSum(String settleSum) { this.settleSum = settleSum; }
	public String getTimeText() { return timeText; }
	public void setTimeText(String timeText) { this.timeText = timeText; }
	public String getTimeFrom() { return timeFrom; }
	public void setTimeFrom(String timeFrom) { this.timeFrom = timeFrom; }
	public void setTimeTo(String timeTo) { this.timeTo = timeTo; }
}
