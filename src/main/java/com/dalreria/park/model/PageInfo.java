/*
 * Both values are Strings, so Gson sends row and size as JSON strings.
 */
package com.dalreria.park.model;

/** 分页：row 为起始行（从 1 起），size 为每页条数 */
public class PageInfo {
	private String row;
	private String size;

	public void setRow(String row) { this.row = row; }
	public void setSize(String size) { this.size = size; }
}
