/*
 * Read-only record of a sellable product: its id, name, current price beside its normal price, and
 * a type text.
 */
package cn.jalvidex.merchant.bean;

public class Service {
	private int productId;
	private String name;
	private double price;
	private double normalPrice;
	private String type;

	public int getProductId() {
		return productId;
	}

	public String getName() {
		return name;
	}

	public double getPrice() {
		return price;
	}

	public double getNormalPrice() {
		return normalPrice;
	}

	public String getType() {
		return type;
	}

}
