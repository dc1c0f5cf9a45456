/*
 * Read-only record of one service order: the product, the plate it is for, when it was ordered and
 * booked, where, how much was paid and with which type codes, its status code, and the member's
 * name and mobile. It is Serializable, so a whole Order can be handed to another screen inside an
 * Intent or Bundle. Values can only be read through the getters.
 */
package cn.jalvidex.merchant.bean;

import java.io.Serializable;

public class Order implements Serializable {
	private String orderId;
	private String productName;
	private String carCard;
	private String orderTime;
	private int productChargerType;
	private double payMoney;
	private int productType;
	private String appointmentTime1;
	private String useCarTime;
	private String address;
	private int status;
	private String memberName;
	private String memberMobile;

	public String getOrderId() {
		return orderId;
	}

	public String getProductName() {
		return productName;
	}

	public String getCarCard() {
		return carCard;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public int getProductChargerType() {
		return productChargerType;
	}

	public double getPayMoney() {
		return payMoney;
	}

	public int getProductType() {
		return productType;
	}

	public String getAppointmentTime1() {
		return appointmentTime1;
	}

	public String getUseCarTime() {
		return useCarTime;
	}

	public String getAddress() {
		return address;
	}

	public int getStatus() {
		return status;
	}

	public String getMemberName() {
		return memberName;
	}

	public String getMemberMobile() {
		return memberMobile;
	}

}
