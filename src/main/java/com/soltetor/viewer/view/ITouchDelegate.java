package com.soltetor.viewer.view;

import android.view.TouchDelegate;
import android.view.View;

/**
 * 
 * <pre>
 * 터치 영역 확장 인터페이스.
 * </pre>
 * 
 */
public interface ITouchDelegate {

	/**
	 * 확장된 영역을 세팅 한다.
	 * @param bigView
	 */
	public void setTouchDelegate(final View bigView);

	/**
	 * TouchDelegate를 구한다.
	 * @param smallView delegate될 대상 아이템
	 * @param width 확장할 픽셀
	 */
	public TouchDelegate getTouchDelegate(View smallView, int width);

}
