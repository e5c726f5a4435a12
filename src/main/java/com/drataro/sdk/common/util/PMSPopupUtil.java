package com.drataro.sdk.common.util;

import java.io.Serializable;

/**
 * 푸시 팝업(PMSPopup)에 앱이 등록하는 리스너들
 */
public class PMSPopupUtil {

	/**
	 * 팝업 하단 버튼을 눌렀을 때
	 */
	public interface btnEventListener extends Serializable {
		void onClick();
	}

	/**
	 * 리치 팝업 본문의 링크를 눌렀을 때 (PMSPopup.getWebLinkUrl 로 주소를 얻는다)
	 */
	public interface touchEventListener extends Serializable {
		/**
		 * Runs after the touched link is stored, so getWebLinkUrl already returns it.
		 */
		void onTouch();
	}
}
