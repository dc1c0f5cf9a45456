/*
 * Read-only record of one balance top-up for a mobile number: the amount recharged beside the
 * amount credited, any gift, and a remark. It is Serializable, so it can be passed between screens
 * whole.
 */
package cn.jalvidex.merchant.bean;

import java.io.Serializable;

public class RechargeRecord implements Serializable {
	private int rechargeId;
	private String mobile;
	private String createTime;
	private double rechargeValue;
	private double realValue;
	private String gift;
	private String remark;

	public int getRechargeId() {
		return rechargeId;
	}

	public String getMobile() {
		return mobile;
	}

	public String getCreateTime() {
		return createTime;
	}

	public double getRechargeValue() {
		return rechargeValue;
	}

	public double getRealValue() {
		return realValue;
	}

	public String getGift() {
		return gift;
	}

	public String getRemark() {
		return remark;
	}

}
