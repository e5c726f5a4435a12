package com.soltetor.viewer.activity;

/**
 * Loading-overlay contract shared by the base activities; showLoading does nothing when the
 * overlay is already up.
 */
public interface BaseActivityInterface {
	/**
	 * progress loading을 보여준다.
	 */
	public void showLoading();
	
	/**
	 * progress loading이 보여져있는 상태인가?
	 */
	public boolean isShowLoading();
	
	/**
	 * 보여져있는 progress loading을 dismiss시킨다.
	 */
	public void dismissLoading();
}
