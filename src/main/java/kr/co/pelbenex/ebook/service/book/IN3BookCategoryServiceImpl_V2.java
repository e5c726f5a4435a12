/*
 * Variant of the category service that requests xml_category.php instead of xml_category.asp and
 * never sends content_sort; caching, parsing and the short overloads follow the parent. The
 * contentsort argument is still part of the cache key, so calls that differ only in it are fetched
 * and cached separately.
 */
package kr.co.pelbenex.ebook.service.book;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.beltevan.android.lib.http.BFAHttpConnection;
import kr.co.pelbenex.ebook.service.IN3;
import kr.co.pelbenex.ebook.xpphandler.CMSBookCategoryXPPHandler;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class IN3BookCategoryServiceImpl_V2 extends IN3BookCategoryServiceImpl {

	public IN3BookCategoryServiceImpl_V2(Context ctx) {
		this(ctx, false);
	}

	/**
	 * Replaces the parent's connection with a new one, so the parent's errorListener is not
	 * attached to requests made by this class; the ctx assignment repeats the parent's.
	 */
	public IN3BookCategoryServiceImpl_V2(Context ctx, boolean in3Cache) {
		super(ctx, in3Cache);
		this.ctx = ctx;
		http = new BFAHttpConnection(this.ctx);
	}

	@Override
	public InputStream getBookCategoriesForStream(String cmsURL,
			String userId, String deviceType) throws Exception {
		return getBookCategoriesForStream(cmsURL, userId, "main", "", "", deviceType);

	}

	@Override
	public InputStream getBookCategoriesForStream(String cmsURL,
			String userId, String mode, String cateId, String contentsort,
			String deviceType) throws Exception {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("mode", mode)); // main, sub
		params.add(new BasicNameValuePair("main_cate_id", cateId));
		params.add(new BasicNameValuePair("deviceType", deviceType));

		// As in the parent, cmsURL is joined without trimming a trailing slash.
		String url = cmsURL + "/xml_category.php";

		return http.getHttpGetStream(url, params);

	}

	@Override
	public IN3BookCategory getBookCategoriesForIN3BookCategory(String cmsURL,
			String userId, String deviceType) throws Exception {
		return getBookCategoriesForIN3BookCategory(cmsURL, userId, "main", "", "", deviceType);
	}

	@Override
	public IN3BookCategory getBookCategoriesForIN3BookCategory(String cmsURL,
			String userId, String mode, String cateId, String contentsort, String deviceType) throws Exception {
		
		// Same cache-then-fetch path as the parent; on a miss the request goes through this
		// class's getBookCategoriesForStream.
		IN3 in3BookCategory = getIN3Cache(cmsURL, userId, mode, cateId, contentsort, deviceType);
		
		if(in3BookCategory != null) {
			return (IN3BookCategory)in3BookCategory;
		}else {
			
			InputStream is = getBookCategoriesForStream(cmsURL, userId, mode, cateId, contentsort, deviceType);
			
			CMSBookCategoryXPPHandler xppHandler = new CMSBookCategoryXPPHandler(is);
			in3BookCategory = xppHandler.getIN3BookCategory();
			setIN3Cache(in3BookCategory, cmsURL, userId, mode, cateId, contentsort, deviceType);
			
			return (IN3BookCategory)in3BookCategory;
		}
	}

	@Override
	public List<HashMap<String, String>> getBookCategoriesForMap(String cmsURL,
			String userId, String deviceType) throws Exception {
		return getBookCategoriesForMap(cmsURL, userId, "main", "", "", deviceType);
	}

	@Override
	public List<HashMap<String, String>> getBookCategoriesForMap(String cmsURL,
			String userId, String mode, String cateId, String contentsort, String deviceType)
			throws Exception {
		// The returned list is the one held by the IN3BookCategory object itself.
		IN3BookCategory bookCategory = getBookCategoriesForIN3BookCategory(
				cmsURL, userId, mode, cateId, contentsort, deviceType);
		return bookCategory.getCategoryList();
	}
}
