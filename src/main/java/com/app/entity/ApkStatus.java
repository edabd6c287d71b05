/*
 * Plain record for one row of download status. All fields are public strings, with getters only
 * for type, design, status and version.
 */
package com.app.entity;

/**
 * apk_status表中的一行：App的下载状态
 */
public class ApkStatus {
	/**
	 * Because the fields are public, uuid, apkName and downloadId can still be read directly even
	 * though they have no getters.
	 */
	public String uuid;
	public String apkName;
	public String type;
	public String design;
	public String downloadId;
	public String status;
	public String version;

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public void setApkName(String apkName) {
		this.apkName = apkName;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDesign() {
		return design;
	}
	public void setDesign(String design) {
		this.design = design;
	}
	public void setDownloadId(String downloadId) {
		this.downloadId = downloadId;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
}
