package com.lanbevia.runaengine.epub;

import com.lanbevia.runaengine.epubviewer.BDBApubItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Playlist of an audio book: one item per TOC entry, in TOC order.
 */
public class BDBApub {
	private final List items = new ArrayList();

	public void SetItem(BDBApubItem item) {
		items.add(item);
	}

	public BDBApubItem GetItem(int index) {
		// An index out of range gives null instead of throwing; setApub reports that as error -2.
		return (index >= 0 && index < items.size()) ? (BDBApubItem) items.get(index) : null;
	}

	public int GetCount() {
		return items.size();
	}

	public List getItems() {
		return items;
	}
}
