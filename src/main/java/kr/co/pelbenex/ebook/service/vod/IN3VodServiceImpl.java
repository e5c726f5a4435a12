/*
 * Carries out the VOD calls as HTTP GETs with query parameters and parses the responses with
 * pull-parser handlers. Part lists and book details go through the inherited cache. Each looks up
 * its own argument list, and on a miss it calls the matching ForStream method, parses with
 * CMSVodXPPHandler or CMSBookXPPHandler and stores the result under the same arguments. getPlayUrl
 * skips the cache, so every call makes a fresh request.
 */
package kr.co.pelbenex.ebook.service.vod;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kr.co.beltevan.android.lib.http.BFAHttpConnection;
import kr.co.pelbenex.ebook.service.IN3ServiceCache;
import kr.co.pelbenex.ebook.service.book.IN3Book;
import kr.co.pelbenex.ebook.service.book.IN3BookCategoryService;
import kr.co.pelbenex.ebook.xpphandler.CMSBookXPPHandler;
import kr.co.pelbenex.ebook.xpphandler.CMSVodXPPHandler;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class IN3VodServiceImpl extends IN3ServiceCache implements IN3VodService{

    protected Context ctx;
    protected BFAHttpConnection http;
    protected IN3BookCategoryService categoryService;
    
   
    
    public IN3VodServiceImpl(Context ctx,boolean cache){
        super(cache);
        this.http = new BFAHttpConnection(this.ctx);
        this.ctx = ctx;
        this.http = new BFAHttpConnection(this.ctx);
    }
    public IN3VodServiceImpl(Context ctx){
        this(ctx, false);
    }
        
            
     @Override
     public IN3Vod getPartListsForIN3Book(String cmsURL, String user_id, String goodsID, String lending_idx) throws Exception {
         
         IN3Vod in3;
         // The key is (cmsURL, user_id, goodsID, lending_idx), so a different lending_idx for the
         // same title gets a separate entry.
         in3 = (IN3Vod)this.getIN3Cache(cmsURL, user_id, goodsID, lending_idx);
         
         if ( in3 == null ) {
            
             InputStream is = getPartListForStream(cmsURL, user_id, goodsID, lending_idx);
            
             CMSVodXPPHandler handler = new CMSVodXPPHandler(is);
             
             IN3Vod in3Book = handler.getIN3Book();
             // The result is stored before it is returned, so the next call with the same four
             // arguments takes the cache path.
             setIN3Cache(in3Book, cmsURL, user_id, goodsID, lending_idx);
             in3=in3Book;
         }
   
         return in3;
     }
     @Override
     public InputStream getPartListForStream(String cmsURL, String user_id, String goodsID, String lending_idx) throws Exception {
         // Sends user_id, goods_id and lending_idx and returns the unread stream; the caller must
         // read and close it, which the handler built in getPartListsForIN3Book does.
         List<NameValuePair> params = new ArrayList<NameValuePair>();
        
         params.add(new BasicNameValuePair("user_id", user_id));
         params.add(new BasicNameValuePair("goods_id", goodsID));
         params.add(new BasicNameValuePair("lending_idx", lending_idx));
         
         String url = cmsURL + this.PART_URL;
         return http.getHttpGetStream(url, params);
     }
     
     @Override
     public IN3Vod getPlayUrl(String cmsURL, String user_id, String goodsID, String lending_idx, String partID) throws Exception {
         List<NameValuePair> params = new ArrayList<NameValuePair>();
        
         params.add(new BasicNameValuePair("user_id", user_id));
         params.add(new BasicNameValuePair("goods_id", goodsID));
         params.add(new BasicNameValuePair("lending_idx", lending_idx));
         // Uses the same three parameters as the part list plus part_id, sent to VOD_URL rather
         // than PART_URL; the response is parsed with the same VOD handler.
         params.add(new BasicNameValuePair("part_id", partID));
         
         String url = cmsURL + VOD_URL;
         InputStream is = http.getHttpGetStream(url, params);

         CMSVodXPPHandler handler = new CMSVodXPPHandler(is);
         return handler.getIN3Book();
    }
     
     @Override
     public IN3Book getBookDetailForIN3Book(String cmsURL, String user_id, String goodsCode) throws Exception {
         IN3Book in3;
         // The cached object is cast to IN3Book; on a miss, CMSBookXPPHandler parses the detail
         // XML.
         in3 = (IN3Book)this.getIN3Cache(cmsURL, user_id, goodsCode);
         
         if ( in3 == null ) {
            
             InputStream is = getBookDetailForStream(cmsURL, user_id, goodsCode);
            
             CMSBookXPPHandler handler = new CMSBookXPPHandler(is);
             
             IN3Book in3Book = handler.getIN3Book();
             setIN3Cache(in3Book, cmsURL, user_id, goodsCode);
             in3=in3Book;
         }
         
              
         return in3;
     }
     
     @Override
     public InputStream getBookDetailForStream(String cmsURL, String user_id, String goodsCode) throws Exception {
         List<NameValuePair> params = new ArrayList<NameValuePair>();
        
         params.add(new BasicNameValuePair("user_id", user_id));
         // goodsCode travels under the goods_id parameter name, the same name the part-list call
         // uses for goodsID.
         params.add(new BasicNameValuePair("goods_id", goodsCode));
         
         // Detail requests go to DETAIL_VOD_URL, not a mylibrary path, and carry no lending_idx.
         String url = cmsURL + DETAIL_VOD_URL;
         
         return http.getHttpGetStream(url, params);
     }
        
}
