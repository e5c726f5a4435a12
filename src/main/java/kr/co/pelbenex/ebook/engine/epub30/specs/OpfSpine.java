/*
 * Keeps the spine's itemrefs in document order, together with its id, toc id and page progression
 * direction, which starts as default. Items are looked up by idref in the manifest of the shared
 * ResourceInfo. The filterNoLinear variants count positions among linear itemrefs only.
 */
package kr.co.pelbenex.ebook.engine.epub30.specs;

import java.util.ArrayList;
import java.util.List;

/**
 * 패키지 문서에 정의되어 있는 Spine 항목
 * {@code spine}
 */
public class OpfSpine {
	public static final String DEFAULT 			= "default";
	public static final String LEFT_TO_RIGHT	= "ltr";
	public static final String RIGHT_TO_LEFT	= "rtl";
	
	
	private ResourceInfo mResourceInfo;
	
	private String id;
	private String page_progression_direction;
	private String tocId;
	private List<SpineItemref> mItemrefs;
	
	
	public OpfSpine(ResourceInfo resourceInfo) {
		mResourceInfo = resourceInfo;
		page_progression_direction = DEFAULT;
		mItemrefs = new ArrayList<SpineItemref>();
	}
	
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getTocId() {
		return tocId;
	}
	
	public void setTocId(String id) {
		tocId = id;
	}
	
	public String getPageProgressDir() {
		return page_progression_direction;
	}
	
	public void setPageProgressDir(String dir) {
		page_progression_direction = dir;
	}
	
	
	public void addItemref(SpineItemref itemref) {
		mItemrefs.add(itemref);
	}
	
	public SpineItemref getItemref(int index) {
		return mItemrefs.get(index);
	}
	
	/**
	 * The filtered list is rebuilt on every call, so index is a position among linear itemrefs:
	 * for [A linear, B not, C linear], index 1 gives C when filtering and B otherwise. An index
	 * out of range throws IndexOutOfBoundsException.
	 */
	public SpineItemref getItemref(int index, boolean filterNoLinear) {
		return (filterNoLinear ? getFilteredItemrefs(mItemrefs) : mItemrefs).get(index);
	}
	
	/**
	 * Returns null when the manifest has no item for the itemref's idref.
	 */
	public ManifestItem getItem(int index) {
		return mResourceInfo.getManifest().getItem(mItemrefs.get(index).getIdref());
	}
	
	public ManifestItem getItem(int index, boolean filterNoLinear) {
		return mResourceInfo.getManifest().getItem((filterNoLinear ?
				getFilteredItemrefs(mItemrefs) : mItemrefs).get(index).getIdref());
	}
	
	public String getItemHref(int index) {
		return mItemrefs.get(index).getItemHref();
	}
	
	public String getItemHref(int index, boolean filterNoLinear) {
		return (filterNoLinear ? getFilteredItemrefs(mItemrefs) : mItemrefs).get(index).getItemHref();
	}
	
	/**
	 * Returns the internal list itself, so changes made through it alter the spine; the filtered
	 * overload returns a new list.
	 */
	public List<SpineItemref> getItemrefs() {
		return mItemrefs;
	}
	
	public List<SpineItemref> getItemrefs(boolean filterNoLinear) {
		return filterNoLinear ? getFilteredItemrefs(mItemrefs) : mItemrefs;
	}
	
	public List<String> getItemHrefs() {
		return getItemHrefs(false);
	}
	
	/**
	 * Builds a new list on each call; with filtering, non-linear itemrefs are left out and the
	 * order of the rest is kept.
	 */
	public List<String> getItemHrefs(boolean filterNoLinear) {
		List<String> hrefs = new ArrayList<String>(mItemrefs.size());
		if (filterNoLinear) {
			for (SpineItemref itemref : mItemrefs) {
				if (itemref.isLinear()) {
					hrefs.add(itemref.getItemHref());
				}
			}
		}
		else {
			for (SpineItemref itemref : mItemrefs) {
				hrefs.add(itemref.getItemHref());
			}
		}
		
		return hrefs;
	}
	
	private static List<SpineItemref> getFilteredItemrefs(List<SpineItemref> old) {
		List<SpineItemref> newl = new ArrayList<SpineItemref>(old.size());
		for (SpineItemref itemref : old) {
			if (itemref.isLinear()) {
				newl.add(itemref);
			}
		}
		
		return newl;
	}
}
