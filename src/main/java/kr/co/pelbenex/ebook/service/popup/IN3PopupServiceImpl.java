/*
 * Fetches popup information from a CMS server with an HTTP GET and parses it into an IN3Popup,
 * reusing earlier results through the cache inherited from IN3ServiceCache. getPopupInfoForIN3Book
 * first asks the cache using (cmsURL, user_id, mode) as the key. On a miss it calls
 * getPopupInfoForStream, hands the stream to CMSPopupXPPHandler and stores the parsed object under
 * the same key.
 */
package kr.co.pelbenex.ebook.service.popup;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kr.co.beltevan.android.lib.http.BFAHttpConnection;
import kr.co.pelbenex.ebook.service.IN3ServiceCache;
import kr.co.pelbenex.ebook.service.book.IN3BookCategoryService;
import kr.co.pelbenex.ebook.xpphandler.CMSPopupXPPHandler;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class IN3PopupServiceImpl extends IN3ServiceCache implements IN3PopupService{
    
    protected Context ctx;
    protected BFAHttpConnection http;
    protected IN3BookCategoryService categoryService;
    
    public IN3PopupServiceImpl(Context ctx,boolean cache){
        super(cache);
        this.http = new BFAHttpConnection(this.ctx);
        this.ctx = ctx;
        this.http = new BFAHttpConnection(this.ctx);
    }
    public IN3PopupServiceImpl(Context ctx){
        this(ctx, false);
    }

    
    @Override
    public IN3Popup getPopupInfoForIN3Book(String cmsURL, String user_id,String mode) throws Exception {
        
        IN3Popup in3;
        // The cache key is the argument triple, and a hit returns without any network request.
        in3 = (IN3Popup)this.getIN3Cache(cmsURL, user_id, mode);
        
        if ( in3 == null ) {
        
            InputStream is = getPopupInfoForStream(cmsURL, user_id,mode);
            CMSPopupXPPHandler handler = new CMSPopupXPPHandler(is);
            
            IN3Popup in3Book = handler.getIN3Book();
            setIN3Cache(in3Book, cmsURL, user_id, mode);
            in3=in3Book;
        }
        
        return in3;
    }
    
    @Override
    public InputStream getPopupInfoForStream(String cmsURL, String user_id, String mode) throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        
        params.add(new BasicNameValuePair("mode", mode));
        
        // POPUP_URL is joined directly to cmsURL, so cmsURL is expected without a trailing slash;
        // mode is the only query parameter sent.
        String url = cmsURL +  this.POPUP_URL;//popup
        return http.getHttpGetStream(url, params);
    }

}
