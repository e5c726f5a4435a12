/*
 * Keeps the local record of a user's library books in step with the server. It loads and refreshes
 * the library catalogue XML, reconciles the book table with the loans and licenses the server
 * reports, and removes book rows together with their fonts, downloaded files, detail files and
 * cover thumbnails. requestLibrary prefers a versioned server catalogue over the copy in
 * app-private storage, rewrites that copy when the versions differ, and publishes the chosen
 * catalogue through Keph.sharedKeph(). The sync methods then read library URLs from the catalogue
 * cached by Keph. Book rows are looked up by library id, user id and an internal id of the form
 * library id, underscore, book id.
 */
package com.soltetor.viewer.service;

import android.content.Context;
import android.util.Log;

import com.soltetor.viewer.Keph;
import com.soltetor.viewer.KephLogon;
import com.soltetor.viewer.provider.KephDatabaseAdapter;
import com.soltetor.viewer.provider.item.BookItem;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.beltevan.android.BFADevice;
import kr.co.pelbenex.ebook.drm.IDSClientApiImpl;
import kr.co.pelbenex.ebook.drm.IDSClientHandler;
import kr.co.pelbenex.ebook.drm.LicenseItem;
import kr.co.pelbenex.ebook.drm.file.FileManager;
import kr.co.pelbenex.ebook.drm.net.SocketResultSet;
import kr.co.pelbenex.ebook.service.book.IN3Book;
import kr.co.pelbenex.ebook.service.book.IN3BookService;
import kr.co.pelbenex.ebook.service.library.IN3Library;
import kr.co.pelbenex.ebook.service.library.IN3LibraryService;
import kr.co.pelbenex.ebook.service.library.IN3LibraryServiceImpl;
import kr.co.pelbenex.utils.FileUtils;

public class KephService
{
	/** debug logging tag(TAG) */
	private static final String TAG = KephService.class.getSimpleName();
	
	/**
	 * Name of the file in the app's private files directory that holds the last catalogue XML
	 * saved from the server; loadLocalLibrary reads it and requestLibrary writes it.
	 */
	private final String LOCAL_LIBRARY_XML = "LocalLibrary.xml";
	private Context ctx;
	
	public KephService(Context ctx)
	{
		this.ctx = ctx;
	}

	/**
	 * Parses the stored catalogue file. Any failure, including the file not existing yet because
	 * the server copy was never saved, is logged and returns null rather than throwing.
	 */
	public IN3Library loadLocalLibrary()
	{
		IN3Library curIN3Library;
		
		try 
		{
			InputStream myInput = ctx.openFileInput(LOCAL_LIBRARY_XML);
			curIN3Library = IN3LibraryServiceImpl.getParsingForIN3Library(myInput);
			Log.d(getClass().getName(), "Local Library XML Load Success.");
		} 
		catch (Exception e)
		{
			Log.d(getClass().getName(), "Local Library XML Load Fail!");
			curIN3Library = null;
			e.printStackTrace();
		}
		
		return curIN3Library;
	}
	
	/**
	 * Fetches the server catalogue and chooses which copy to cache. Returns true when the server
	 * copy or the local copy has a non-null version, and false when neither does, in which case
	 * nothing is cached. Example: server version "3" and local "2" caches the server copy and
	 * writes it to the file; a failed server fetch with local "2" caches the local copy; equal
	 * versions cache the server copy and leave the file as it is.
	 */
	public boolean requestLibrary(String sIN3LibraryURI, String sLogonUserLibraryId, String sDeviceType)
	{
		boolean bRet = false;
		IN3LibraryService in3LibraryService = new IN3LibraryServiceImpl(ctx, true);
		
		IN3Library localIN3Library = loadLocalLibrary();
		IN3Library serverIN3Library = null;
		// Starts as the local copy, so that the local copy is what gets cached when the server
		// copy is unusable.
		IN3Library cachedIN3Library = localIN3Library;
		String in3LibraryXMLData = null;
		
		try 
		{
			in3LibraryXMLData = in3LibraryService.getPostLibrariesForString(sIN3LibraryURI, sLogonUserLibraryId, sDeviceType);
			// A null response makes getBytes throw here, and the catch below treats that the same
			// as a failed fetch.
			InputStream myInput = new ByteArrayInputStream(in3LibraryXMLData.getBytes("utf-8"));
			serverIN3Library = IN3LibraryServiceImpl.getParsingForIN3Library(myInput);
			Log.d(getClass().getName(), "Server Library XML Load Success.");
		}
		catch (Exception e1)
		{
			Log.d(getClass().getName(), "Server Library XML Load Fail!");
			serverIN3Library = null;
			e1.printStackTrace();
		}
		
		if(((serverIN3Library != null && serverIN3Library.getVersion() != null) ||
				(localIN3Library != null && localIN3Library.getVersion() != null)))
		{

			if(serverIN3Library != null && serverIN3Library.getVersion() != null)
			{
				cachedIN3Library = serverIN3Library;
				
				// The file is rewritten only when the local copy is missing, has no version, or
				// its version string differs from the server's.
				if ((localIN3Library == null || localIN3Library.getVersion() == null || !serverIN3Library.getVersion().equals(localIN3Library.getVersion())))
				{
					try 
					{
						// Saves the raw server XML re-encoded as UTF-8, not a serialisation of the
						// parsed object, so the file holds exactly what the server returned.
						InputStream myInput = new ByteArrayInputStream(in3LibraryXMLData.getBytes("utf-8"));
						// MODE_PRIVATE replaces any previous contents of the file.
						FileOutputStream fos = ctx.openFileOutput(LOCAL_LIBRARY_XML,Context.MODE_PRIVATE);
						
						// For a ByteArrayInputStream, available() is the whole remaining length,
						// so the buffer is sized to the full document.
						byte[] outFile = new byte[myInput.available()];
						int readTemp = 0;
						
						while((readTemp = myInput.read(outFile))!=-1)
						{
							fos.write(outFile,0,readTemp);
							fos.flush();
						}
					
						fos.close();
						myInput.close();
						Log.d(getClass().getName(), "Server Library SaveTo Local Success.");
					}
					catch (Exception e)
					{
						Log.d(getClass().getName(), "Server Library SaveTo Local Fail.");
						e.printStackTrace();
					}
				}
			}
			// Publishes the chosen catalogue to the shared Keph instance, which is where the sync
			// methods look up library URLs.
			Keph.sharedKeph().setCachedIN3Library(cachedIN3Library);	
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * Finds the row by the internal id library id + "_" + epub id, so library "L1" and epub "E9"
	 * give "L1_E9". If there is no such row, nothing happens.
	 */
	public void  updateReturnDate(String str_lib_id, String str_user_id, String str_epub_id, String str_lending_expired_date)
	{
		KephDatabaseAdapter database = KephDatabaseAdapter.getInstance(ctx); 
		String str_internal_id = str_lib_id+"_"+str_epub_id;
		BookItem item = database.getBook(str_lib_id,str_internal_id,str_user_id);
	
		if ( item != null ) {
			item.setReturnDate(str_lending_expired_date);
			database.updateItem("T_Books", item);	
		}
	}
	
	/*
	 * 예약 리스트에서 예약 취소시나 예약도서 반납시 아이템 DB 삭제 & T_fonts 삭제 & FileSystem 삭제
	 */
	@Deprecated
	public void restoreBook(String str_epub_id)
	{
		// Takes the library and user of the current logon from Keph.
		KephLogon logon = Keph.sharedKeph().getLogonInfo();
		
		restoreBook(logon.lib_id, logon.user_id, str_epub_id);		
	}
	
	/**
	 * Uses the same internal-id lookup as updateReturnDate and does nothing when the row is
	 * absent.
	 */
	public void restoreBook(String str_lib_id, String str_user_id, String str_epub_id)
	{
		KephDatabaseAdapter database = KephDatabaseAdapter.getInstance(ctx); 
		String str_internal_id = str_lib_id + "_" + str_epub_id;
		BookItem item = database.getBook(str_lib_id,str_internal_id,str_user_id);
	
		if ( item != null )
			restoreBook(item);		
	}
	
	/**
	 * Deletes the row and its fonts, then the downloaded file when a non-blank file name is
	 * recorded, then the detail file named serverId_goodId, then the cover thumbnail. A failure to
	 * delete a file is only printed, so the database removal stands even if files remain.
	 */
	public void restoreBook(BookItem bookItem)
	{
		KephDatabaseAdapter database = KephDatabaseAdapter.getInstance(ctx); 
		
		database.deleteItem("T_Books", bookItem);
		database.deleteFont(bookItem.getServerId(), bookItem.getInternalId());
		
		String str_file_name = bookItem.getFileName();
		
		if ( ( str_file_name!= null) && (str_file_name.trim().length()>0 ) ) 
		{
			// Downloaded books live in a directory per server id and user id.
			File books = new File(FileManager.getBooksDirectory(ctx, bookItem.getServerId(), bookItem.getUserid()), bookItem.getFileName());
			try 
			{
				FileManager.deleteFiles(books);
			}
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}	
		// by history
		String detail_fname = bookItem.getServerId() + "_" + bookItem.getGoodId();
		deleteFileBookDetail(detail_fname);
		
		//cover delete
		deleteCoverFile(bookItem);
	}
	
	/**
	 * Unlike restoreBook, keeps the row and clears only its download state. It deletes the book
	 * file and a sibling named after the file without its extension, so "a.epub" also removes "a".
	 * It then blanks the file name, download date and fragment id, zeroes the progress, and
	 * updates the row. An IOException from the first deletion skips everything after it, including
	 * the row update.
	 */
	public void deleteFileBook(BookItem bookItem)
	{
		try {
			File books = new File(FileManager.getBooksDirectory(ctx, bookItem.getServerId(), bookItem.getUserid()), bookItem.getFileName());
			FileManager.deleteFiles(books);
			
			File books_cache = new File(FileManager.getBooksDirectory(ctx, bookItem.getServerId(), bookItem.getUserid()), bookItem.getFileName().substring(0, bookItem.getFileName().lastIndexOf(".")));
			
			if(books_cache.exists())
				FileManager.deleteFiles(books_cache);
			
			// by history
			String detail_fname = bookItem.getServerId() + "_" + bookItem.getGoodId();
			deleteFileBookDetail(detail_fname);
			
			//cover delete
			deleteCoverFile(bookItem);				
			
			// deleteCoverFile above has to run before setFileName clears the name, because the
			// cover file name is built from it.
			KephDatabaseAdapter database = KephDatabaseAdapter.getInstance(ctx);
			bookItem.setFileName("");
			bookItem.setDownloadDate("");	
			bookItem.setProgress(0);		
			bookItem.setFragmentId("");	
			database.updateItem("T_Books", bookItem);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Purges expired loans for one user by comparing the current timestamp string with each return
	 * date. The comparison is lexical, so it follows time order only when both strings use the
	 * same digit layout. Rows with content sort "109" lose only their row and fonts, while other
	 * expired rows are destroyed together with their files.
	 */
	public void restoreBookForLibrary(String str_lib_id, String str_user_id)
	{
		KephDatabaseAdapter database = KephDatabaseAdapter.getInstance(ctx);
		List<BookItem> AllBookItems =  database.getBookList(str_lib_id, str_user_id);		
		String szTimeStamp = IDSClientApiImpl.getTimeStamp_0900();
		
		for (BookItem bi : AllBookItems)
		{
			String cName = bi.getContentSort();
			String sAfter = bi.getReturnDate();
			
			if(cName.equals("109")) // 콘텐츠 소트가 '109'일 경우
			{
				// Cuts the timestamp to the length of the return date, so an 8-character return
				// date is compared with only the first 8 characters of now. An equal prefix gives
				// 0 and the row is kept.
				String sBefore = szTimeStamp.substring(0, sAfter.length());
				
				if(sBefore.compareTo(sAfter)>0)
				{
					database.deleteItem("T_Books", bi);
					database.deleteFont(bi.getServerId(), bi.getInternalId());
				}
			}
			else
			{
				// No truncation here: if the return date is a prefix of the timestamp, as
				// "12345678" is of "1234567890", the longer timestamp compares greater and the row
				// counts as expired.
				if(szTimeStamp.compareTo(sAfter)>0)
				{
					destoryBook(str_lib_id, bi);
				}
			}
		}
		AllBookItems.clear();
	}
	
	/**
	 * Destroys every stored book of the user in the given library, files included.
	 */
	public void destoryBook(String lib_id, String user_id )
	{
		KephDatabaseAdapter database = KephDatabaseAdapter.getInstance(ctx); 	
		List<BookItem> AllBookItems = database.getBookList(lib_id, user_id);
		
		for (BookItem bi : AllBookItems) 
		{
			destoryBook(lib_id, bi);
		}
		AllBookItems.clear();	
	}
	
	/**
	 * Same cleanup as restoreBook, except that the book directory and the detail file name use the
	 * given library id instead of the row's server id. The file name must be non-null, because
	 * equalsIgnoreCase is called on it.
	 */
	public void destoryBook(String str_lib_id, BookItem bookItem )
	{
		KephDatabaseAdapter database = KephDatabaseAdapter.getInstance(ctx); 
		
		database.deleteItem("T_Books", bookItem);
		database.deleteFont(bookItem.getServerId(), bookItem.getInternalId());
		
		if(!bookItem.getFileName().equalsIgnoreCase(""))
		{
			File books = new File(FileManager.getBooksDirectory(ctx, str_lib_id,bookItem.getUserid()), bookItem.getFileName());
			try 
			{
				FileManager.deleteFiles( books );
			}
			catch (IOException e) {	e.printStackTrace(); }
		}	
			
		String detail_fname = str_lib_id + "_" + bookItem.getGoodId();
		deleteFileBookDetail(detail_fname);
		//cover delete
		deleteCoverFile(bookItem);
	}
	
	/**
	 * When eItem is null, inserts a new row built from the detail map and the license: notBefore
	 * and notAfter become the purchase and return dates, an empty file name and download date mark
	 * it as not downloaded, and the DRM type is "drm". For an existing row, only the dates and
	 * license id are updated, and only when the license id differs.
	 */
	private void saveEpub(BookItem eItem, KephLogon kephLogon, String internal_id, HashMap<String, String> item, LicenseItem li )
	{
		if(eItem == null)
		{
			/** 새로운 e book을 DB에 생성함^^ */
			eItem = new BookItem();
			eItem.setInternalId(internal_id);
			eItem.setTitle(item.get("pdName"));
			eItem.setSortTitle(item.get("pdName"));
			eItem.setCategory("1");
			eItem.setAuthors(item.get("author"));
			eItem.setPublisher(item.get("publisher"));
			eItem.setPurchaseDate(li.getValue("notBefore"));
			eItem.setReturnDate(li.getValue("notAfter"));
			eItem.setFileName("");
			eItem.setDownloadDate("");
			
			eItem.setUserId(kephLogon.user_id);
			eItem.setServerId(kephLogon.lib_id);
			eItem.setThumbnailPath(item.get("thumbnail"));
			
			eItem.setLicenseId(li.getValue("licenseId"));
			eItem.setDocType(li.getValue("dcType"));
			eItem.setGoodId(item.get("goods_id"));
			eItem.setDrmType("drm");
			eItem.setLendingIdx(item.get("lending_idx"));
			eItem.setPartCnt(item.get("partcnt"));
			eItem.setContentSort(item.get("contentsort"));
			
			KephDatabaseAdapter database = KephDatabaseAdapter.getInstance(ctx);
			database.insertItem("T_Books", eItem);
		}
		else
		{
			if (!li.getValue("licenseId").equals(eItem.getLicenseId())) {					
				eItem.setPurchaseDate(li.getValue("notBefore"));
				eItem.setReturnDate(li.getValue("notAfter"));
				eItem.setLicenseId(li.getValue("licenseId"));
				
				KephDatabaseAdapter database = KephDatabaseAdapter.getInstance(ctx);
				database.updateItem("T_Books", eItem);			
			}
		}
	}
	
	/**
	 * Makes one attempt to sync a single book by goods id. It needs network, logs on to the
	 * license server with the stored credentials, fetches the detail for the goods id, and saves
	 * the book only if some license's eBookId matches the detail's epubID, ignoring case. Returns
	 * false when there is no network, the detail fetch throws or returns nothing, there are no
	 * licenses, or no license matches.
	 */
	private boolean syncUserBook(String goods_id)
	{
		BFADevice device = BFADevice.device( ctx );
		if ( !device.isNetworkAlived() ) return false;
		
		KephLogon kephLogon = Keph.sharedKeph().getLogonInfo();
	
		/** DB를 액세스하기 위한 accessor */
		KephDatabaseAdapter database = KephDatabaseAdapter.getInstance(ctx); 
		/** 사용자 라이브러리  */
		String drm_url = (String) Keph.sharedKeph().getCachedIN3Library(this.ctx).getFindByLibraryId(kephLogon.lib_id).get("lib_DRM_url");
		String cms_url = (String) Keph.sharedKeph().getCachedIN3Library(this.ctx).getFindByLibraryId(kephLogon.lib_id).get("lib_url");
		String lib_version = (String) Keph.sharedKeph().getCachedIN3Library(this.ctx).getFindByLibraryId(kephLogon.lib_id).get("lib_Version");		
		String mall_id = (String) Keph.sharedKeph().getCachedIN3Library(this.ctx).getFindByLibraryId(kephLogon.lib_id).get("lib_Mall_id");	
		
		/** login 한다. */
		SocketResultSet login_result = IDSClientHandler.getManager(lib_version).userLogin_license(this.ctx, kephLogon.lib_id, kephLogon.user_id, kephLogon.user_passwd, drm_url, false, mall_id);	
		/** get e book list */
	    List<LicenseItem> licenseItems = login_result.getLicenseList();
	    
		IN3BookService in3BookService = KephIN3BookService.newIN3BookService(this.ctx);
		IN3Book in3Book = null;
		
		try {
			in3Book = in3BookService.getBookDetailForIN3Book(cms_url, kephLogon.unique_id,goods_id);
		} catch (Exception e) {
			Log.d( TAG, "error occurs while retrieving book detail. e=" + e );
			return false;
		}
		
		if ( in3Book == null ) return false;
		
		HashMap<String, String> item = null;
		
		if(in3Book.getBookList().size()>0)
		{
			item = (HashMap<String, String>) in3Book.getBookList().get(0);
			// Internal id is library id + "_" + epubID, the same key form saveEpub stores.
			String internal_id = genInternalId(kephLogon,item.get("epubID"));
			String epubId = item.get("epubID");
			
			if ( licenseItems == null ) return false;
			if ( licenseItems.size() <= 0 ) return false;
		
			for(LicenseItem li: licenseItems)
			{
				String cur_ebook_id = li.getValue("eBookId");
				
				if(cur_ebook_id.equalsIgnoreCase(epubId))
				{
					BookItem eItem = database.getBook(kephLogon.lib_id, internal_id, kephLogon.user_id);
					saveEpub(eItem, kephLogon, internal_id, item, li);					
					return true;
				}
			}	
		}
		
		return false;
	}
	
	/**
	 * Retries syncUserBook every 500 ms while holding this object's monitor, so callers on the
	 * same instance run one at a time. Returns true on the first success, and false when the wait
	 * is interrupted or the time is up. The deadline is checked only after a failed attempt and a
	 * pause, so even a timeout of 0 makes one attempt. With 2000 ms and instant attempts, tries
	 * happen at about 0, 500, 1000, 1500 and 2000 ms.
	 */
	public boolean reqSyncUserBook(String bookId, long timeout)
	{
		boolean success = false;
		
		synchronized(this)
		{
			long timeUp = System.currentTimeMillis()+timeout;
			while ( !syncUserBook(bookId) )
			{
				try {
					// wait gives up the monitor during the pause, and a notify on this object
					// would end the pause early.
					wait(500);
				}
				catch(Exception e)
				{
					/** 타임아웃 이전에 예외가 발생할 수 있다. */
					Log.d( TAG, "error occurs while waiting next trial on sync. e=" + e );
					return success;
				}
				
				if ( System.currentTimeMillis() > timeUp )
				{
					Log.d( TAG, "synch. timeout." );
					return success;
				}
			}
			
			return ( success = true );
		}
	}
	
	/**
	 * Full reconciliation of a user's loans. Each server loan is matched by goods id to a local
	 * row, and a matched row is taken out of the working list. Unmatched live loans are inserted;
	 * matched expired loans are destroyed; matched live loans are updated when their lending idx,
	 * return date or license changes. Local rows that matched no loan are destroyed at the end.
	 * Returns with no changes when there is no network, the library is not in the cached
	 * catalogue, or the loan request throws.
	 */
	public void syncUserBook(String lib_id, String user_id, String user_passwd, String unique_id)
	{
		BFADevice device = BFADevice.device( ctx );
		if ( !device.isNetworkAlived() ) return;
	
		/** DB를 액세스하기 위한 accessor */
		KephDatabaseAdapter database = KephDatabaseAdapter.getInstance(ctx); 
		/** 사용자 라이브러리  */
		Map<String,String> lib_info = Keph.sharedKeph().getCachedIN3Library(this.ctx).getFindByLibraryId(lib_id);
		
		// by history login 안됩니다.
		if ( lib_info == null ) return;
		
		String drm_url = (String) lib_info.get("lib_DRM_url");
		String cms_url = (String) lib_info.get("lib_url");
		String lib_version = (String) lib_info.get("lib_Version");		
		String mall_id = (String) lib_info.get("lib_Mall_id");	
		
		// A logon holding only library and user ids, which is all that saveEpub reads from it.
		KephLogon kephLogon = new KephLogon();
		kephLogon.lib_id = lib_id;
		kephLogon.user_id = user_id;
		
		/** login 한다. */
		SocketResultSet login_result = IDSClientHandler.getManager(lib_version).userLogin_license(this.ctx, lib_id, user_id, user_passwd, drm_url, false, mall_id);
	
		/** get e book list */
	    List<LicenseItem> licenseItems = login_result.getLicenseList();
	    /** get my book list */
		List<BookItem> bookItems = database.getBookList(lib_id, user_id);

		/** get detail book info */
		IN3Book in3Book = null;
		
		IN3BookService in3BookService = KephIN3BookService.newIN3BookService(this.ctx,lib_id,false);
		try {				
			in3Book = in3BookService.getBookLentsAllForIN3Book(cms_url, unique_id);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		if ( in3Book != null && in3Book.getBookList() != null )
		{
			List<HashMap<String, String>> items = in3Book.getBookList();
			/** 우선 대출 도서를 동기화한다. */
			bookLoop:for(HashMap<String, String> l_item : items )
			{
				String sLentGoodId = l_item.get("goods_id");
				boolean bFindBook = false;
				BookItem bookItem = null;
				BookItem eItem = null;
				
				// Only the first row with the goods id is claimed, and the break right after
				// remove keeps the for-each from advancing over the modified list. A second row
				// with the same goods id stays in the list and is destroyed at the end.
				for(BookItem b: bookItems)		
				{
					if(sLentGoodId.equals(b.getGoodId()))
					{
						bFindBook = true;
						bookItem = b;
						/** remove book item */
						bookItems.remove(b);
						break;
					}
				}
				
				if(!bFindBook)
				{
					/** 서버에는 있는데 로컬DB에는 없으면 서버기준으로 새로 DB에 생성함^^ */
					/** 대출기간이 지났으면 로컬DB에서 생성하지 않고 넘어간다. */
					
					String sAfter = l_item.get("lending_expired_date");
					String szTimeStamp = IDSClientApiImpl.getTimeStamp_0900();
					// Compares only as many characters of now as the expiry string has, so a loan
					// stays live through the whole last period the expiry names. An equal prefix
					// gives 0, which counts as not expired.
					String sBefore = szTimeStamp.substring(0, sAfter.length());
					
					if(sBefore.compareTo(sAfter)<=0) //대출기간이 남았으면
					{
						String str_cur_content_sort = l_item.get("contentsort");
						
						// A content sort that is non-null, non-blank and not "017" is stored as a
						// plain row with doc type "vod" and no DRM type. Every other sort goes
						// through license matching and saveEpub.
						if (( str_cur_content_sort != null ) && ( !str_cur_content_sort.equalsIgnoreCase("017") ) && ( str_cur_content_sort.trim().length()!= 0 ))
						{
							// This branch keys the row by goods id, while the license branch keys
							// it by the license's eBookId.
							String internal_id = lib_id + "_" + sLentGoodId; // 판매자가 부여한 상품ID
							BookItem eItem2 = KephDatabaseAdapter.getInstance(this.ctx).getBook(lib_id, internal_id, user_id);
							if ( eItem2 == null ) {
								/** 새로운 대출 도서를 DB에 생성함^^ */
								eItem = new BookItem();
								eItem.setInternalId(internal_id);
								eItem.setTitle(l_item.get("pdName"));
								eItem.setSortTitle(l_item.get("pdName"));
								eItem.setCategory("1");
								eItem.setAuthors(l_item.get("author"));
								eItem.setPublisher(l_item.get("publisher"));
								eItem.setPurchaseDate(l_item.get("lending_date"));
								eItem.setReturnDate(l_item.get("lending_expired_date"));
								eItem.setFileName("");
								eItem.setDownloadDate("");
								
								eItem.setUserId(user_id);
								eItem.setServerId(lib_id);
								eItem.setThumbnailPath(l_item.get("thumbnail"));
								
								eItem.setDocType("vod");
								eItem.setGoodId(l_item.get("goods_id"));
								eItem.setDrmType("");
								eItem.setLendingIdx(l_item.get("lending_idx"));
								eItem.setPartCnt(l_item.get("partcnt"));
								eItem.setContentSort(l_item.get("contentsort"));
								
								KephDatabaseAdapter database2 = KephDatabaseAdapter.getInstance(ctx);
								database2.insertItem("T_Books", eItem);
							} else {
								// For an existing row, the dates are refreshed only when the
								// lending idx differs; an unchanged idx leaves the row alone.
								str_cur_content_sort = l_item.get("lending_idx");
								if ( !( str_cur_content_sort.equals(eItem2.getLendingIdx() )) ) {
									eItem2.setPurchaseDate(l_item.get("lending_date"));
									eItem2.setReturnDate(l_item.get("lending_expired_date"));
									eItem2.setLendingIdx(l_item.get("lending_idx"));
									
									KephDatabaseAdapter database2 = KephDatabaseAdapter.getInstance(ctx);
									database2.updateItem("T_Books", eItem2);
								}
							}
						} 
						else
						{
							/** 로그인이 되었는에 license 가져오는 과정에서 오류가 발생할 수 있다.!!! */
							if ( licenseItems == null ) continue bookLoop;
							// Without licenses this loan cannot be stored, so the loop moves on to
							// the next loan.
							if ( licenseItems.size() <= 0 ) continue bookLoop;
							
							for(LicenseItem li: licenseItems)
							{
								String cur_ebook_id = li.getValue("eBookId");
								String epubId = l_item.get("epubID");
								
								// Only the first license whose eBookId matches the loan's epubID,
								// ignoring case, is saved.
								if(cur_ebook_id.equalsIgnoreCase(epubId))
								{
									String internal_id = lib_id + "_" + cur_ebook_id;
									eItem = database.getBook(lib_id, internal_id, user_id);
									saveEpub(eItem, kephLogon, internal_id, l_item, li);					
									break;
								}
							}				
						}
					}
				}
				else  // DB에 해당 대출도서가 이미 존재하면
				{
					/** 만일 대출기간이 지났으면 삭제하고 넘어간다*/				
					String sAfter = l_item.get("lending_expired_date");
					String szTimeStamp = IDSClientApiImpl.getTimeStamp_0900();
					String sBefore = szTimeStamp.substring(0, sAfter.length());
					
					// This row is already out of bookItems, so the final loop will not destroy it
					// a second time.
					if(sBefore.compareTo(sAfter)>0) //대출기간이 경과되었으면
					{
						destoryBook(lib_id, bookItem);
					}
					else
					{	
						String cstr_cur_content_sort = l_item.get("contentsort");
						
						if ( (cstr_cur_content_sort!= null) && ( ( !cstr_cur_content_sort.equalsIgnoreCase("017")  ) ) && ( cstr_cur_content_sort.trim().length()!= 0 ) ) {					
							String str_cur_lending_idx = l_item.get("lending_idx");
							String str_cur_lending_expired_date = l_item.get("lending_expired_date");
							
							String str_cur_local_lending_idx = bookItem.getLendingIdx();
							String str_cur_local_lending_expired_date = bookItem.getReturnDate();
						
							// Updates when either the lending idx or the expiry differs from the
							// stored values.
							if ( ( !str_cur_lending_idx.equals(str_cur_local_lending_idx)  ) || ( !str_cur_lending_expired_date.equals(str_cur_local_lending_expired_date))  ) {
								bookItem.setPurchaseDate(l_item.get("lending_date"));
								bookItem.setReturnDate(l_item.get("lending_expired_date"));
								bookItem.setLendingIdx(l_item.get("lending_idx"));
								
								KephDatabaseAdapter database2 = KephDatabaseAdapter.getInstance(ctx);
								database2.updateItem("T_Books", bookItem);
							}
						} 
						else 
						{
							if ( licenseItems != null ) {
								if ( licenseItems.size() > 0 ) {
									for(LicenseItem li: licenseItems)
									{
										String l_cur_ebook_id = (String) li.getValue("eBookId");
										String internal_id = lib_id + "_" + l_cur_ebook_id;
			
										// Matches the license by rebuilding the internal id from
										// eBookId and comparing it with the stored one, ignoring
										// case. The loop breaks only after an update, so a match
										// with nothing changed keeps scanning.
										if(internal_id.equalsIgnoreCase(bookItem.getInternalId())) {
											String f_cur_license_id = li.getValue("licenseId");
											String f_cur_notAfter = li.getValue("notAfter");
											String f_local_license_id = bookItem.getLicenseId();
											String f_local_notAfter = bookItem.getReturnDate();
											if ( ( !f_cur_license_id.equals(f_local_license_id)  ) || ( !f_cur_notAfter.equals(f_local_notAfter)) ) {
													bookItem.setPurchaseDate(li.getValue("notBefore"));
													bookItem.setReturnDate(li.getValue("notAfter"));
													bookItem.setLicenseId(li.getValue("licenseId"));
												
													KephDatabaseAdapter database2 = KephDatabaseAdapter.getInstance(ctx);
													database2.updateItem("T_Books", bookItem);			
													break;
											}
										}			
									}
								}
							}
						}
					}
				}
			}
		}
	
		/** 대출된 도서 목록이 변경되었다. 
		 * 대출된 목록에 존재하지 않는 도서는 삭제한다.
		 */
		for(BookItem b: bookItems)
		{
			// Rows still in the list matched no current loan and are removed together with their
			// files.
			destoryBook(lib_id, b);
		}
		
	}
	/**
	 * The thumbnail's name is the decimal hashCode of serverId_userId_fileName, which can be
	 * negative, such as "-12345". Calling this after the file name has been cleared looks up a
	 * different name and leaves the thumbnail in place.
	 */
	public void deleteCoverFile(BookItem bookItem)
	{
		/** static 한 단어가 들어가야하지만 일단 로컬에서 캐시로 짧게 사용한다. */
		String fileId = bookItem.getServerId()
				.concat("_")
				.concat(bookItem.getUserid())
				.concat("_")
				.concat(bookItem.getFileName());
		File thumb = new File(FileManager.getCoverDirectory(ctx, false), String.valueOf(fileId.hashCode()));
		
		if ( thumb.exists() ) thumb.delete();
	}

	/*
	 * history 로컬 파일 읽기
	 */
	@Deprecated
	public String getFileBookDetailToString(String filename)
	{
		// Reads files/details/<filename>. Any IOException returns an empty string, so a missing
		// file and an empty one look the same.
		File dir = new File (ctx.getFilesDir().getAbsolutePath() + File.separator + "details");
		String content = "";
		try {
			content = new String(FileUtils.readFile(dir+ File.separator + filename)); 
		} catch (IOException e) {
		}
		
		return content;
	}
	
	@Deprecated
	public void saveFileBookDetail(String fname, String detailText)
	{
	    // Creates the details directory if needed and deletes any existing file before writing.
	    // FileWriter uses the platform default charset, and an IOException is only printed.
	    try{
	    	File details = new File(ctx.getFilesDir().getAbsolutePath() + File.separator + "details");
	    	
		    if(!details.exists()){
		    	details.mkdirs();
		    } 		
		    
	        File file = new File(details.getAbsoluteFile(), fname);
	        if ( file.exists() )
	        	file.delete();
	        
	        BufferedWriter out = new BufferedWriter(new FileWriter(file));
	        out.write(detailText);
	        out.close();
	    } catch (IOException ioe){
	    	ioe.printStackTrace();
	    }
	}

	@Deprecated
	public void deleteFileBookDetail(String fname)
	{
	   	// Deletes the detail file if it exists; the result of delete is not checked.
	   	File details = new File(ctx.getFilesDir().getAbsolutePath() + File.separator + "details");
        File file = new File(details.getAbsoluteFile(), fname);
        if ( file.exists() ) {
        	file.delete();
        }
	}

	
	public static String genInternalId(KephLogon kephLogon,String epubId)
	{
		// Library "L1" with epub "E9" gives "L1_E9", the key form the lookups in this class use.
		return kephLogon.lib_id + "_" + epubId;
	}
	
	
	/**
	 * Actions computeUserAction can return; USER_CAN_HOPE is never produced there.
	 */
	public static enum UserAction{
		USER_CAN_LEND, USER_CAN_RESERVE, USER_CANNOT, USER_CAN_HOPE, 
		USER_CAN_RETURN, // 반납
		USER_CAN_RESERVE_CANCEL // 예약취소
	};				

	
	/**
	 * Checks in order: any negative count gives USER_CANNOT; a book the user already holds gives
	 * USER_CAN_RETURN whatever the counts; more volumes than loans gives USER_CAN_LEND; otherwise
	 * the reservation flag chooses between cancelling and reserving. reservedCnt is only checked
	 * for being negative. Example: volumes 3, lent 3, no book held and a reservation gives
	 * USER_CAN_RESERVE_CANCEL, while volumes 3 and lent 2 gives USER_CAN_LEND even with a
	 * reservation.
	 */
	public static UserAction computeUserAction(int volumeCnt, int lentCnt,
			int reservedCnt, boolean userHaveBookFlag, boolean userHaveReservation)
	{
		
		if ( volumeCnt < 0 || lentCnt < 0 || reservedCnt < 0 )
			return UserAction.USER_CANNOT;
		
		if(userHaveBookFlag) {
			return UserAction.USER_CAN_RETURN;
	
		} else if(volumeCnt > lentCnt ) { 
			return UserAction.USER_CAN_LEND;
		
		} else {
			if(userHaveReservation) { 
					return UserAction.USER_CAN_RESERVE_CANCEL;
	
			} else {
					return UserAction.USER_CAN_RESERVE;
			}
		}
	}
}
