/*
 * A process-wide holder, created lazily by sharedKeph, for the B2B flag, a library cache and the
 * logon manager. The library is loaded from local storage through KephService on the first request
 * and kept until it is set again or destroy runs. LogonManage reads and writes logon records
 * through a KephLogonDBAdapter that is opened and closed around each call, and it keeps the
 * current logon only in memory. destroy clears this state and drops the shared instance, so the
 * next sharedKeph call builds a new one.
 */
package com.soltetor.viewer;

import android.content.Context;
import android.text.TextUtils;

import com.soltetor.viewer.database.KephLogonDBAdapter;
import com.soltetor.viewer.service.KephService;

import java.util.ArrayList;

import kr.co.pelbenex.ebook.service.IN3ServiceCache;
import kr.co.pelbenex.ebook.service.library.IN3Library;

/**
 * singleton pattern <br/>
 * holds the shared library cache and logon state.
 */
public class Keph {
	
	private static Keph _sharedKeph = null;	public static Keph sharedKeph() { if(_sharedKeph == null) { _sharedKeph = new Keph(); } return _sharedKeph; }
	
	private boolean isB2B = false;
	public boolean isB2B() { return isB2B; } public void setB2B(boolean isB2B) { this.isB2B = isB2B; }

	private IN3Library cachedIN3Library = null;
	/**
	 * The library loads only while the cache is null, so if loadLocalLibrary returns null the load
	 * is tried again on the next call.
	 */
	public IN3Library getCachedIN3Library(Context context) {
		if(cachedIN3Library == null) {
			KephService service = new KephService(context);
			setCachedIN3Library(service.loadLocalLibrary());
		}
		return cachedIN3Library;
	}
	public void setCachedIN3Library(IN3Library cachedIN3Library) {
		this.cachedIN3Library = cachedIN3Library;
	}
	
	private LogonManage logonManage = new LogonManage();
	public LogonManage getLogonManage() { return logonManage; }
	public KephLogon getLogonInfo() {return logonManage.getCurrentLogon();}
	
	/**
	 * The library list is cleared in place, so other references to that list also see it empty.
	 * The service cache is then cleared and the shared instance reset.
	 */
	public void destroy() {
		if(cachedIN3Library != null) {
			if(cachedIN3Library.getLibraryList() != null){
				cachedIN3Library.getLibraryList().clear();
			}
			
			cachedIN3Library = null;
		}
		if(logonManage != null){
			logonManage = null;
		}
		IN3ServiceCache.clearCache();
		_sharedKeph = null;
	}
	
	public static class LogonManage {
		private ArrayList<KephLogon> logonList;
		private KephLogon currentLogon = null;
		
		/**
		 * Each call replaces the stored logonList with a fresh database read, and defaultLogon
		 * relies on this side effect.
		 */
		public ArrayList<KephLogon> getLogonList(Context ctx) {
			KephLogonDBAdapter databaseAdapter = new KephLogonDBAdapter(ctx);
			databaseAdapter.open();
			logonList = databaseAdapter.selectLogonList();
			databaseAdapter.close();
			
			return logonList;
		}
		public KephLogon getFindLogonByLibrary(Context ctx, String lib_id) {
			KephLogonDBAdapter databaseAdapter = new KephLogonDBAdapter(ctx);
			databaseAdapter.open();
			KephLogon logon = databaseAdapter.select(lib_id);
			databaseAdapter.close();
			return logon;
		}
		public void initCurrentLogon() {
			currentLogon = null; 
		}
		/**
		 * The first record read from the database becomes current. A null or empty list leaves no
		 * current logon.
		 */
		public void defaultLogon(Context ctx) {
			getLogonList(ctx);
			currentLogon = null;
			if(logonList != null && logonList.size() > 0) {
				currentLogon = logonList.get(0);
			}
		}
		/**
		 * This works like logon but also clears IN3ServiceCache, so cached service data is dropped
		 * after the switch.
		 */
		public void changeLogon(Context ctx, KephLogon logon) {
			logon(ctx, logon);
			IN3ServiceCache.clearCache();
		}
		public KephLogon getCurrentLogon() {
			return currentLogon;
 		}
		
		/**
		 * The database is updated before the in-memory current logon changes.
		 */
		public void logon(Context ctx, KephLogon logon) {
			KephLogonDBAdapter klDB = new KephLogonDBAdapter(ctx);
			klDB.open();
			klDB.changeLogon(logon);
			klDB.close();
			
			currentLogon = logon;
		}
		
		public void currentLogout(Context ctx) {
			logout(ctx, currentLogon);
		}
		
		public void logout(Context ctx, KephLogon logon) {
			KephLogonDBAdapter klDB = new KephLogonDBAdapter(ctx);
			klDB.open();
			klDB.logout(logon.lib_id);
			klDB.close();
			
			// The code falls back to defaultLogon only when the logged-out library matches the
			// current one. For example, logging out lib_id "A" while "A" is current picks the
			// first stored record, while logging out "B" leaves "A" current.
			if(currentLogon != null && TextUtils.equals(currentLogon.lib_id, logon.lib_id)) {
				defaultLogon(ctx);
			}
		}
		
	}
}
