/*
 * Holds the package's manifest items in a hash map keyed by item id, so lookups by idref are
 * direct and document order is not kept.
 */
package kr.co.pelbenex.ebook.engine.epub30.specs;

import java.util.HashMap;
import java.util.Map;

/**
 * 패키지 문서에 정의되어 있는 Manifest 항목
 * {@code manifest}
 */
public class OpfManifest {

	private String id;
	private Map<String, ManifestItem> mItemsMap;
	
	
	public OpfManifest() {
		mItemsMap = new HashMap<String, ManifestItem>();
	}
	
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public Map<String, ManifestItem> getItems() {
		return mItemsMap;
	}
	
	public void addItem(ManifestItem item) {
		// A second item with the same id replaces the first; an item without an id is stored under
		// the null key.
		mItemsMap.put(item.getId(), item);
	}
	
	public ManifestItem getItem(String id) {
		return mItemsMap.get(id);
	}
	
	/**
	 * Returns null both for an unknown id and for an item that has no href.
	 */
	public String getItemHref(String id) {
		ManifestItem item = mItemsMap.get(id);
		return item != null ? item.getHref() : null;
	}
	
	public String getItemMediaType(String id) {
		ManifestItem item = mItemsMap.get(id);
		return item != null ? item.getMediaType() : null;
	}
}
