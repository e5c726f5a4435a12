package udk.android.util;

/**
 * 
 * 성공 실패시 돌려받을 값이 없는 경우 사용하는 콜백 인터페이스 
 * 
 *
 */
public interface PlainProcessCallback {

	/**
	 * 성공시 실행되는 콜백 메서드
	 */
	public void onSuccess();
	
	
	/**
	 * 실패시 발생한 에러와 함께 실행되는 콜백 메서드
	 * 
	 * @param e
	 */
	public void onFailure(Throwable e);
}
