package com.soltetor.viewer.view;

import android.widget.ImageView;

import com.soltetor.viewer.listener.HeaderEventListener;

/**
 * 
 * <pre>
 * 해더 레이아웃 클래스.
 * </pre>
 * 
 */
public interface IHeader {

	/**
	 * 네비게이션의 제목 설정
	 * @param title 제목
	 */
	public  void setTitle(CharSequence title);

	/**
	 * 네비게이션의 제목 설정
	 * @param title_iconid 타이틀 이미지 아이디
	 */
	public  void setTitle(int title_iconid);

	/**
	 * Sets the option icon by resource id; 0 or less hides it in HeaderLayout.
	 */
	public void setOption(int resid);

	/**
	 * 네비게이션 이벤트 리스너 등록
	 * @param listener  네비게이션 이벤트 리스너
	 */
	public abstract  void setHeaderEventListener(HeaderEventListener listener);

	public abstract ImageView getHomeView();

	public abstract ImageView getOptionView();

}
