/*
 * Singleton that reconciles locally saved books with stored purchase records and holds book lists
 * passed between screens. setDBHelper must supply the helper and context before syncPurchase or
 * getLocalBookListAll is called.
 */
package com.garvirio.crema.lunar.manager.book;

import android.content.Context;

import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.util.cremaUtils;

import java.util.ArrayList;

public class CremaBookListManager
{
	private static CremaBookListManager _instance = null;

	DBHelper _dbHelper = null;
	ArrayList<UserInfo> _userInfos = null;
	ArrayList<BookInfo> _moveBooks = null;
	BookInfo _bookInfoBook; //이달의 책 도서 
	private Context mContext;
	public ArrayList<BookInfo> _books;

	public static CremaBookListManager getInstance()
	{
		if (_instance == null)
		{
			_instance = new CremaBookListManager();
		}
		return _instance;
	}
	
	public void setDBHelper(DBHelper dbhelper,Context context)
	{
		_dbHelper = dbhelper;

		mContext = context;
	}

	/**
	 * Walks the user's books from the last one. A book with no purchase record is deleted unless
	 * its saleType is "3"; a book with a record is updated from it. Returns true if any book was
	 * deleted. For example, a book with saleType "1" and no record is deleted, and the method
	 * returns true.
	 */
	public boolean syncPurchase(String storeId, String userNo)
	{
		boolean hasDelete = false;
		ArrayList<BookInfo> bookInfos = _dbHelper.selectBookInfoByUserNo(storeId, userNo);
		
		for (int i=bookInfos.size()-1; i>=0; i--)
		{
			BookInfo book = bookInfos.get(i);

			PurchaseInfo purchase = _dbHelper.selectPurchaseInfo(book);

			if (purchase == null) // delete local book
			{
				if (!book.saleType.equals("3"))
				{
					hasDelete = true;
					cremaUtils.onDelete(book, _dbHelper, mContext);
				}
			}
			else // update local book
			{
				book.updateChangeDataFromPurchaseInfo(purchase);
				_dbHelper.updateBookInfo(book);
			}
		}

		return hasDelete;
	}

	ArrayList<BookInfo> getLocalBookListAll()
	{
		// Books are gathered for every user the account manager lists, which is currently at most
		// one.
		ArrayList<UserInfo> userInfos = CremaAccountManager.getInstance().getUserInfoList();
		ArrayList<BookInfo> bookInfos = null;

		bookInfos = _dbHelper.selectBookInfoAll(userInfos);
		
		return bookInfos;
	}

	public void setMoveBookList(ArrayList<BookInfo> books){
		// Stores the caller's list itself, not a copy.
		_moveBooks  = books;
	}
	
	public ArrayList<BookInfo> getMoveBookList(){
		return _moveBooks;
	}
	
	public void setBookInfoBook(BookInfo bookInfobook){ //이달의 책 setter
		_bookInfoBook = bookInfobook;
	}
	
	public BookInfo getBookInfoBook(){ //이달의 책 getter
		return _bookInfoBook;
	}
	
	
	public void MoveBooksClean(){
		// Clears that same list in place, so the caller that passed it in sees it emptied as well.
		if(_moveBooks != null )
			_moveBooks.clear();
	}
}
