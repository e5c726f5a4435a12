/*
 * Collects anchors and pairs each link with an anchor that links back to it. Each anchor is keyed
 * by its spine index and id joined with "___", and the list also keeps an href index and a boolean
 * status for each spine number. AddAnchor with a controller asks the controller for the spine
 * index of the href's file part. It then looks up the anchor stored at that spine index and
 * fragment. When that anchor's own href fragment equals the new anchor's id, AddAnchor fills in
 * the target fields on both anchors. GetAnchor(int, String) later follows those target fields to
 * return the counterpart.
 */
package com.lanbevia.runaengine.epubviewer;

import android.text.TextUtils;

import com.lanbevia.runaengine.epub.BDBePubController;

import java.util.ArrayList;
import java.util.Hashtable;

public class BDBePubAnchorList {
	/**
	 * Keeps insertion order, which decides the first match in GetAnchor(String) and the result of
	 * getCount.
	 */
	ArrayList			anchors			= new ArrayList();
	private Hashtable	anchorsByKey 	= new Hashtable();
	private Hashtable	anchorsByHref 	= new Hashtable();	
	/**
	 * A spine number with no entry reads as true in getAnchorStatusBySpineNo.
	 */
	private Hashtable	anchorStatusBySpineNo = new Hashtable();


	public BDBePubAnchorList() {
		anchors.clear();
		anchorsByKey.clear();
		anchorStatusBySpineNo.clear();
	} // BDBePubAnchorList


	public void	AddAnchor( final BDBePubController controller, final BDBePubAnchor anchor ) {
		if ( controller != null && anchor != null )
		{
			// For SpineIdx 3 and Id "n1", the key is "3___n1". A key that is already stored only
			// refreshes the stored anchor's Text and its partner's TargetText, and then returns
			// without adding anything.
			String id = new StringBuilder(String.valueOf(Integer.toString(anchor.SpineIdx))).append("___").append(anchor.Id).toString();
			if ( anchorsByKey.get(id) != null )
			{
				final BDBePubAnchor picked = (BDBePubAnchor) anchorsByKey.get(id);
				if ( picked != null )
				{
					picked.Text = anchor.Text;
					String key = new StringBuilder( Integer.toString(picked.TargetSpineIdx)).append("___").append(picked.TargetId).toString();
					BDBePubAnchor target = (BDBePubAnchor) anchorsByKey.get(key);
					if ( target != null )
					{
						target.TargetText = anchor.Text;
					}
				}				
				return;
			}
			
			String href = anchor.Href;
			
			// http, https, mailto 링크는 외부 링크로 표시한다.
			if (anchor.Href.toLowerCase().startsWith("http://") || anchor.Href.toLowerCase().startsWith("https://") || anchor.Href.toLowerCase().startsWith("mailto://")) {
				// An external link is still stored below if its href has a fragment, but GetAnchor
				// never returns it as a counterpart.
				anchor.isInsideLink = false;
			}

			// Anchors with a blank href, no '#', a split into other than two parts, or an
			// unresolved spine are dropped and never stored. For example, "a#" splits into just
			// ["a"].
			if ( href.trim().length() <= 0 )
			{
				return;
			}

			if ( href.contains("#") == false )
			{
				return;
			}

			// lightgoldcolor#rrx356x46x -> lightgoldcolor와 rrx356x46x
			String[] components = href.split("#");
			if ( components.length != 2 )
			{
				// Error
				return;
			}

			String spineHref	= components[0];
			String details 		= components[1];

			int spineIdx = 0;
			// An empty file part, as in "#fn2", points into the anchor's own spine item.
			if ( spineHref.equals("") )
			{
				spineIdx = anchor.SpineIdx;
			}
			else
			{
				spineIdx = controller.spineIndexAtAnchorHref(spineHref);
			}

			if ( spineIdx < 0 )
			{
				// Error
				return;				
			}

			String key = new StringBuilder(String.valueOf(Integer.toString(spineIdx))).append("___").append(details).toString();
			BDBePubAnchor targetAnchor = (BDBePubAnchor) anchorsByKey.get(key);
			String targetHrefId = null;
			// A fragment to compare against is taken only from a target whose own href splits into
			// exactly two parts.
			if ( targetAnchor != null && targetAnchor.Href.trim().length() > 0 && targetAnchor.Href.contains("#") ) {
				String[] targetComponents = targetAnchor.Href.split("#");
				if ( targetComponents.length == 2 )
				{
					targetHrefId = targetComponents[1];
				}
			}
			
			// 대상 anchor가 이 anchor를 가리키면 서로 연결한다.
			if ( !TextUtils.isEmpty(targetHrefId) && anchor.Id.compareToIgnoreCase(targetHrefId) == 0 ) {
				anchor.isRemark = true;
				
				anchor.TargetId 		= targetAnchor.Id;
				anchor.TargetSpineIdx 	= targetAnchor.SpineIdx;
				anchor.TargetText 		= targetAnchor.Text;
				anchor.TargetHref 		= targetAnchor.Href;

				targetAnchor.TargetId 		= anchor.Id;
				targetAnchor.TargetSpineIdx = anchor.SpineIdx;
				targetAnchor.TargetText 	= anchor.Text;
				targetAnchor.TargetHref 	= anchor.Href;

				// Both branches store the anchor in the same way; the only difference is whether
				// the pair fields were filled in first.
				anchors.add(anchor);
				anchorsByKey.put(id, anchor);
				anchorsByHref.put(anchor.Href, anchor);
				
			} // if
			else {
				anchors.add(anchor);
				anchorsByKey.put(id, anchor);
				anchorsByHref.put(anchor.Href, anchor);
			}
				
		} // if
	} // AddAnchor


	/**
	 * Adds without pairing or link classification; if the key is already present, the call is
	 * ignored and the first anchor stored stays.
	 */
	public void AddAnchor( final BDBePubAnchor anchor ) {
		if ( anchor != null ) {
			String id = new StringBuilder( Integer.toString(anchor.SpineIdx)).append("___").append(anchor.Id).toString();
			if ( anchorsByKey.get(id) == null )
			{
				anchors.add(anchor);
				anchorsByKey.put(id, anchor);
				anchorsByHref.put(anchor.Href, anchor);
			}
		} // if	
	} // AddAnchor
	

	/**
	 * Returns the paired counterpart, not the anchor found at (spineIdx, id). For an external link
	 * or an unknown key it returns null. An unpaired anchor looks up the key "-1___".
	 */
	public BDBePubAnchor GetAnchor( int spineIdx, String id ) {
		String key = new StringBuilder(String.valueOf(Integer.toString(spineIdx))).append("___").append(id).toString();
		BDBePubAnchor anchor = (BDBePubAnchor) anchorsByKey.get(key);

		if ( anchor != null && anchor.isInsideLink) {
			String key2 = new StringBuilder( Integer.toString(anchor.TargetSpineIdx)).append("___").append(anchor.TargetId).toString();
			return (BDBePubAnchor) anchorsByKey.get(key2);			
		} // if

		return null;
	} // GetAnchor


	/**
	 * Ignores the file part and matches only the text between the first and second '#'. It returns
	 * the first inside link, in insertion order, whose TargetId equals that text ignoring case.
	 * For example, "ch2.xhtml#n5" finds an anchor with TargetId "N5".
	 */
	public BDBePubAnchor GetAnchor( String Href ) {
		if ( Href.trim().length() <= 0 )
		{
			return null;
		}

		if ( Href.contains("#") == false )
		{
			return null;
		}
		
		// # 다음 문자열을 가져온다.
		String[] parts = Href.split("#");
		if ( parts.length < 2 )
		{
			return null;
		}
		String id = parts[1];
		for (int index=0; index<anchors.size(); ++index) {
			final BDBePubAnchor anchor = (BDBePubAnchor)anchors.get(index);
			if ( anchor != null) {
				if (anchor.isInsideLink && anchor.TargetSpineIdx >= 0 && anchor.TargetId.equalsIgnoreCase(id)) {
					return anchor;
				}
			} 
		}

		return null;
	} // GetAnchor


	/**
	 * Empties the ordered list and the key index, so getCount returns 0 and key lookups return
	 * null afterwards.
	 */
	public void dismiss() {
		anchorsByKey.clear();
		for (int index=0; index<anchors.size(); ++index) {
			anchors.get(index);
		} // for
		anchors.clear();
	} // dismiss


	public boolean getAnchorStatusBySpineNo(int spineNo) {
		// The int spine number is autoboxed to an Integer key, matching the key that
		// setAnchorStatusBySpineNo stores.
		if (anchorStatusBySpineNo.containsKey(spineNo) == true) {
			return (Boolean) anchorStatusBySpineNo.get(spineNo);
		}
		else {
			return true;
		}
	}
	
	public void setAnchorStatusBySpineNo(int spineNo, boolean status) {
		anchorStatusBySpineNo.put(spineNo, status);
	}
	
	public int getCount() {
		return anchors.size();		
	}
} // BDBePubAnchorList
