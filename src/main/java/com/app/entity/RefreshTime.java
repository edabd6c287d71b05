/*
 * Wraps a single string, times, behind a getter and setter with no conversion.
 */
package com.app.entity;

public class RefreshTime {
	public String times;

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}
	
}
