/*
 * Singleton holding the book currently selected and a first-page flag, shared between screens
 * through plain getters and setters.
 */
package com.garvirio.crema.lunar.manager.book;

import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.UserInfo;

import java.util.ArrayList;

public class CremaBookManager
{

	private static CremaBookManager _instance = null;

	DBHelper _dbHelper = null;
	ArrayList<UserInfo> _userInfos = null;
	BookInfo _selectedBook = null;

	/**
	 * Starts false on each new instance and changes only through setInitFirstPage.
	 */
	boolean isInitFirstPage = false;
	
	public static CremaBookManager getInstance()
	{
		if (_instance == null)
		{
			_instance = new CremaBookManager();
		}
		return _instance;
	}

	public void setDBHelper(DBHelper dbhelper)
	{
		_dbHelper = dbhelper;
	}

	public void setSelectedBook(BookInfo book)
	{
		_selectedBook = book;
	}

	public BookInfo getSelectedBook()
	{
		return _selectedBook;
	}

	public void setInitFirstPage(boolean isInit)
	{
		isInitFirstPage = isInit;
	}

	public boolean getInitFirstPage()
	{
		return isInitFirstPage;
	}
}
