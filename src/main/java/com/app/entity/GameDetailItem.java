/*
 * Holds one app's detail record as public string fields, each with a getter and setter that store
 * and return the value unchanged. Values that read like numbers, such as star, down_count, price
 * and File_Size, stay strings, so any parsing is left to the caller. The app_title field is
 * reachable through two accessor pairs with different spellings.
 */
package com.app.entity;

public class GameDetailItem {
	public String id;
	public String UUID;
	public String iconfilename;
	public String appfilename;
	public String classtitle;
    public String app_title;
	public String detail;
	public String star;
	public String down_count;
	public String creator;
	public String File_Size;
	public String add_time;
	public String version;
	public String price;
	public String appClass;
	public String downloadSign;
	
	public String getPackagename() {
		return packagename;
	}
	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}
	/**
	 * Declared after its accessors, which Java allows; like every field here it starts as null.
	 */
	public String packagename;
	public String getDownloadSign() {
		return downloadSign;
	}
	public void setDownloadSign(String downloadSign) {
		this.downloadSign = downloadSign;
	}
	public String getDown_count() {
		return down_count;
	}
	public void setDown_count(String down_count) {
		this.down_count = down_count;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getAppClass() {
		return appClass;
	}
	public void setAppClass(String appClass) {
		this.appClass = appClass;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	/**
	 * getAppTitle and setAppTitle below read and write this same app_title field, so a value set
	 * through either pair is seen by both.
	 */
	public String getApp_title() {
		return app_title;
	}
	public void setApp_title(String app_title) {
		this.app_title = app_title;
	}
	public String getCreator() {
		return creator;
	}
	public void setCreator(String creator) {
		this.creator = creator;
	}
	public String getFile_Size() {
		return File_Size;
	}
	/**
	 * The parameter differs from the field only in case, so File_Size names the field without
	 * needing this.
	 */
	public void setFile_Size(String file_Size) {
		File_Size = file_Size;
	}
	public String getStar() {
		return star;
	}
	public void setStar(String star) {
		this.star = star;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUUID() {
		return UUID;
	}
	public void setUUID(String uUID) {
		UUID = uUID;
	}
	public String getIconfilename() {
		return iconfilename;
	}
	public void setIconfilename(String iconfilename) {
		this.iconfilename = iconfilename;
	}
	public String getAppfilename() {
		return appfilename;
	}
	public void setAppfilename(String appfilename) {
		this.appfilename = appfilename;
	}
	public String getClasstitle() {
		return classtitle;
	}
	public void setClasstitle(String classtitle) {
		this.classtitle = classtitle;
	}
	public String getAppTitle() {
		return app_title;
	}
	public void setAppTitle(String appTitle) {
		app_title = appTitle;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	/**
	 * Prints only nine fields, labeling app_title as appTitle and down_count as downCount;
	 * creator, File_Size, add_time, version, price, appClass, downloadSign and packagename are
	 * left out.
	 */
	@Override
	public String toString() {
		return "GameDetailItem [id=" + id + ", UUID=" + UUID + ", iconfilename=" + iconfilename + ", appfilename="
				+ appfilename + ", classtitle=" + classtitle + ", appTitle=" + app_title + ", detail=" + detail
				+ ", downCount=" + down_count + ", star=" + star + "]";
	}
	
	
	
	

}
