/*
 * Serializable data holder for a single temporary order, covering identifiers, product, customer,
 * car, timing, status and payment fields, each with a getter and setter and no validation or
 * derived values.
 */
package cn.jalvidex.merchant.bean;

import java.io.Serializable;

/**
 * Every field is a String, Integer or double, all of which are serializable, so Java serialization
 * of the whole object needs no extra handling.
 */
public class TempOrder implements Serializable {
	/**
	 * The order id is a String while the other ids here are Integer, so the two kinds of id are
	 * not interchangeable.
	 */
	private String tempOrderId;
	private Integer sid;
	private Integer productId;
	private String productName;
	private String carCard;
	/**
	 * Times are kept as raw strings; this class neither parses nor checks their format.
	 */
	private String orderTime;
	private String consumerName;
	private String mobile;
	private Integer productType;
	/**
	 * Integer flags and codes such as this one, status and enable have no allowed values defined
	 * here and are null until set.
	 */
	private Integer isGroupBuy;
	/**
	 * Independent of isGroupBuy; nothing ties a code to the flag being set.
	 */
	private String groupBuyCode;
	private String useCarTime;
	private Integer status;
	private String statusTime;
	private String remark;
	private Integer trackMen;
	private Integer enable;
	/**
	 * Defaults to 0.0 when never set, unlike the Integer fields, which default to null.
	 */
	private double payMoney;
	private String operator;

	public String getTempOrderId() {
		return tempOrderId;
	}

	public void setTempOrderId(String tempOrderId) {
		this.tempOrderId = tempOrderId;
	}

	public Integer getSid() {
		return sid;
	}

	public void setSid(Integer sid) {
		this.sid = sid;
	}

	public Integer getProductId() {
		return productId;
	}

	public void setProductId(Integer productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getCarCard() {
		return carCard;
	}

	public void setCarCard(String carCard) {
		this.carCard = carCard;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getConsumerName() {
		return consumerName;
	}

	public void setConsumerName(String consumerName) {
		this.consumerName = consumerName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public Integer getProductType() {
		return productType;
	}

	public void setProductType(Integer productType) {
		this.productType = productType;
	}

	public Integer getIsGroupBuy() {
		return isGroupBuy;
	}

	public void setIsGroupBuy(Integer isGroupBuy) {
		this.isGroupBuy = isGroupBuy;
	}

	public String getGroupBuyCode() {
		return groupBuyCode;
	}

	public void setGroupBuyCode(String groupBuyCode) {
		this.groupBuyCode = groupBuyCode;
	}

	public String getUseCarTime() {
		return useCarTime;
	}

	public void setUseCarTime(String useCarTime) {
		this.useCarTime = useCarTime;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getStatusTime() {
		return statusTime;
	}

	public void setStatusTime(String statusTime) {
		this.statusTime = statusTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Integer getTrackMen() {
		return trackMen;
	}

	public void setTrackMen(Integer trackMen) {
		this.trackMen = trackMen;
	}

	public Integer getEnable() {
		return enable;
	}

	public void setEnable(Integer enable) {
		this.enable = enable;
	}

	public double getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(double payMoney) {
		this.payMoney = payMoney;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

}
