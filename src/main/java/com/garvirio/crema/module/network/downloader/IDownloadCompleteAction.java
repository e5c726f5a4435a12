/*
 * Callback taking a source URL and the file path tied to it.
 */
package com.garvirio.crema.module.network.downloader;

public interface IDownloadCompleteAction
{
	public void onComplete( String sourceURL, String filePath );
}
