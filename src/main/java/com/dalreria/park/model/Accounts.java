/*
 * Holds one account entry with an id, type name, amount of change and time; the amount and time
 * are Strings, and id can be set but has no getter.
 */
package com.dalreria.park.model;

/** 账户明细 */
public class Accounts {
	private int id;
	private String typeName;
	private String changeSum;
	private String time;

	public void setId(int id) { this.id = id; }
	public String getTypeName() { return typeName; }
	public void setTypeName(String typeName) { this.typeName = typeName; }
	public String getChangeSum() { return changeSum; }
	public void setChangeSum(String changeSum) { this.changeSum = changeSum; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
}
