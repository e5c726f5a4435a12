/*
 * Downloads one URL to a local file on a background thread and reports progress, success or
 * failure to registered listeners on the UI thread. execute takes the URL at index PARAM_URL and
 * the save path at PARAM_SAVEPATH. doInBackground copies the body in 8 KB chunks, throttles
 * progress through PublishTimeUtil, and returns the URL only when the copy ends without exception
 * or cancellation. onPostExecute turns that result into downloadSuccess or downloadFailed for each
 * listener and then clears the list, so listeners hear the outcome once.
 */
package com.garvirio.crema.module.network.downloader;

import android.os.AsyncTask;

import com.garvirio.crema.module.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class AsyncDownloader extends AsyncTask<String, Integer, String>
{
	public interface IDownloadListener
	{
		public void downloadProgress( String url, int downloadByte, int total );
		public void downloadSuccess( String url, String filename );
		public void downloadFailed( String url );
	}
	
	/**
	 * Read on the UI thread by onProgressUpdate and onPostExecute, and emptied after the final
	 * notification.
	 */
	ArrayList<IDownloadListener> 	_listeners = new ArrayList<IDownloadListener>();
	String 							_url;
	String 							_savePath;
	
	public static final int PARAM_URL 	 	 = 0;
	public static final int PARAM_SAVEPATH 	 = 1;
		
	boolean _useRange = true;
	
	public AsyncDownloader()
	{
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	public void addDownloadListener( IDownloadListener listener )
	{
		_listeners.add(listener);
	}
	
	/**
	 * Only a registered listener is removed; if that empties the list, the task is cancelled with
	 * interruption and the copy loop stops at its next chunk.
	 */
	public void removeListener( IDownloadListener listener )
	{
		if( _listeners.contains(listener) )
		{
			_listeners.remove(listener);
			if( _listeners.size() == 0 ) 
				this.cancel(true);
		}
	}
	
	public void setUseRange( boolean useRange )
	{
		_useRange = useRange;
	}
	
	public String getURL(){ return _url; }

	@Override 
	protected String doInBackground( String... arg0 ) 
	{
		_url 	 	 = arg0[PARAM_URL];
		_savePath 	 = new String(arg0[PARAM_SAVEPATH]);
		int count 	 = 0;
		
		// A null or blank URL returns null, which onPostExecute reports as downloadFailed.
		if( _url == null || _url.trim().length() == 0 ) {
			Log.i("parj", "_url = null");
			return null;
		}
		
		boolean fDone = false;
		
		InputStream input = null;
		OutputStream output = null;
		try {
			
			// Only spaces are percent-encoded; every other character is passed to URL unchanged.
			String encodedUrl = _url.replace(" ", "%20");
			Log.i("yes24", " = " + encodedUrl);
			
			URL url = new URL(encodedUrl);
			URLConnection conection = url.openConnection();
			conection.connect();
			// getting file length
			long lenghtOfFile = conection.getContentLength();
			
			// input stream to read file - with 8k buffer
			input = new BufferedInputStream(url.openStream(), 8192);
			
			// Output stream to write file
			output = new FileOutputStream(_savePath);
			
			byte data[] = new byte[8192];
			long total = 0;
			
			Log.i("yes24", "download start");

			PublishTimeUtil publishTimeUtil = new PublishTimeUtil();
			
			while ((count = input.read(data)) != -1)
			{
				// Checked after each read and before writing, so the chunk read when cancellation
				// is seen is not written.
				if( isCancelled() ) break;
				
				total += count;
				if( publishTimeUtil.isAvailablePublish(total, lenghtOfFile) )
				{
					// Listeners get bytes so far and the full length, e.g. 409600 of 1000000.
					publishProgress( (int) total, (int)lenghtOfFile );
				}
				output.write(data, 0, count);
			}
			
			fDone = !isCancelled();
		} catch( FileNotFoundException fe ) {
			fe.printStackTrace();
			File file = new File(_savePath);
			if( file.exists() ) file.delete();
		} catch( Exception e ) {
			Log.e("yes24", "async Downloader doInBackground error = " + e.toString());
			e.printStackTrace();
		} finally {
			// Runs on every path, so the file is flushed and both streams closed even after an
			// exception.
			try {
				if( output != null )
				{
					output.flush();
					output.close();
				}
				
				if( input != null )
					input.close();
			} catch( IOException e ) {
				e.printStackTrace();
			}
			
		}
		// A non-null result means success; null covers error, cancellation and empty URL alike.
		return fDone ? _url : null;
	}
	
	protected void onProgressUpdate( Integer... progress ) 
	{
		for( IDownloadListener listener : _listeners )
			listener.downloadProgress(_url, progress[0], progress[1]);
	}

	@Override 
	protected void onPostExecute(String file_url) 
	{
		if( file_url != null ) 
		{
			for( IDownloadListener listener : _listeners )
				listener.downloadSuccess(_url, _savePath);
		} else 
			for( IDownloadListener listener : _listeners )
				listener.downloadFailed(_url);
		
		// Clearing after notification makes later calls on these listeners impossible through this
		// task.
		if( null != _listeners )
			_listeners.clear();
	}
}
