/*
 * Turns a CMS book-list, detail or library XML response into an IN3Book. The constructor attaches
 * itself to an XPPReader, parses the stream, runs onFinish and closes the stream, so getIN3Book
 * returns an already-filled object. onStartTag copies ResultCode, Message and Lending_expired_date
 * and records one of several list counts. For each indexed list, detail, lent, reserve or return
 * Parameter, it turns the ParameterValue text into a field map through parseBookInfo and appends
 * it to the book list. onFinish then sorts that list with getComparator.
 */
package kr.co.pelbenex.ebook.xpphandler;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import kr.co.pelbenex.ebook.service.book.IN3Book;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CMSBookXPPHandler implements XPPHandlerIF {

    private XPPReader mReader;
    private IN3Book book;

    public CMSBookXPPHandler(InputStream is) throws IOException, XmlPullParserException {
        this.book = new IN3Book();
        mReader = new XPPReader();
        mReader.setHandler(this);
        
        // A failure in parse propagates before onFinish and the close, leaving the stream open.
        mReader.parse(is);
        this.onFinish();
        
        if ( is != null ) {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
        
    }
    
    @Override
    public void onStartDocument() throws IOException, XmlPullParserException {
        
    }

    @Override
    public void onStartTag(String tagName, XmlPullParser xpp) throws IOException, XmlPullParserException {
        if ( tagName.equalsIgnoreCase("ResultCode") ) {
            book.setCode(xpp.nextText());
        }else if ( tagName.equalsIgnoreCase("Message") ) {
            book.setMessage(xpp.nextText());
        }else if ( tagName.equalsIgnoreCase("Lending_expired_date") ) {
            // The value is stored under this exact capitalisation, whatever case the tag arrived
            // in.
            book.getValueMap().put("Lending_expired_date", xpp.nextText());
        }else if ( tagName.equalsIgnoreCase("Parameter") ) {
            
            // Every Parameter element needs a Name attribute; a missing one throws
            // NullPointerException at the comparisons below.
            String attr_name = xpp.getAttributeValue(null, "Name");
            if(attr_name.equalsIgnoreCase("odp.main.listCount") 
            || attr_name.equalsIgnoreCase("odp.list.listCount") 
            || attr_name.equalsIgnoreCase("odp.mylibrary.lentCount") 
            || attr_name.equalsIgnoreCase("odp.mylibrary.reserveCount") 
            || attr_name.equalsIgnoreCase("odp.mylibrary.returnCount") ) {
                // Only a ParameterValue start tag directly after the Parameter tag is read;
                // nextTag skips any whitespace between them.
                int tag = xpp.nextTag();
                if ( tag == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("ParameterValue") ) {
                    int resultCount = 0;
                    try{
                        // A non-numeric count becomes 0. All five count names write the same
                        // field, so when a response has several, the last one wins.
                        resultCount = Integer.parseInt(xpp.nextText());
                    }catch ( NumberFormatException ignored ) {
                    }
                    book.setCount(resultCount);
                }
            }else if ( attr_name.equalsIgnoreCase("odp.main.list") 
                    || attr_name.equalsIgnoreCase("odp.list.list") 
                    || attr_name.equalsIgnoreCase("odp.detail.info") 
                    || attr_name.equalsIgnoreCase("odp.mylibrary.lent") 
                    || attr_name.equalsIgnoreCase("odp.detail.lent") 
                    || attr_name.equalsIgnoreCase("odp.mylibrary.reserve") 
                    || attr_name.equalsIgnoreCase("odp.detail.reserve") 
                    || attr_name.equalsIgnoreCase("odp.reserve.list") 
                    || attr_name.equalsIgnoreCase("odp.mylibrary.return") 
                    || attr_name.equalsIgnoreCase("odp.detail.return")
                    ) {
                // The Index is kept as a string and becomes the map's index entry; parameters
                // without one are skipped.
                String attr_index = xpp.getAttributeValue(null, "Index");
                
                int tag = xpp.nextTag();
                if ( tag == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("ParameterValue") ) {
                    // nextText would throw on an element with child elements, so the fields inside
                    // the value arrive as escaped text or CDATA and are cut out by parseBookInfo.
                    String text = xpp.nextText();
                    // parse book'sbook info
                    if(attr_index != null){
                        HashMap<String, String> bookMap = parseBookInfo(text);
                        bookMap.put("index", attr_index);
                        book.getBookList().add(bookMap);
                    }
                }
            }
            
        }
        
    }

    @Override
    public void onEndTag(String tagName,  XmlPullParser xpp) throws IOException, XmlPullParserException {
       
        
    }

    @Override
    public void onFinish() {
        mReader.done();
        Collections.sort(book.getBookList(), getComparator());
    }
    
    public IN3Book getIN3Book(){
        return book;
    }
    
    
    
    
    
    @Deprecated
    private String parseCDATA(String text){
        // Deprecated helper that prefixes an XML declaration to the trimmed text and wraps each
        // listed element's content in CDATA; for example, <pdName>A&B</pdName> becomes
        // <pdName><![CDATA[A&B]]></pdName>.
        String[] keys = {"thumbnail",
                         "goods_id",
                         "pdName",
                         "author",
                         "publisher",
                         "file_size",
                         "fileType",
                         "ebookYMD",
                         "volume_cnt",
                         "volumeCNT",
                         "lentCNT",
                         "reserveCNT",
                         "lending_flag",
                         "reserve_flag",
                         "bookIntrd",
                         "page",
                         "epubID",
                         "long_description",
                         "author_description",
                         "index_info",
                         "reg_date",
                         "lending_due_date",
                         "user_id",
                         "lending_date",
                         "lending_expired_date",
                         "returned_date"
                        };
        
        String orgStart;
        String orgEnd;
        String newStart;
        String newEnd;
        
        String tempText = "<?xml version='1.0'?>" + text.trim();
        for(String key : keys) {
            orgStart = "<"+key+">";
            orgEnd = "</"+key+">";
            newStart = "<"+key+"><![CDATA[";
            newEnd = "]]></"+key+">";
            tempText = tempText.replace(orgStart, newStart)
                                .replace(orgEnd, newEnd);
        }
        
        return tempText;
    }
    
    /**
     * The whole input is kept under detail_text, and each key's value is the text between the
     * first <key> and the first </key>; missing keys are simply absent. For example,
     * <goods_id>G1</goods_id><partcnt>3</partcnt> yields detail_text plus goods_id=G1 and
     * partcnt=3. Values are neither unescaped nor trimmed.
     */
    public static HashMap<String, String> parseBookInfo(String text){
        
        HashMap<String, String> bookMap = new HashMap<String, String>();
        
        // Keys that differ only by case or underscore, such as volume_cnt and volumeCNT or
        // lendingidx and lending_idx, are searched separately, since indexOf matches exactly.
        String[] keys = {"thumbnail",
                         "goods_id",
                         "pdName",
                         "author",
                         "publisher",
                         "file_size",
                         "fileType",
                         "ebookYMD",
                         "volume_cnt",
                         "volumeCNT",
                         "lentCNT",
                         "reserveCNT",
                         "lending_flag",
                         "reserve_flag",
                         "bookIntrd",
                         "page",
                         "epubID",
                         "long_description",
                         "author_description",
                         "index_info",
                         "reg_date",
                         "lending_due_date",
                         "user_id",
                         "lending_date",
                         "lending_expired_date",
                         "returned_date",
                         "partcnt",
                         "lendingidx",
                         "lending_idx",
                         "contentsort"
                        };
        
        bookMap.put("detail_text", text);
        
        String start;
        String end;
        
        int startindex;
        int endindex;
        String value;
        
        String tempText = text;
        for(String key : keys) {
          
            
            start = "<"+key+">";
            end = "</"+key+">";
            startindex = tempText.indexOf(start);
            endindex = tempText.indexOf(end);
            
            if(startindex != -1 && endindex != -1){
                // The close tag must follow the open tag; otherwise substring gets a start past
                // its end and throws.
                value = tempText.substring(startindex+start.length(), tempText.indexOf(end));
                
                bookMap.put(key, value);
            }
        }  
        
        return bookMap;
    }
    
    @Deprecated
    private HashMap<String, String> parseBookInfo(InputStream is) throws IOException,XmlPullParserException{
        // Deprecated stream variant that puts every start tag's text into the map by tag name and
        // logs it at error level; an element with child elements makes nextText throw.
        HashMap<String, String> bookMap = new HashMap<String, String>();
        
        XmlPullParser xpp = Xml.newPullParser();
        xpp.setInput(is, "UTF-8");
        
        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
            case XmlPullParser.START_TAG:
                String name = xpp.getName();
                String text = xpp.nextText();
                Log.e("name", "name[" + name + "] : " + text);
                
                if(name != null && !name.equals("null") && !name.equals(""))
                    bookMap.put(name, text);
                break;
            }
            eventType = xpp.next();
        } 
        
        return bookMap;
    }
    
    private Comparator<HashMap<String, String>> getComparator(){
        Comparator<HashMap<String, String>> comparator = new Comparator<HashMap<String, String>>(){
            @Override
            public int compare(HashMap<String, String> l, HashMap<String, String> r) {
                // Both indices are parsed, so a non-numeric index throws NumberFormatException
                // once the list holds two or more entries.
                int idx_l = Integer.parseInt(l.get("index"));
                int idx_r = Integer.parseInt(r.get("index"));
                
                return 1;
            }
        };
        return comparator;
    }

}
