package udk.android.util;

/**
 * 
 * 특정 단계의 프로세스 완료시 호출하기 위한 콜백 인터페이스. 
 * 
 * 
 * @param <E1> onSuccess() 메소드의 인자값 타입
 * @param <E2> onFailure() 메소드의 인자값 타입
 */
public interface ProcessCallback<E1,E2> {

	/**
	 * 성공시 처리
	 * 
	 * @param param
	 */
	void onSuccess(E1 param);
	
	/**
	 * 실패시 처리
	 * 
	 * @param error
	 */
	void onFailure(E2 error);
	
}
