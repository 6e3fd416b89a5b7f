/*
 * Holds one shared time slot with its id, start and end as Strings and the spacesUserId it belongs
 * to; nothing checks that timeFrom precedes timeTo.
 */
package com.dalreria.park.model;

/** 车位共享时段 */
public class ShareTime {
	private int id;
	private String timeFrom;
	private String timeTo;
	private int spacesUserId;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getTimeFrom() { return timeFrom; }
	public void setTimeFrom(String timeFrom) { this.timeFrom = timeFrom; }
	public String getTimeTo() { return timeTo; }
	public void setTimeTo(String timeTo) { this.timeTo = timeTo; }
	public int getSpacesUserId() { return spacesUserId; }
	public void setSpacesUserId(int spacesUserId) { this.spacesUserId = spacesUserId; }
}
