/*
 * Contract for VOD calls against a CMS server: listing a lent title's parts, getting a part's play
 * URL and getting a title's detail. Each path constant is appended to the caller's CMS base URL.
 * The ForStream methods return the raw response, and the others return a parsed object.
 */
package kr.co.pelbenex.ebook.service.vod;

import java.io.InputStream;

import kr.co.pelbenex.ebook.service.book.IN3Book;

public interface IN3VodService {

    
    String PART_URL = "/xml_mylibrary_part.asp";
    String VOD_URL = "/xml_mylibrary_vod.asp";
    
    String DETAIL_VOD_URL = "/xml_vod_detail.asp";
    
    public abstract IN3Vod  getPartListsForIN3Book(String cmsURL, String user_id, String goodsID, String lending_idx) throws Exception;
    public abstract InputStream getPartListForStream(String cmsURL,  String user_id, String goodsID, String lending_idx) throws Exception;
    public abstract IN3Vod getPlayUrl(String cmsURL, String user_id, String goodsID, String lending_idx, String partID) throws Exception;
    public abstract IN3Book getBookDetailForIN3Book(String cmsURL, String user_id, String goodsCode) throws Exception;
    public abstract InputStream getBookDetailForStream(String cmsURL, String user_id, String goodsCode) throws Exception;

}
