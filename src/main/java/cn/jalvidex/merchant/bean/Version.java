/*
 * Update information: a version number, an update type code and the URL from which to download the
 * package.
 */
package cn.jalvidex.merchant.bean;

public class Version {
	private int version;
	private int updateType;
	private String downloadUrl;

	public int getVersion() {
		return version;
	}

	public int getUpdateType() {
		return updateType;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

}
