package udk.android.util;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import udk.android.widget.Alerter;

/**
 * 안드로이드 Log 기능을 감싸는 로그 유틸리티
 * 
 *
 */
public class LogUtil {
	
	/**
	 * When false, the d methods and debug notices log nothing, while i and e always log.
	 */
	public static boolean DEBUG = false;
	
	public static String TAG = "YLOGEX";
	
	/**
	 * 현재 스레드 이름으로 로그 내용에 붙일 스레드 접근자를 생성함
	 * 
	 * @return
	 */
	private static String getThreadPrefix(){
		return Thread.currentThread().getName()+" : ";
	}
	
	/**
	 * d(ebug) 레벨 메시지 로그
	 * 
	 * @param msg
	 * @see Log
	 * @see Log#DEBUG
	 */
	public static void d(Object msg)
	{
		if(DEBUG){
			// A null message throws NullPointerException here, but only while DEBUG is true.
			Log.d(TAG,getThreadPrefix()+msg.toString());
		}
		
	}
	
	/**
	 * d(ebug) 레벨 메시지 로그
	 * 
	 * @param format
	 * @param args
	 */
	public static void d(String format,Object... args)
	{
		// The string is formatted even when DEBUG is false, so the cost is paid before the check.
		d(String.format(format,args));
	}
	
	/**
	 * 오브젝트 배열을 한 줄씩 찍음
	 * 
	 * @param arrays
	 */
	public static void d(Object[] arrays)
	{
		for(Object obj:arrays){
			d(obj);
		}
	}
	
	/**
	 * 스택 트레이스와 함께 메시지 조회. 
	 * 
	 * 스택 트레이스를 얻기 위해서는 Exception을 생성해야 함으로, 빈번한 호출은 성능에 부정적일 수 있음. 따라서 디버깅 용도로만 사용
	 * 
	 * @param message
	 */
	public static void debugWithTrace(Object message){
		if(DEBUG)
		{
			StringWriter writer = new StringWriter();
			Exception e = new Exception();
			e.printStackTrace(new PrintWriter(writer));
			String traceLog = writer.toString();
			// After the exception class name is removed and the text trimmed, the first line is
			// this method's own frame; cutting at the first newline drops it, so the caller's
			// frame comes first.
			traceLog = traceLog.replace("java.lang.Exception","").trim();
			int lFIndex = traceLog.indexOf("\n");
			traceLog = traceLog.substring(lFIndex);
			
			d(message+"\n"+traceLog);
		}
	}
	
	/**
	 * ERROR 레벨 로그
	 * 
	 * @param msg
	 * @param t
	 */
	public static void e(Object msg, Throwable t)
	{
		Log.e(TAG, getThreadPrefix()+(msg==null?"":msg.toString()), t);
		
	}
	
	/**
	 * ERROR 레벨 로그
	 * 
	 * @param t
	 */
	public static void e(Throwable t)
	{
		// getMessage may be null; e(Object, Throwable) then logs an empty message.
		e(t.getMessage(), t);
		
	}
	
	/**
	 * 스택 트레이스 문자열을 얻음. 
	 * 
	 * 스택 트레이스를 얻기 위해서는 Exception을 생성해야 함으로, 빈번한 호출은 성능에 부정적일 수 있음. 따라서 디버깅 용도로만 사용
	 * 
	 * @return
	 */
	public static String getStackTraceString(){
		StringWriter writer = new StringWriter();
		Exception e = new Exception();
		e.printStackTrace(new PrintWriter(writer));
		String traceLog = writer.toString();
		traceLog = traceLog.replace("java.lang.Exception","").trim();
		int lFIndex = traceLog.indexOf("\n");
		traceLog = traceLog.substring(lFIndex);
		
		return traceLog;
	 }
	
	/**
	 * INFO 레벨의 로그
	 * 
	 * @param msg
	 */
	public static void i(Object msg)
	{
		// Unlike e, a null message throws NullPointerException here.
		Log.i(TAG, getThreadPrefix()+msg.toString());
	}
	
	/**
	 * INFO 레벨의 로그
	 * 
	 * @param format
	 * @param args
	 */
	public static void i(String format,Object... args)
	{
		i(String.format(format,args));
	}
	
	/**
	 * 실행 중인 모든 스레드의 스택 트레이스를 보고서 형태의 문자열로 만듦
	 * 
	 */
	public static String reportAllRunningThreadStackTrace(){
		
		StringBuffer buffer = new StringBuffer();
		
		Map<Thread,StackTraceElement[]> map = ThreadUtil.getAllRunningThreadStackTrace();
		
		// The thread order in the report follows the map's iteration order.
		for(Thread thread:map.keySet()){
			buffer.append("\n## THREAD ["+thread.getName()+"] STACK TRACE\n\n");
			StackTraceElement[] elements = map.get(thread);
			
			if(AssignChecker.isAssigned(elements)){
				for(int i=0,iSize=elements.length; i<iSize; i++){
					buffer.append(elements[i].toString()+"\n");
				}
			}
		}
		
		return buffer.toString();
	}
	
	
	/**
	 * DEBUG 변수가 true 일 때만 단시간적인 Alerter 메시지를 보냄
	 * 
	 * @see Alerter#shortNotice(Context, CharSequence)
	 * 
	 * @param context
	 * @param message
	 */
	public static void shortDebugNotice(Context context, CharSequence message){
		if(DEBUG){
			Alerter.shortNotice(context, message);
		}
		
	}
	
	/**
	 * DEBUG 변수가 true 일 때만 단시간적인 Alerter 메시지를 보냄
	 * 
	 * @see Alerter#shortNotice(Context, CharSequence)
	 * 
	 * @param context
	 * @param format String.format 메서드 파라미터 변환 방식
	 * @param args
	 */
	public static void shortDebugNotice(Context context, String format, Object... args){
		shortDebugNotice(context, String.format(format, args));
	}
}
