/*
 * Decodes and scales an image file on its own worker thread and hands the Bitmap to a listener on
 * the thread that created the loader. Set the listener and path before start; the worker calls
 * BitmapUtil.resizeBitmap with the path and 300, then always posts a message from finally,
 * carrying null after an error or early cancel. cancel drops the listener and interrupts the
 * thread. A Thread starts only once, so each loader runs once.
 */
package com.garvirio.crema.module.network.downloader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.garvirio.crema.module.util.graphics.BitmapUtil;

public class AsyncFileloader {

	public interface AsyncFileLoaderListener {
		public void onLoadComplete( Bitmap bitmap );
	}
	
	class CompleteHandler extends Handler
	{
		public void handleMessage( Message msg )
		{
			_bitmap = (Bitmap) msg.obj;
			// The result is kept for getBitmap; the listener is called when the bitmap is null or
			// the thread is not interrupted.
			if( (_bitmap == null) || !isCanceled() )
			{
				if( _listener != null ) 
					_listener.onLoadComplete(_bitmap);
				super.handleMessage(msg);
			} 
		}
	}

	Thread _thread = new Thread( new Runnable()
	{
		@Override public void run() 
		{
			Bitmap bitmap = null;
			try 
			{
				// If cancel interrupted the thread before this check, decoding is skipped and null
				// is posted.
				if( !_thread.isInterrupted() )
					bitmap = BitmapUtil.resizeBitmap(_filePath, 300);
			} catch( Exception e ) {
				e.printStackTrace();
			} finally {
				Message msg = new Message();
				msg.what = COMPLETE_MESSAGE;
				msg.obj = bitmap;
				_handler.sendMessage(msg);
			}
		}
	} );

	private final int COMPLETE_MESSAGE = 0;
	public AsyncFileLoaderListener _listener = null;
	String _filePath = null;
	boolean _isCancel = false;
	/**
	 * A Handler built with no Looper binds to the creating thread's Looper, so a loader must be
	 * created on a Looper thread.
	 */
	CompleteHandler _handler = new CompleteHandler();
	Bitmap _bitmap = null;
	
	public void setAsyncFileLoaderListener( AsyncFileLoaderListener listener )
	{
		_listener = listener;
	}
	
	public void setFilePath( String filePath )
	{
		_filePath = filePath;
	}
	
	public void start()
	{
		_thread.start();
	}
	
	public void cancel()
	{
		_listener = null;
		_isCancel = true;
		_thread.interrupt();
	}
	
	/**
	 * Cancellation is judged by the thread's interrupt flag, not by _isCancel.
	 */
	public boolean isCanceled()
	{
		if( _thread == null ) 
			return true;
		return _thread.isInterrupted();
	}
	
	public Bitmap getBitmap(){ return _bitmap; }
}
