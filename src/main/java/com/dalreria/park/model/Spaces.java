/*
 * Holds one parking space record with its name, code and code text, address, identity number and
 * images, park status, price, gateway, type, owner id and the ipscode and iplcode values. Every
 * field except parkStatus can be read back; parkStatus has only a setter, so callers can read
 * parkStatusName but not the numeric value.
 */
package com.dalreria.park.model;

/** 我的车位：status 0 为已审核车位，其余为车位申请（MySpaces） */
public class Spaces {
	private int id;
	/**
	 * status is a plain int that nothing here validates; any value other than 0 is left for
	 * callers to interpret.
	 */
	private int status;
	private String name;
	private String code;
	private String codeText;
	private String address;
	private String idNum;
	private String idImg;
	private String proveImg;
	private int parkStatus;
	private String parkStatusName;
	/**
	 * price is a String here, while ParkingLot and Orders hold price as float, so moving a value
	 * between them needs an explicit parse or format.
	 */
	private String price;
	private String gateway;
	private int type;
	/**
	 * userId links the space to its owner by id only; no User object is held.
	 */
	private int userId;
	private String ipscode;
	private String iplcode;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getCodeText() { return codeText; }
	public void setCodeText(String codeText) { this.codeText = codeText; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getIdNum() { return idNum; }
	public void setIdNum(String idNum) { this.idNum = idNum; }
	public String getIdImg() { return idImg; }
	public void setIdImg(String idImg) { this.idImg = idImg; }
	public String getProveImg() { return proveImg; }
	public void setProveImg(String proveImg) { this.proveImg = proveImg; }
	public void setParkStatus(int parkStatus) { this.parkStatus = parkStatus; }
	public String getParkStatusName() { return parkStatusName; }
	public void setParkStatusName(String parkStatusName) { this.parkStatusName = parkStatusName; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public String getGateway() { return gateway; }
	public void setGateway(String gateway) { this.gateway = gateway; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public int getUserId() { return userId; }
	public void setUserId(int userId) { this.userId = userId; }
	public String getIpscode() { return ipscode; }
	public void setIpscode(String ipscode) { this.ipscode = ipscode; }
	public String getIplcode() { return iplcode; }
	public void setIplcode(String iplcode) { this.iplcode = iplcode; }
}
