/*
 * Turns a CMS category XML response into an IN3BookCategory. The constructor attaches itself to an
 * XPPReader, parses the stream, runs onFinish and then closes the stream, so the object is
 * complete before getIN3BookCategory can be called. onStartTag copies ResultCode and Message and
 * stores a main or middle category count. For each indexed main or middle category Parameter, it
 * cuts fields out of the ParameterValue text into a map and adds that map to the category list.
 * onFinish sorts that list by numeric index.
 */
package kr.co.pelbenex.ebook.xpphandler;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import kr.co.pelbenex.ebook.service.book.IN3BookCategory;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CMSBookCategoryXPPHandler implements XPPHandlerIF {

    private XPPReader mReader;
    private IN3BookCategory category;

    public CMSBookCategoryXPPHandler(InputStream is) throws IOException, XmlPullParserException {
        this.category = new IN3BookCategory();
        mReader = new XPPReader();
        mReader.setHandler(this);
        
        // If parse throws, onFinish is skipped and the stream is left open; on success, the list
        // is sorted before the stream is closed.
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
            category.setCode(xpp.nextText());
        }else if ( tagName.equalsIgnoreCase("Message") ) {
            category.setMessage(xpp.nextText());
        }else if ( tagName.equalsIgnoreCase("Parameter") ) {
            
            String attr_name = xpp.getAttributeValue(null, "Name");
            // Name is read without a null check, so each Parameter element must carry a Name
            // attribute.
            if(attr_name.equalsIgnoreCase("odp.category.mainCount") || attr_name.equalsIgnoreCase("odp.category.middleCount") ) {
                // nextTag moves to the next start or end tag, skipping whitespace; only a
                // ParameterValue start tag directly after Parameter is read.
                int tag = xpp.nextTag();
                if ( tag == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("ParameterValue") ) {
                    int resultCount = 0;
                    try{
                        // Non-numeric text leaves the count at 0. Main and middle counts share one
                        // field, so the last one seen wins.
                        resultCount = Integer.parseInt(xpp.nextText());
                    }catch ( NumberFormatException ignored ) {
                    }
                    category.setCount(resultCount);
                }
            }else if ( attr_name.equalsIgnoreCase("odp.category.main") || attr_name.equalsIgnoreCase("odp.category.middle") ) {
                String attr_index = xpp.getAttributeValue(null, "Index");
                
                int tag = xpp.nextTag();
                if ( tag == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("ParameterValue") ) {
                    String text = xpp.nextText();
                    // parse book'sbook info
                    if(attr_index != null){
                        // nextText throws on an element with child elements, so the inner tags
                        // must arrive escaped or in CDATA; parseBookInfo then cuts them out by
                        // string search.
                        HashMap<String, String> categoryMap = parseBookInfo(text);
                        // Parameters without an Index attribute are dropped, and the stored index
                        // is the value the comparator sorts on.
                        categoryMap.put("index", attr_index);
                        category.getCategoryList().add(categoryMap);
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
        // Runs once, from the constructor after parse, and ends reading before the list is sorted.
        mReader.done();
        Collections.sort(category.getCategoryList(), getComparator());
    }
    
    public IN3BookCategory getIN3BookCategory(){
        return category;
    }
    
    
    
    
    @Deprecated
    private String parseCDATA(String text){
        // Wraps each listed element's content in CDATA, replacing every occurrence of each tag;
        // for example, <main_cate_id>3</main_cate_id> becomes
        // <main_cate_id><![CDATA[3]]></main_cate_id>.
        String[] keys = {"main_cate_name",
                         "main_cate_id",
                         "category_cnt",
                         "middle_cate_name",
                         "middle_cate_id"
                        };
        
        String orgStart;
        String orgEnd;
        String newStart;
        String newEnd;
        
        String tempText = text;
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
     * Extracts each known field by finding the first <key> and the first </key> and taking the
     * text between them; keys that are not found are left out of the map. For example,
     * <main_cate_id>7</main_cate_id><category_cnt>12</category_cnt> yields {main_cate_id=7,
     * category_cnt=12}. No XML unescaping is done, and a close tag that comes before its open tag
     * makes substring throw.
     */
    private HashMap<String, String> parseBookInfo(String text){
        
        HashMap<String, String> bookMap = new HashMap<String, String>();
        
        String[] keys = {
                         "main_cate_name",
                         "main_cate_id",
                         "category_cnt",
                         "middle_cate_name",
                         "middle_cate_id",
                         "contentsort"
                        };
        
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
                value = tempText.substring(startindex+start.length(), tempText.indexOf(end));
                if ( key.equals(keys[0]) || key.equals(keys[3])) {
                    if ( value == null || value.equals("")) {
                        value = "";
                    }
                }
                bookMap.put(key, value);
            }
        }  
        
        return bookMap;
    }
    
    @Deprecated
    private HashMap<String, String> parseCategory(InputStream is) throws IOException,XmlPullParserException{
        // Reads each start tag's text into a map keyed by tag name. nextText throws on an element
        // that has child elements, so only flat XML fits, and a repeated tag keeps its last value.
        HashMap<String, String> categoryMap = new HashMap<String, String>();
        
        XmlPullParser xpp = Xml.newPullParser();
        xpp.setInput(is, "UTF-8");
        
        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
            case XmlPullParser.START_TAG:
                String name = xpp.getName();
                String text = xpp.nextText();
                
                if(name != null && !name.equals("null") && !name.equals(""))
                    categoryMap.put(name, text);
                break;
            }
            eventType = xpp.next();
        } 
        
        return categoryMap;
    }
    
    private Comparator<HashMap<String, String>> getComparator(){
        Comparator<HashMap<String, String>> comparator = new Comparator<HashMap<String, String>>(){
            @Override
            public int compare(HashMap<String, String> l, HashMap<String, String> r) {
                // Entries are ordered by their parsed indices in ascending order.
                int idx_l = Integer.parseInt(l.get("index"));
                // Both indices must be numeric, or parseInt throws during the sort; for example,
                // indices 10 and 2 come out as 2, 10, unlike string order.
                int idx_r = Integer.parseInt(r.get("index"));
                
                return idx_l < idx_r ? -1 : (idx_l == idx_r ? 0 : 1);
            }
        };
        return comparator;
    }

}
