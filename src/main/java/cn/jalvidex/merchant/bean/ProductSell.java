/*
 * Serializable record of one product's sales counts and amounts for a date string, with only
 * getters and setters and no checks between them.
 */
package cn.jalvidex.merchant.bean;

import java.io.Serializable;

public class ProductSell implements Serializable {
	/**
	 * Kept as a String; no date parsing or format check happens here.
	 */
	private String dateIndex;
	/**
	 * Integer fields stay null until set, so unboxing an unset getter result into an int throws
	 * NullPointerException, while the double fields default to 0.0.
	 */
	private Integer productType;
	private String productName;
	private Integer dinnerTimes;
	private Integer serviceTimes;
	private double serviceMoney;
	private Integer tempTimes;
	private double tempMoney;

	/**
	 * Set independently; the class never adds the dinner, service and temp counts into it, so
	 * keeping them consistent rests with whoever fills the bean.
	 */
	private Integer totalTimes;

	public String getDateIndex() {
		return dateIndex;
	}

	public void setDateIndex(String dateIndex) {
		this.dateIndex = dateIndex;
	}

	public Integer getProductType() {
		return productType;
	}

	public void setProductType(Integer productType) {
		this.productType = productType;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public Integer getDinnerTimes() {
		return dinnerTimes;
	}

	public void setDinnerTimes(Integer dinnerTimes) {
		this.dinnerTimes = dinnerTimes;
	}

	public Integer getServiceTimes() {
		return serviceTimes;
	}

	public void setServiceTimes(Integer serviceTimes) {
		this.serviceTimes = serviceTimes;
	}

	public double getServiceMoney() {
		return serviceMoney;
	}

	public void setServiceMoney(double serviceMoney) {
		this.serviceMoney = serviceMoney;
	}

	public Integer getTempTimes() {
		return tempTimes;
	}

	public void setTempTimes(Integer tempTimes) {
		this.tempTimes = tempTimes;
	}

	public double getTempMoney() {
		return tempMoney;
	}

	public void setTempMoney(double tempMoney) {
		this.tempMoney = tempMoney;
	}

	public Integer getTotalTimes() {
		return totalTimes;
	}

	public void setTotalTimes(Integer totalTimes) {
		this.totalTimes = totalTimes;
	}

}
