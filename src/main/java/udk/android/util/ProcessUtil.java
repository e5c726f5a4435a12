package udk.android.util;

/**
 * 
 * 자바 언어로 제공되는 기능만으로는 제어하기 어려운 프로세스 제어 자바 메소드를 모음 
 * 
 *
 */
public class ProcessUtil {

	/**
	 * 현재 프로세스를 종료한다.(대상 : 안드로이드 OS)
	 * 
	 * 여기서 현재 프로세스란, 현재 애플리케이션이 돌고 있는 프로세스를 뜻한다.
	 * 
	 * @see android.os.Process#killProcess(int)
	 * @see android.os.Process#myPid()
	 * 
	 */
	public static void killCurrentProcess(){
		
		// The process ends at once, so later code, finally blocks and lifecycle callbacks of this
		// app may not run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
