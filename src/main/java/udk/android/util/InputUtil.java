package udk.android.util;

import android.content.Context;
import android.os.ResultReceiver;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 
 * 화면 입력과 관련된 공통 메서드를 모아놓은 클래스
 * 
 */
public class InputUtil {
	
	
	
	/**
	 * 화면 키보드를 닫음
	 * 
	 * @param view
	 * @param callback
	 */
	public static void hideSoftInput(View view, ResultReceiver callback){
		((InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
			.hideSoftInputFromWindow(view.getWindowToken(), 0, callback);
	}
	
	/**
	 * 화면 키보드를 보임
	 * 
	 * @param context
	 */
	public static void showSoftInput(Context context){
		((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE))
		.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_FORCED);
	}
	
	
	/**
	 * 화면 키보드를 보임
	 * 
	 * @param view
	 * @param callback
	 */
	public static void showSoftInput(View view, ResultReceiver callback){
		
		((InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
			.showSoftInput(view, InputMethodManager.SHOW_FORCED, callback);
	}
	

}
