/*
 * Read-only record of an account: its id, username, mobile number and the Store it is linked to.
 */
package cn.jalvidex.merchant.bean;

public class User {
	private String id;
	private String username;
	private String mobile;
	private Store store;

	public String getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getMobile() {
		return mobile;
	}

	public Store getStore() {
		return store;
	}

}
