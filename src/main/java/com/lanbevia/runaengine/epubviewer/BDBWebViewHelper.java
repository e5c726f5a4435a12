/*
 * Tracks the heights of pages stacked one under another and turns them into cumulative top
 * offsets, a running total, and lookups between a vertical position and its page. Heights are
 * keyed by page index from 0. putPageHeight adds a page and updatePageHeight changes one; both
 * rebuild pageOffsets so that page i starts at the sum of the heights of pages 0 to i-1.
 * Separately it holds two location records and some display flags. Most mutators are synchronized
 * on the instance, but the position lookups are not.
 */
package com.lanbevia.runaengine.epubviewer;

import java.util.Hashtable;

/**
 * Not really a view, helper class for webviews
 */
class BDBWebViewHelper {
    
    
    public boolean allowTextSelection = false;
    public boolean isNightMode = false;
    public boolean isScrollMode = false;
    public boolean isLoaded = false;
    
    BDB_EPUB_PAGE_MODE pageMode = BDB_EPUB_PAGE_MODE.SINGLE_PAGE;
    BDB_DEVICE_ORIENTATION orientation = BDB_DEVICE_ORIENTATION.PORTRAIT;
    
    public BDBWebViewHelper()
    {

    }    
    
	Hashtable<String, BDBePubAnnotationItem>	spineHrefs = new Hashtable<String, BDBePubAnnotationItem>();
	Hashtable	pageStyles = new Hashtable();
   		
    /**
     * Sum of the stored heights, kept in step by putPageHeight, updatePageHeight and reset.
     */
    private int                 totalHeight = 0;
    
    /**
     * Maps page index to height, and pageOffsets maps page index to top offset; only indexes 0 to
     * size-1 are visited when offsets are rebuilt.
     */
    private Hashtable           pageHeights = new Hashtable();
    private Hashtable           pageOffsets = new Hashtable();
    
    /**
     * Only emptied by clear and reset here.
     */
    private Hashtable           anchorCache = new Hashtable();
    
    private String anchorId = "";
	private int spineIndex = 0;
	private String bookPath = "";
	private String currentTitle = "";
	private int currentPosition = 0;
	private String currentHref = "";
    
    
    /**
     * Returns null when no height has been stored for that index.
     */
    public final Integer getPageHeight(int pPageId)
    {
        return (Integer)pageHeights.get(pPageId);
    }
    
    /**
     * Empties the maps and nulls them, unlike reset, which leaves fresh empty maps; spineHrefs is
     * included but pageStyles is not.
     */
    public final void clear()
    {
    	spineHrefs.clear();
    	spineHrefs = null;
    	
        pageHeights.clear();
        pageHeights = null;
        
        anchorCache.clear();
        anchorCache = null;
        
        pageOffsets.clear();
        pageOffsets = null;
        
    }
    
    public final synchronized void putPageHeight(int pPageId, int pPageHeight)
    {   
    	try
    	{
        // A second put for an existing index is ignored; use updatePageHeight to change it.
        if(pageHeights.get(pPageId) == null)
        {
            pageHeights.put(pPageId, Integer.valueOf(pPageHeight));
	        // recompute the page offset values for all pages
	        int max = pageHeights.size();
	        // With heights 100 and 200 stored for pages 0 and 1, this yields offsets 0 and 100.
	        int offset = 0;
	        pageOffsets.clear();
	        for(int i=0; i < max; i++)
	        {
	            Integer value = (Integer)pageHeights.get(i);
	            if(value != null)
	            {
	                if(pageOffsets.get(i) == null)
	                    pageOffsets.put(i, offset);
	
	                offset += value.intValue();
	            }
	        }
	        
	        totalHeight += pPageHeight; 
        }
        
    	}catch(Exception ex){
    		// Any failure is printed and swallowed, so the caller is not told.
    		ex.printStackTrace();
    	}
    }
    
    public final synchronized void setLocation(String bookPath, String anchorId, int spineIndex)
    {
        this.bookPath = bookPath;
        this.anchorId = anchorId;
        this.spineIndex = spineIndex;
    }
    
    public final Integer getPageOffset(int pPageIndex)
    {
        return (Integer)pageOffsets.get(pPageIndex);
    }
    
    /**
     * Hands out the live map, so edits made through it skip the offset and total recomputation.
     */
    public final Hashtable getPageHeights()
    {
        return this.pageHeights;
    }
    
    /**
     * Does nothing unless the index already has a height.
     */
    public final synchronized void updatePageHeight(int pPageId, int pPageHeight)
    {
        if(this.pageHeights.get(pPageId) != null)
        {
            pageHeights.put(pPageId, Integer.valueOf(pPageHeight));
            
            // recompute the total height from scratch
            totalHeight = 0;

            // update the page offset values for all pages
            pageOffsets.clear();
            int max = pageHeights.size();
            for(int i=0; i < max; i++)
            {
                Integer object = (Integer)pageHeights.get(i);
                if(object != null)
                {
                    if(pageOffsets.get(i) == null)
                        pageOffsets.put(i, this.totalHeight);
                    totalHeight = totalHeight + object.intValue();
                }
            }
        }
    }
    
    public final synchronized void setCurrentLocation(String href, String title, int position)
    {
        this.currentHref = href;
        this.currentTitle = title;
        this.currentPosition = position;
    }
    
    /**
     * Returns the sum of all stored page heights.
     */
    public final synchronized int getTotalHeight()
    {
        return this.totalHeight;
    }
    
    /**
     * Finds the first page whose running end is at or past the position; a position on a boundary
     * belongs to the earlier page. With heights 100 and 200, position 150 gives 1 and position 100
     * gives 0. Returns -1 when empty, past the total, or when an index gap is met.
     */
    public final int getPageIndexForPosition(int pPosition)
    {
        boolean found = false;
        int index = -1;
        int offset = 0;
        if(this.pageHeights != null && this.pageHeights.size() > 0)
        {
            int max = pageHeights.size();
            for(int i=0; i < max; i++)
            {
                Integer object = (Integer)pageHeights.get(i);
                if(object != null)
                {
                    offset += object.intValue();
                    if( pPosition <= offset)
                    {
                        found = true;
                        index = i;
                        break;
                    }
                }
                else
                {
                    return -1;
                }
            }
        }
        
        return (found ? index : -1);
    }
    
    /**
     * Adds the heights of pages 0 to pPage-1 to pTopOfPage; with heights 100 and 200, page 2 and
     * top 10 give 310. Each of those pages must have a height, or unboxing the null fails.
     */
    public final int getOffsetForPage(int pPage, int pTopOfPage)
    {
        int offset = pTopOfPage;
        if(this.pageHeights != null && this.pageHeights.size() > 0)
        {
            for(int i=0; i < pPage; i++)
            {
                offset += ((Integer)pageHeights.get(i)).intValue();
            }
        }
        
        return offset;
    }
    
    /**
     * Returns the position relative to the top of the page that holds it, not a page number. With
     * heights 100 and 200, position 150 gives 150 - (300 - 200) = 50. Returns 1 when nothing is
     * stored or the position is past the end.
     */
    public final int getPageForOffset(int pPosition)
    {
        int page = 1;        
        if(this.pageHeights != null && this.pageHeights.size() > 0)
        {
            int max = pageHeights.size();
            int offset = 0;
            for(int i=0; i < max; i++)
            {
                int pageHeight = ((Integer)pageHeights.get(i)).intValue();
                offset += pageHeight;
                if( pPosition <= offset)
                {
                    page = pPosition - (offset - pageHeight);
                    break;
                }
            }
            
        }
        
        return page;
    }


	/**
	 * Unlike clear, this leaves usable empty maps. The location fields, spineHrefs and pageStyles
	 * are kept.
	 */
	public final synchronized void reset(){
		totalHeight = 0;
		
		pageHeights.clear();
		pageHeights = null;
		pageHeights = new Hashtable();
		
		pageOffsets.clear();
		pageOffsets = null;
		pageOffsets = new Hashtable();
		
		anchorCache.clear();
		anchorCache = null;
		anchorCache = new Hashtable();
	}
	
	public final synchronized void clearLocation(){
		bookPath = "";
		anchorId = "";
		spineIndex = 0;
	}

	public final synchronized String getBookPath() {
		return bookPath;
	}

	public final synchronized String getAnchorId() {
		return anchorId;
	}

	public final synchronized int getSpineIndex() {
		return spineIndex;
	}

	public final synchronized void clearCurrentLocation() {
		currentHref = "";
		currentTitle = "";
		currentPosition = 0;
	}

	public final synchronized String getCurrentHref() {
		return currentHref;
	}

	public final synchronized String getCurrentTitle() {
		return currentTitle;
	}

	public final synchronized int getCurrentPosition() {
		return currentPosition;
	}
}
