/*
 * Carries a call's argument, result, error and completion flag between threads.
 */
package udk.android.multiplay.alljoyn;

public class Returnable<P, R> {
	public P param;
	public Boolean done; 
	public R rtn;
	public Throwable error;
	
	public Returnable(){
		this.done = new Boolean(false);
	}
}
