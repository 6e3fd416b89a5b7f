/*
 * Gathers the parts of the _json request parameter; callers set only what a request needs, as
 * getLinks sets filterInfo and the update screens set user and data.
 */
package com.dalreria.park.model;

import java.util.List;

/** 请求参数 _json：Gson 按字段名 user、data、filterInfo、sortInfo、pageInfo 输出，空字段省略 */
public class MyJson {
	private User user;
	private List<?> data;
	private List<FilterInfo> filterInfo;
	private List<SortInfo> sortInfo;
	private PageInfo pageInfo;

	public void setUser(User user) { this.user = user; }
	public void setData(List<?> data) { this.data = data; }
	public void setFilterInfo(List<FilterInfo> filterInfo) { this.filterInfo = filterInfo; }
	public void setSortInfo(List<SortInfo> sortInfo) { this.sortInfo = sortInfo; }
	public void setPageInfo(PageInfo pageInfo) { this.pageInfo = pageInfo; }
}
