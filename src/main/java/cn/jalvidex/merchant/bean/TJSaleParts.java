/*
 * Serializable row of parts-sales statistics: a date key, a product name, and the count and money
 * totaled for that pair.
 */
package cn.jalvidex.merchant.bean;

import java.io.Serializable;

public class TJSaleParts implements Serializable {
	private String dateIndex;
	private String pname;
	private int totalCount;
	private double totalMoney;

	public String getDateIndex() {
		return dateIndex;
	}

	public String getPname() {
		return pname;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public double getTotalMoney() {
		return totalMoney;
	}

}
