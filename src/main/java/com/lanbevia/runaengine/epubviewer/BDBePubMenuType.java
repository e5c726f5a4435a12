package com.lanbevia.runaengine.epubviewer;

/**
 * Menu actions grouped by the popup that offers them; no integer mapping is defined here, so
 * ordinal order is the only fixed order.
 */
public enum BDBePubMenuType {
	// base menu
	ADD_HIGHLIGHT_MENU, 
	ADD_MEMO_MENU,
	SEARCH_MENU,
	SHARE_MENU,
	
	// highlight menu
	CHANGE_COLOR_MENU,
	DELETE_HIGHLIGHT_MENU,
	HIGHLIGHT_TO_MEMO_MENU,
	HIGHLIGHT_SHARE_MENU,

	// memo menu
	VIEW_MEMO_MENU,
	DELETE_MEMO_MENU,
	MEMO_SHARE_MENU,
	
	// share menu
	FACEBOOK_MENU,
	TWITTER_MENU,
	
	TTS_MENU,
	
	EVERNOTE_MENU,
	
}
