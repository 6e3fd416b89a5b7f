/*
 * Holds process-wide session state in memory: the login flag, home parking status, latest order
 * id, booking time, car count, push channel, the logged-in user and a parking lot, each behind a
 * plain getter and setter with no checks. onCreate initialises the Baidu map SDK with the
 * application context so that map components can be used later. Nothing is persisted here, so
 * every value is back to its default when the process restarts.
 */
package com.dalreria.park.main;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.dalreria.park.model.ParkingLot;
import com.dalreria.park.model.User;

public class BaiduMapApplication extends Application {
	public static String verName;
	private boolean isLogin; //判断是否登录成功
	private int parkStatus;//主页停车状态
	private String spaceId; // 当前最新订单ID
	private String destineTime; // 预约时间
	private int carNum; // 车辆总数
	private String pushChannel;
	private User user;
	private ParkingLot parkingLot;

	@Override
	public void onCreate() {
		// 在使用 SDK 各组间之前初始化 context 信息
		super.onCreate();
		SDKInitializer.initialize(this);
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public int getParkStatus() {
		return parkStatus;
	}

	public void setParkStatus(int parkStatus) {
		this.parkStatus = parkStatus;
	}

	public String getPushChannel() {
		return pushChannel;
	}

	public void setPushChannel(String pushChannel) {
		this.pushChannel = pushChannel;
	}

	/**
	 * Returns null until setUser has been called with a user.
	 */
	public User getLoginUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public ParkingLot getParkingLot() {
		return parkingLot;
	}

	public void setParkingLot(ParkingLot parkingLot) {
		this.parkingLot = parkingLot;
	}

	public String getSpaceId() {
		return spaceId;
	}

	public void setSpaceId(String spaceId) {
		this.spaceId = spaceId;
	}

	public String getDestineTime() {
		return destineTime;
	}

	public void setDestineTime(String destineTime) {
		this.destineTime = destineTime;
	}

	public int getCarNum() {
		return carNum;
	}

	public void setCarNum(int carNum) {
		this.carNum = carNum;
	}
}
