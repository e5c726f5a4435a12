/*
 * Checked exception carrying an integer error code. Only the int constructor sets the code, so the
 * other two leave getCode at 0. With -1 the message reads "BFAHttpException ErrorCode[-1]".
 */
package kr.co.beltevan.android.lib.http;

public class BFAHttpException extends Exception {
	private static final long serialVersionUID = 1L;
	int errorCode = 0;
	
	public BFAHttpException(int errorCode) {
		super("BFAHttpException ErrorCode["+errorCode+"]");
		this.errorCode = errorCode;
	}
	
	public BFAHttpException(String message) {
		super(message);
	}
	
	public BFAHttpException(BFAHttpException e) {
		super(e);
	}
	
	public int getCode() {
		return errorCode;
	}
	
	@Override
	public String getMessage() {
		return super.getMessage();
	}
}
