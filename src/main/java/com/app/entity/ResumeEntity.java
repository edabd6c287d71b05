/*
 * Holds one remark record as four strings, remark, remark_time, nickname and remartstar, each
 * stored and returned unchanged by its getter and setter, so none of them is parsed here.
 */
package com.app.entity;

public class ResumeEntity {
	
	public String remark;
	public String remark_time;
	public String nickname;
	public String remartstar;
	
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getRemark_time() {
		return remark_time;
	}
	public void setRemark_time(String remark_time) {
		this.remark_time = remark_time;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getRemartstar() {
		return remartstar;
	}
	public void setRemartstar(String remartstar) {
		this.remartstar = remartstar;
	}
	
	

}
