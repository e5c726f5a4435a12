/*
 * Builds, from an EPUB package document, the ordered list of readable resources: each linear spine
 * itemref is matched by id to a manifest item and wrapped in a resource item that keeps its spine
 * position, its manifest and itemref indexes, and its own rendition. Loading runs once from the
 * constructor. After that, the navigation tree's items get positions in that list by matching file
 * names. Package path and global rendition are computed on first request and cached. Resource
 * items read id and href live from the shared manifest list.
 */
package com.rensalor.android.ebook.epub;

import com.rensalor.ebook.EBook;
import com.rensalor.ebook.epub.impl.EpubPublicationImpl;
import com.rensalor.ebook.epub.model.NavInfo;
import com.rensalor.ebook.epub.model.NavItem;
import com.rensalor.ebook.epub.model.Rendition;
import com.rensalor.ebook.epub.spec.Item;
import com.rensalor.ebook.epub.spec.Itemref;
import com.rensalor.ebook.epub.spec.PackageDocument;
import com.rensalor.ebook.epub.syntax.MetadataInterpreter;
import com.rensalor.ebook.epub.util.EpubUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class EpubResourceAdapterImpl implements EpubResourceAdapter {

	private static final Logger sLogger = LoggerFactory.getLogger(EpubResourceAdapterImpl.class.getSimpleName());
	
	private EpubPublicationImpl mEpub;
	private PackageDocument mPkgDoc;
	private String mPkgPath;
	private List<Item> mItemList;
	private List<Itemref> mItemrefList;
	private List<EpubResItemImpl> mResItemList;
	
	private Rendition mGlbRendition;
	
	public EpubResourceAdapterImpl(EpubPublicationImpl epub) {
		
		mEpub = epub;
		mPkgDoc = mEpub.getPackageDocument();
		
		load();
	}
	
	/**
	 * Returns early when the manifest or spine is missing or empty, leaving mResItemList null. In
	 * that case getResCount gives 0, getResItem(int) gives null and no nav item gets a spine
	 * index.
	 */
	private void load() {

		mItemList = (mPkgDoc.getManifest() != null) ? mPkgDoc.getManifest().getItems() : null;
		if (mItemList == null || mItemList.size() == 0) {
			
			sLogger.info("no item elements found. src=" + mPkgDoc.getSourcePath());
			return;
		}
		
		mItemrefList = (mPkgDoc.getSpine() != null) ? mPkgDoc.getSpine().getItemrefs() : null;
		if (mItemrefList == null || mItemrefList.size() == 0) {
			
			sLogger.info("no itemref elements found. src=" + mPkgDoc.getSourcePath());
			return;
		}
		
		mResItemList = new ArrayList<EpubResItemImpl>(mItemrefList.size());
		Itemref itemref;
		Item item;
		String idref;
		Rendition rd;
		int spineIdx = 0;
		
		// Example: itemrefs a, b (linear="no"), c, with manifest items for a and c, yield two
		// entries: spine indexes 0 and 1, itemref indexes 0 and 2.
		searching_from_spine:
		for (int i=0 ; i<mItemrefList.size() ; i++) {
			
			itemref = mItemrefList.get(i);
			if ("no".equals(itemref.getLinear())) {
				
				continue searching_from_spine;
			}
			
			idref = itemref.getIdref();
			// Linear scan of the manifest that skips null items. The first item whose id equals
			// the idref wins, so a later item with the same id is never used.
			for (int j=0 ; j<mItemList.size() ; j++) {
				
				item = mItemList.get(j);
				if (item == null || !idref.equals(item.getId())) {
					
					continue;
				}
				
				rd = readRendition(itemref);
				mResItemList.add(new EpubResItemImpl(spineIdx, j, i, rd));
				
				break;
			}
			
			// every linear itemref takes a spine index, matched or not
			spineIdx++;
		}
		
		((ArrayList<EpubResItemImpl>) mResItemList).trimToSize();

		// Runs last because setSpineIndex searches the finished resource list.
		NavInfo navInfo = mEpub.getNavInfo();
		if(navInfo != null) {
			setSpineIndex(navInfo.getTopNavItems());
		}
	}

	public EBook getEBook() {
		return mEpub;
	}

	public PackageDocument getPackageDocument() {
		return mEpub.getPackageDocument();
	}
	
	/**
	 * Cached after the first call. The package name derived from the OPF name is appended after a
	 * separator only when it is non-empty; otherwise the source path alone is used.
	 */
	public String getPackagePath() {
		if (mPkgPath == null) {

			String pkgName = EpubUtils.getPackageName(mPkgDoc.getOpfName());
			mPkgPath = mPkgDoc.getSourcePath() +
					((pkgName.length() != 0)? File.separator + pkgName : "");
		}

		return mPkgPath;
	}

	/**
	 * Double-checked under the instance lock so the metadata is interpreted once. A syntax error
	 * falls back to a fresh global rendition, while a null result without an exception leaves the
	 * field null, so the next call tries again.
	 */
	public Rendition getGlobalRendition() {
		
		if (mGlbRendition == null) {
			
			synchronized(this) {
				
				if (mGlbRendition == null) {
					
					try {
						
						mGlbRendition = MetadataInterpreter.getRendtion(mPkgDoc);
					} catch (MetadataInterpreter.EpubSyntaxException e) {
						
						sLogger.info("fail to get rendition. " + e);
						if (mGlbRendition == null) {
							
							mGlbRendition = Rendition.newGlobalRendition();
						}
					}
				}
			}
		}
		
		return mGlbRendition;
	}
	
	public int getResCount() {
		
		return (mResItemList != null)? mResItemList.size() : 0;
	}
	
	public EpubResourceItem getResItem(String id) {
		
		if (mResItemList == null) {
			
		}
		
		return null;
	}
	
	public EpubResourceItem getResItem(int idx) {
		
		return (mResItemList == null)? null : mResItemList.get(idx);
	}
	
	public NavInfo getNavInfo() {
		
		return mEpub.getNavInfo();
	}

	/**
	 * Returns null when the properties cannot be parsed, after logging idref and properties, so a
	 * resource item may carry a null rendition.
	 */
	private static Rendition readRendition(Itemref itemref) {
		
		Rendition rd = null;
		try {
			
			rd = MetadataInterpreter.readRendition(itemref.getProperties());
		} catch (MetadataInterpreter.EpubSyntaxException e) {
			
			sLogger.info("fail to read rendition from properties. " + e + ". itemref idref=" + itemref.getIdref() + ", properties=" +
					itemref.getProperties());
		}
		
		return rd;
	}
	
	/**
	 * index is the spine index and itemIndex points into mItemList. getId and getHref read that
	 * list on every call.
	 */
	private class EpubResItemImpl implements EpubResourceItem {

		public EpubResItemImpl(int idx, int itemIdx, int itemrefIdx, Rendition rd) {
			
			index = idx;
			itemIndex = itemIdx;
			itemrefIndex = itemrefIdx;
			rendition = rd;
		}
		
		@Override
		public String getId() {
			
			return (mItemList.get(itemIndex) != null)? mItemList.get(itemIndex).getId() : null;
		}

		@Override
		public String getHref() {
			
			return (mItemList.get(itemIndex) != null)? mItemList.get(itemIndex).getHref() : null;
		}

		@Override
		public int getIndex() {
			
			return index;
		}

		@Override
		public String getPackagePath() {
			
			return EpubResourceAdapterImpl.this.getPackagePath();
		}

		@Override
		public Rendition getRendition() {
			
			return rendition;
		}

		/**
		 * Two items are equal only when both ids are non-null and the same; an EpubResourceItem
		 * with a null id is unequal to everything.
		 */
		@Override
		public boolean equals(Object o) {
			
			if (o != null && o instanceof EpubResourceItem) {
				
				String id = getId();
				String anotherId = ((EpubResourceItem) o).getId();
				return (id != null && anotherId != null)? id.equals(anotherId) : false;
			}
			else {
				
				return super.equals(o);
			}
		}

		@Override
		public String toString() {
			
			return EpubResourceItem.class.getSimpleName() + "[" + getId() + " : #" + getIndex() + " : " + getHref() + "]";
		}

		private int index;
		private int itemIndex;
		private int itemrefIndex;
		
		private Rendition rendition;
	}
	
	/**
	 * Walks the nav tree depth first. Children are visited only under a nav item that has an href.
	 */
	private void setSpineIndex(List<NavItem> topItems) {
		for(NavItem ni: topItems) {
			if(ni.getHref() != null) {
				String hrefFileName;
				hrefFileName = getFileName(ni.getHrefPath());
				
				for(int i = 0; i < mResItemList.size(); i++) {
					EpubResItemImpl resItem = mResItemList.get(i);
					// Compares whole file names, so "1.xhtml" does not match "ch11.xhtml".
					// The first hit in list order wins, and the value set is the
					// list position, not the spine index.
					if(resItem.getHref() != null && hrefFileName.equals(getFileName(resItem.getHref()))) {
						ni.setSpineIndex(i);
						ni.getHrefId();
						
						break;
					}
				}
			
				if(ni.getNavItems() != null) {
					setSpineIndex(ni.getNavItems());
				}
			}
		}
	}
	
	/**
	 * Example with "/" as separator: "Text/ch1.xhtml" gives "ch1.xhtml". A separator at position
	 * 0, as in "/ch1.xhtml", or no separator at all returns the href unchanged.
	 */
	private static String getFileName(String href) {
		int i = href.lastIndexOf(File.separator);
		
		if(i > 0) {
			return href.substring(i + 1);
		} else {
			return href;
		}
	}
}
