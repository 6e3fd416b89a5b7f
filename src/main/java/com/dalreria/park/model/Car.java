/*
 * Holds one of the user's cars: brand and model can only be set, while id, car number and
 * attachment path can also be read back.
 */
package com.dalreria.park.model;

/** 我的车辆 */
public class Car {
	private int id;
	private String brand;
	private String model;
	private String carNumber;
	private String attachmentPath;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public void setBrand(String brand) { this.brand = brand; }
	public void setModel(String model) { this.model = model; }
	public String getCarNumber() { return carNumber; }
	public void setCarNumber(String carNumber) { this.carNumber = carNumber; }
	public String getAttachmentPath() { return attachmentPath; }
	public void setAttachmentPath(String attachmentPath) { this.attachmentPath = attachmentPath; }
}
