/*
 * Process-wide queue that runs AsyncFileloader jobs one at a time, in the order added. add queues
 * a loader and calls run, which starts the head of the list only when no loader is current and
 * scrolling is off. complete, called when a loader finishes, drops it, clears the current slot and
 * starts the next. setIsScrolled(true) holds back new starts and setting it to false resumes them.
 */
package com.garvirio.crema.module.network.downloader;

import java.util.ArrayList;

public class AsyncFileLoaderManager {

	static AsyncFileLoaderManager _instance = null;
	ArrayList<AsyncFileloader> _fileLoaders = new ArrayList<AsyncFileloader>();
	AsyncFileloader _currentLoader = null;
	boolean _isScrolled = false;
	
	public static AsyncFileLoaderManager getInstance()
	{
		if( _instance == null ) 
			_instance = new AsyncFileLoaderManager();
		return _instance;
	}
	
	public void clearCanceled()
	{
		int size = _fileLoaders.size();
		// Walks backwards so removing an entry does not shift the ones still to visit.
		for( int i=size-1; i>-1; i-- )
		{
			AsyncFileloader fileLoader = _fileLoaders.get(i);
			if( fileLoader.isCanceled() )
				_fileLoaders.remove(fileLoader);
		}
	}
	
	public void add( AsyncFileloader fileLoader )
	{
		clearCanceled();
		_fileLoaders.add(fileLoader);
		run();
	}
	
	public void setIsScrolled( boolean isScrolled )
	{
		// Only a change to false calls run; a change to true just stores the flag, leaving a
		// running loader alone.
		if( _isScrolled != isScrolled )
		{
			if( !isScrolled )
			{
				_isScrolled = isScrolled;
				run();
			}
		}
		_isScrolled = isScrolled;
	}
	
	public void run()
	{
		if( !_isScrolled )
		{
			if( _currentLoader == null )
			{
				if( _fileLoaders.size() > 0 )
				{
					// The started loader stays in the list until complete or cancel removes it.
					_currentLoader = _fileLoaders.get(0);
					_currentLoader.start();
				}
			}
		}
	}
	
	public void complete( AsyncFileloader fileLoader )
	{
		clearCanceled();
		if( _fileLoaders.contains(fileLoader) )
			_fileLoaders.remove(fileLoader);
		
		if( _currentLoader == fileLoader )
			_currentLoader = null;
		
		run();
	}
	
	/**
	 * Clearing the current slot lets run start the next queued loader right away.
	 */
	public void cancel( AsyncFileloader target )
	{
		target.cancel();
		clearCanceled();
		_fileLoaders.remove(target);
		if( _currentLoader == target )
			_currentLoader = null;
		run();
	}
	
	/**
	 * Cancels and drops every queued loader without calling run, so nothing starts until the next
	 * add.
	 */
	public void cancel()
	{
		for( AsyncFileloader fileLoader : _fileLoaders )
			fileLoader.cancel();
		
		clearCanceled();
		_currentLoader = null;
		_fileLoaders.clear();
	}
}
