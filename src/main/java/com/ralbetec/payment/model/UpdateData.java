/*
 * A plain bean for the release details: version, changelog, update type, install URL and expiry
 * time, all strings. Unlike the payment results it does not implement Serializable, so it cannot
 * be put into a Bundle or Intent as a Serializable extra.
 */
package com.ralbetec.payment.model;

/**
 * The release that the version check names.
 */
public class UpdateData {
	private String version;
	private String changelog;
	private String updateType;
	private String installUrl;
	private String expireTime;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getChangelog() {
		return changelog;
	}

	public void setChangelog(String changelog) {
		this.changelog = changelog;
	}

	public String getUpdateType() {
		return updateType;
	}

	public void setUpdateType(String updateType) {
		this.updateType = updateType;
	}

	public String getInstallUrl() {
		return installUrl;
	}

	public void setInstallUrl(String installUrl) {
		this.installUrl = installUrl;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}
}
