/*
 * Holds one notice with its title, content, time, type, url and info. typeId and typeName are set
 * separately and nothing here keeps them consistent; typeName has a setter but no getter, so it
 * can be filled but not read back through this class.
 */
package com.dalreria.park.model;

/** 消息通知 */
public class Notice {
	private int id;
	private String title;
	private String content;
	private String time;
	private int typeId;
	private String typeName;
	private String url;
	private String info;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public int getTypeId() { return typeId; }
	public void setTypeId(int typeId) { this.typeId = typeId; }
	public void setTypeName(String typeName) { this.typeName = typeName; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getInfo() { return info; }
	public void setInfo(String info) { this.info = info; }
}
