/*
 * Read-only record of a member: identity and contact details, usable balance, sex and enable
 * codes, creation time and remarks. It is Serializable, so a whole Member can be put in an Intent
 * or Bundle. ClientData.member holds the member chosen in the garage screen.
 */
package cn.jalvidex.merchant.bean;

import java.io.Serializable;

public class Member implements Serializable {
	private int mid;
	private String name;
	private String mobilePhone;
	private int sex;
	private double usableBalance;
	private String account;
	private String nick;
	private String idcard;
	private String birthday;
	private int enable;
	private String createTime;
	private String remark;

	public int getMid() {
		return mid;
	}

	public String getName() {
		return name;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public int getSex() {
		return sex;
	}

	public double getUsableBalance() {
		return usableBalance;
	}

	public String getAccount() {
		return account;
	}

	public String getNick() {
		return nick;
	}

	public String getIdcard() {
		return idcard;
	}

	public String getBirthday() {
		return birthday;
	}

	public int getEnable() {
		return enable;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getRemark() {
		return remark;
	}

}
