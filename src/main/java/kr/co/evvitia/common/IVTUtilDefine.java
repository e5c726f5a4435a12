package kr.co.evvitia.common;

/**
* @file	IVTUtilDefine.java
* @brief	VTUtil define
* @remarks	VTUtil define
*/
public interface IVTUtilDefine {

	/**
	 * Levels are matched by VTUtilLogger to Log.i, Log.w and Log.e; any other value prints
	 * nothing.
	 */
	public static final int VT_LOG_LEVEL_DEBUG		= 0x00;
	public static final int VT_LOG_LEVEL_WARNING	= 0x01;
	public static final int VT_LOG_LEVEL_ERROR		= 0x02;
	
	/** Logging ON */
	public static final boolean VT_LOG_ENABLER		= true;
}
