/*
 * Plain holder for one set of income totals keyed by a date string, filled through setters and
 * read through getters with no logic between them.
 */
package cn.jalvidex.merchant.bean;

public class Income {
	/**
	 * Kept as a String, so no date format is parsed or checked here.
	 */
	private String dateIndex;
	private double totalRecharge;
	private double totalDinnerIncome;
	private double totalMemberSaleparts;
	private double totalTempSaleparts;
	private double totalTempOrderIncome;
	/**
	 * Stored exactly as set; nothing here computes it from the other totals, and like them it
	 * reads 0.0 until a setter runs.
	 */
	private double totalIncome;

	public String getDateIndex() {
		return dateIndex;
	}

	public void setDateIndex(String dateIndex) {
		this.dateIndex = dateIndex;
	}

	public double getTotalRecharge() {
		return totalRecharge;
	}

	public void setTotalRecharge(double totalRecharge) {
		this.totalRecharge = totalRecharge;
	}

	public double getTotalDinnerIncome() {
		return totalDinnerIncome;
	}

	public void setTotalDinnerIncome(double totalDinnerIncome) {
		this.totalDinnerIncome = totalDinnerIncome;
	}

	public double getTotalMemberSaleparts() {
		return totalMemberSaleparts;
	}

	public void setTotalMemberSaleparts(double totalMemberSaleparts) {
		this.totalMemberSaleparts = totalMemberSaleparts;
	}

	public double getTotalTempSaleparts() {
		return totalTempSaleparts;
	}

	public void setTotalTempSaleparts(double totalTempSaleparts) {
		this.totalTempSaleparts = totalTempSaleparts;
	}

	public double getTotalTempOrderIncome() {
		return totalTempOrderIncome;
	}

	public void setTotalTempOrderIncome(double totalTempOrderIncome) {
		this.totalTempOrderIncome = totalTempOrderIncome;
	}

	public double getTotalIncome() {
		return totalIncome;
	}

	public void setTotalIncome(double totalIncome) {
		this.totalIncome = totalIncome;
	}

}
