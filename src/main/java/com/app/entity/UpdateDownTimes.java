/*
 * Holds one string field, times, read and written unchanged through its accessors.
 */
package com.app.entity;

public class UpdateDownTimes {
	public String times;

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}
	
}
