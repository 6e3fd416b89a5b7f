/*
 * Holds one filter condition; having only setters, its values are read solely by Gson when MyJson
 * is serialized.
 */
package com.dalreria.park.model;

/** 筛选条件：field logic value，如 status = 1 */
public class FilterInfo {
	private String field;
	private String logic;
	private String value;

	public void setField(String field) { this.field = field; }
	public void setLogic(String logic) { this.logic = logic; }
	public void setValue(String value) { this.value = value; }
}
