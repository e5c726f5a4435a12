/*
 * Holds static lookup tables of string and drawable resource ids for shelves, stores, storage
 * locations and book-type labels. It also turns a store code or a purchase's content type into
 * display text. Both helpers resolve ids through the given Context and return an empty string when
 * no id applies.
 */
package com.garvirio.crema.lunar.common;

import android.content.Context;

import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.quavolio.ebook.fourth.R;

import java.util.HashMap;
import java.util.Map;

public class CremaCommon {
	public static final int[] BOOKSHELF_NAMES_ID = { R.string.default_shelf, R.string.fixed_charge_shelf, R.string.rent_shelf};

	public static final int[] STORE_LOGOS = { R.drawable.logo_yes24, R.drawable.logo_aladin, R.drawable.logo_bandi, R.drawable.logo_libro, R.drawable.logo_ypbooks };
	public static final int[] STORE_BIG_LOGOS = { R.drawable.logo_yes24_big, R.drawable.logo_aladin_big, R.drawable.logo_bandi_big, R.drawable.logo_libro_big, R.drawable.logo_ypbooks_big };
	/**
	 * This array has six entries against five logos, so index 5 (the user-added-book name) has no
	 * match in STORE_LOGOS or STORE_BIG_LOGOS.
	 */
	public static final int[] STORE_NAMES = { R.string.yes_24, R.string.aladin, R.string.bandi, R.string.libro, R.string.youngpung, R.string.user_book_add};
	
	/**
	 * Pairs each Const.STORE_CODES entry with the STORE_NAMES entry at the same index, so the two
	 * arrays must stay in the same order. STORE_CODES needs at least six entries, or building this
	 * map throws during class initialization.
	 */
	public static final Map<String, Integer> STORE_NAME_MAP = new HashMap<String, Integer>(){
		{
			put(Const.STORE_CODES[0], STORE_NAMES[0]);
			put(Const.STORE_CODES[1], STORE_NAMES[1]);
			put(Const.STORE_CODES[2], STORE_NAMES[2]);
			put(Const.STORE_CODES[3], STORE_NAMES[3]);
			put(Const.STORE_CODES[4], STORE_NAMES[4]);
			put(Const.STORE_CODES[5], STORE_NAMES[5]);
		}
	};
	
	public static final int[] STORAGE_NAME_RES_ID = { R.string.internal_storage, R.string.external_storage_sd, R.string.sencodary_storage_sd};
	
	public static final int[] BOOK_SHELF_LIST_BOOK_TYPE = { R.drawable.label_epub, R.drawable.label_cpub, R.drawable.label_pdf, R.drawable.label_set, R.drawable.label_series, R.drawable.label_zip, R.drawable.label_epub_3_0, R.drawable.label_mpdf};
	
	/**
	 * An unknown code gives an empty string, not an exception. So does a null code, since HashMap
	 * accepts a null key and returns null for it.
	 */
	public static String getStoreName(Context context, String storeCode) {
		String storeName = "";
		Integer storeNameResId = STORE_NAME_MAP.get(storeCode);
		
		if(storeNameResId != null) {
			storeName = context.getString(storeNameResId);
		}
		
		return storeName;
	}

	/**
	 * Expects a non-null contentsType, and a non-null contentsSubType for EPUB and PDF types. For
	 * example, EPUB with sub type "3" gives the EPUB 3.0 label, and PDF with "2" gives the m-PDF
	 * label. Any type not listed gives the error label, not an empty string.
	 */
	public static String getContentTypeName(Context context, PurchaseInfo purchaseInfo) {
		String contentTypeName = "";
		
		if(purchaseInfo.contentsType.equals("EPUB") || purchaseInfo.contentsType.equals("EPUB_KPC") || purchaseInfo.contentsType.equals("EPUB_LWD")) {
			if(purchaseInfo.contentsSubType.equals("2") || purchaseInfo.contentsSubType.equals("3")) {
				contentTypeName = context.getString(R.string.content_type_epub_3_0);
			} else {
				contentTypeName = context.getString(R.string.content_type_epub);
			}
		}
		else if(purchaseInfo.contentsType.equals("PDF")) {
			if(purchaseInfo.contentsSubType.equals("2")) {
				contentTypeName = context.getString(R.string.content_type_m_pdf);
			} else {
				contentTypeName = context.getString(R.string.content_type_pdf);
			}
		}
		else if(purchaseInfo.contentsType.equals("PDF_EDU")) {
			contentTypeName = context.getString(R.string.content_type_m_pdf);
		}
		else if(purchaseInfo.contentsType.equals("EPUB_COMIC") || purchaseInfo.contentsType.equals("COMIC")) {
			contentTypeName = context.getString(R.string.content_type_comic);
		}
		else if(purchaseInfo.contentsType.equals("USER_ZIP")) {
			contentTypeName = context.getString(R.string.content_type_zip);
		}
		else {
			contentTypeName = context.getString(R.string.content_type_error);
		}
		return contentTypeName;
	}
}
