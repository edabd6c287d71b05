/*
 * One category entry. JsonUtils can fill its public string fields by name.
 */
package com.app.entity;

/**
 * 类别列表的一项
 */
public class MainListItem {
	public String id;
	public String classtitle;
	public String address;

	public String getAddress() {
		return address;
	}
}
