/*
 * Holds the string fields bannerpic, UUID and addtime, each stored and returned unchanged by its
 * accessors, with no parsing or checks.
 */
package com.app.entity;

public class BannerEntity {
	public String bannerpic;
	public String UUID;
	public String addtime;
	public String getBannerpic() {
		return bannerpic;
	}
	public void setBannerpic(String bannerpic) {
		this.bannerpic = bannerpic;
	}
	public String getUUID() {
		return UUID;
	}
	public void setUUID(String uUID) {
		UUID = uUID;
	}
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	

}
