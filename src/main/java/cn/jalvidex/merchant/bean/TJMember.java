/*
 * Holds member-count and recharge-money figures as plain properties, with no checks and no derived
 * values.
 */
package cn.jalvidex.merchant.bean;

public class TJMember {
	/**
	 * The three Integer counts are null until set, so auto-unboxing them from a getter throws
	 * NullPointerException; the money fields start at 0.0 instead.
	 */
	private Integer totalMember;
	private Integer riseMember;
	private Integer oldMemberRecharge;
	private double riseMemberRechargeMoney;
	private double oldMemberRechargeMoney;
	/**
	 * Not derived from the rise and old amounts; whatever the setter receives is exactly what the
	 * getter returns.
	 */
	private double totalMemberRechargeMoney;

	public Integer getTotalMember() {
		return totalMember;
	}

	public void setTotalMember(Integer totalMember) {
		this.totalMember = totalMember;
	}

	public Integer getRiseMember() {
		return riseMember;
	}

	public void setRiseMember(Integer riseMember) {
		this.riseMember = riseMember;
	}

	public Integer getOldMemberRecharge() {
		return oldMemberRecharge;
	}

	public void setOldMemberRecharge(Integer oldMemberRecharge) {
		this.oldMemberRecharge = oldMemberRecharge;
	}

	public double getRiseMemberRechargeMoney() {
		return riseMemberRechargeMoney;
	}

	public void setRiseMemberRechargeMoney(double riseMemberRechargeMoney) {
		this.riseMemberRechargeMoney = riseMemberRechargeMoney;
	}

	public double getOldMemberRechargeMoney() {
		return oldMemberRechargeMoney;
	}

	public void setOldMemberRechargeMoney(double oldMemberRechargeMoney) {
		this.oldMemberRechargeMoney = oldMemberRechargeMoney;
	}

	public double getTotalMemberRechargeMoney() {
		return totalMemberRechargeMoney;
	}

	public void setTotalMemberRechargeMoney(double totalMemberRechargeMoney) {
		this.totalMemberRechargeMoney = totalMemberRechargeMoney;
	}

}
