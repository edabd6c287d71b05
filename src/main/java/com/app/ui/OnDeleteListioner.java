package com.app.ui;

/**
 * 删除按钮接口
 * 
 *
 */
public interface OnDeleteListioner {

	/**
	 * 删除按钮点击事件
	 * @param position
	 */
	public void onDelete(int position);
	/**
	 * 判断是否可以删除
	 * @param position
	 * @return
	 */
	public boolean isCandelete(int position);
	
	public void onBack();
	
}
