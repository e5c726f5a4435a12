/*
 * Shows short toasts through one shared Toast, and copies a BookItem's fields into a BookInfo
 * record, adding fixed store, language and sale-type values.
 */
package com.soltetor.viewer.util;

import android.content.Context;
import android.widget.Toast;

import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.object.BookInfo;
import com.soltetor.viewer.provider.item.BookItem;

import java.util.UUID;

/**
 * 
 * 공통으로 사용하는 유틸 클래스.
 *
 */
public class CommonUtil {
	
	/**
	 * Created once with the first caller's context; later calls only swap its text, so a new
	 * message replaces the one on screen instead of queuing behind it.
	 */
	private static Toast mToast = null;
	
	/**
	 * 리소스 아이디로 부터 토스트 메시지를 생성해서 화면에 표시한다.
	 * 
	 * @param _context
	 * @param resId
	 */
	public static void showToast(Context _context, int resId) {
		showToast(_context, _context.getString(resId));
	}
	
	/**
	 * 전달받은 문자열을 바탕으로 토스트 메시지를 생성해서 화면에 표시한다.
	 * 
	 * @param _context
	 * @param _text
	 */
	public static void showToast(Context _context, String _text) {
		if(mToast == null) {
			mToast = Toast.makeText(_context, "", Toast.LENGTH_SHORT);
		}
		mToast.setText(_text);
		mToast.show();
	}
	
	public static BookInfo makeBookInfo(BookItem bookItem) {
		BookInfo bookInfo = new BookInfo();
		
		// The internal id fills both ebookId and sellerOrderCd.
		bookInfo.ebookId = bookItem.getInternalId();
		bookInfo.title = bookItem.getTitle();
		bookInfo.language = "ko";
		bookInfo.publishingName = bookItem.getPublisher();
		bookInfo.authorName = bookItem.getAuthors();
		bookInfo.thumbnailUrl = bookItem.getThumbnailPath();
		bookInfo.categoryNo = bookItem.getCategory();
		bookInfo.storeId = Const.STORE_CODES[5];
		bookInfo.userNo = bookItem.getUserid();
		bookInfo.productCode = bookItem.getServerId();
		bookInfo.ebookCode = bookItem.getFileName();
		bookInfo.saleType = "2";
		bookInfo.sellerOrderCd = bookItem.getInternalId();
		// Random on every call, so two BookInfo objects built from the same book differ here.
		bookInfo.uniqueId = UUID.randomUUID().toString();
		
		return bookInfo;
	}
}
