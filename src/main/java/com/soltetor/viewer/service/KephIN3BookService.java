/*
 * Picks the IN3BookService implementation from a library's cached "lib_Version": a value of "1"
 * gives IN3BookServiceImpl_V2, and any other value or none gives IN3BookServiceImpl.
 */
package com.soltetor.viewer.service;

import android.content.Context;

import com.soltetor.viewer.Keph;
import com.soltetor.viewer.KephLogon;

import kr.co.pelbenex.ebook.service.book.IN3BookService;
import kr.co.pelbenex.ebook.service.book.IN3BookServiceImpl;
import kr.co.pelbenex.ebook.service.book.IN3BookServiceImpl_V2;

public class KephIN3BookService {
	/**
	 * Uses the current logon's library with caching off.
	 */
	public static IN3BookService newIN3BookService(Context context) {
		return newIN3BookService(context, false);
	}

	/**
	 * The library is taken from the current logon info rather than from any book.
	 */
	public static IN3BookService newIN3BookService(Context context, boolean isCache) {
		KephLogon logon = Keph.sharedKeph().getLogonInfo();
		final String version = Keph.sharedKeph().getCachedIN3Library(context).getFindByLibraryId(logon.lib_id).get("lib_Version");
		if (version != null && version.equals("1")) {
			return new IN3BookServiceImpl_V2(context, isCache);
		}
		return new IN3BookServiceImpl(context, isCache);
	}

	/**
	 * Uses the given library id instead of the current logon; the constant-first equals handles a
	 * null version.
	 */
	public static IN3BookService newIN3BookService(Context context, String libId, boolean isCache) {
		final String version = Keph.sharedKeph().getCachedIN3Library(context).getFindByLibraryId(libId).get("lib_Version");
		if ("1".equals(version)) {
			return new IN3BookServiceImpl_V2(context, isCache);
		}
		return new IN3BookServiceImpl(context, isCache);
	}
}
