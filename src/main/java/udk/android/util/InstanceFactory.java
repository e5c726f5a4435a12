package udk.android.util;

/**
 * 
 * 클래스 인스턴스를 생성해 제공하기 위한 범용 인터페이스
 * 
 */
public interface InstanceFactory<T> {

	/**
	 * 새 인스턴스를 제공
	 * @return
	 */
	public T newInstance();
}
