/*
 * Read-only holder for a car's plate string and its type text.
 */
package cn.jalvidex.merchant.bean;

public class Car {
	private String carCard;
	private String type;

	public String getCarCard() {
		return carCard;
	}

	public String getType() {
		return type;
	}

}
