/*
 * Has only setters, so its values are read solely by Gson.
 */
package com.dalreria.park.model;

/** 排序：field 与 sort（ASC/DESC） */
public class SortInfo {
	private String field;
	private String sort;

	public void setField(String field) { this.field = field; }
	public void setSort(String sort) { this.sort = sort; }
}
