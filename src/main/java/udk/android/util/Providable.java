package udk.android.util;

/**
 * 
 * 객체를 제공할 수 있는 대상을 가리키는 인터페이스
 * 
 */
public interface Providable<E> {

	
	/**
	 * 제공할 객체 반환
	 */
	public E provide();

}
