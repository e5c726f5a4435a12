/*
 * Declares three layers of category fetching from a CMS: the raw XML stream, the parsed
 * IN3BookCategory, and just its category list. Each layer comes as a short form and as a full form
 * taking a mode, a category id and a sort or search option; the implementations shown fill the
 * short form with "main", "" and "".
 */
package kr.co.pelbenex.ebook.service.book;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public interface IN3BookCategoryService {
	
	List<HashMap<String,String>> getBookCategoriesForMap(String cmsURL, String userId, String deviceType)
			throws Exception;

	List<HashMap<String, String>> getBookCategoriesForMap(String cmsURL, String userId, String mode, String cateId, String searchOption, String deviceType)
			throws Exception;
	
	IN3BookCategory getBookCategoriesForIN3BookCategory(String cmsURL, String userId, String deviceType)
			throws Exception;
	
	IN3BookCategory getBookCategoriesForIN3BookCategory(String cmsURL, String userId, String mode, String eventCate, String searchOption, String deviceType)
			throws Exception;

	InputStream getBookCategoriesForStream(String cmsURL, String userId, String deviceType)
			throws Exception;
	
	InputStream getBookCategoriesForStream(String cmsURL, String userId, String mode, String eventCate, String searchOption, String deviceType)
		throws Exception;
}
