package com.lanbevia.runaengine.epubviewer;

/**
 * DRM Helper operation class for ePub3 contents with DRM
 * 
 *
 */
public abstract class IBDBePubDrmHelper {
	/**
	 * External inheritance class should provide this method, who has an ePub3 contents with DRM
	 * 
	 * @param filePath
	 * @return
	 */
	public abstract String getFileContent(String filePath);

	/**
	 * External inheritance class should provide this method, who has an ePub3 contents with DRM
	 * 
	 * @return
	 */
	public abstract boolean isDrm();

	/**
	 * External inheritance class should provide this method, who has an ePub3 contents with DRM
	 * 
	 * @return
	 */
	public abstract String getRootContentPath();
}
