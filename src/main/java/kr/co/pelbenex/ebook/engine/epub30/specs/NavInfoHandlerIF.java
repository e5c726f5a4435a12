package kr.co.pelbenex.ebook.engine.epub30.specs;

/**
 * This interface, which is derived from {@link XPPHandlerIF}, is for
 * {@link NcxHandler} and {@link NavHandler}.
 * 
 * 
 */
public interface NavInfoHandlerIF extends XPPHandlerIF {

	/**
	 * Get NavInfo object
	 * 
	 * @return NavInfo object
	 */
	public NavInfo getNavInfo();
}
