/*
 * Holds the user fields sent in _json requests and the locally kept avatar path. Gson omits null
 * Strings but always writes the int id, so a User built with only id and pwd, as the update
 * screens do, serializes to just those two fields.
 */
package com.dalreria.park.model;

/** 用户；attachmentPath 为头像地址，只在本地用，不随 _json 发出 */
public class User {
	private int id;
	private String userName;
	/**
	 * pwd has a setter only, so the password leaves this object only through serialization.
	 */
	private String pwd;
	private String phone;
	private String signText;
	private String client;
	private String token;
	private String remark;
	private transient String attachmentPath;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public void setPwd(String pwd) { this.pwd = pwd; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public void setSignText(String signText) { this.signText = signText; }
	public void setClient(String client) { this.client = client; }
	public void setToken(String token) { this.token = token; }
	public void setRemark(String remark) { this.remark = remark; }
	public String getAttachmentPath() { return attachmentPath; }
	public void setAttachmentPath(String attachmentPath) { this.attachmentPath = attachmentPath; }
}
