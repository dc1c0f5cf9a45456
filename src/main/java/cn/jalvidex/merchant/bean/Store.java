/*
 * Read-only record of a store: its id, name, logo reference and city name. User carries one.
 */
package cn.jalvidex.merchant.bean;

public class Store {
	private int sid;
	private String name;
	private String logo;
	private String cityName;

	public int getSid() {
		return sid;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public String getCityName() {
		return cityName;
	}

}
