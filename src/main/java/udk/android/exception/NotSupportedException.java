package udk.android.exception;

/**
 * 지원하지 않는 기능 호출 시 발생한다.
 */
public class NotSupportedException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotSupportedException(String msg) {
		super(msg);
	}
}
