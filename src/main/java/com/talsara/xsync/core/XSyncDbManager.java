/*
 * Keeps one stored last-access time per app database, through XSyncDbAdapter, and uses it to
 * reject a device clock that has moved backwards. resetAccessTime replaces the stored row
 * unconditionally. updateAccessTime stores nowDate on first use. Otherwise it reads the stored
 * time back and throws if that time is later than nowDate, else overwrites it. Stored times pass
 * through date2String and string2Date, which cipher them with a key derived from the device key.
 * Each call opens and closes its own adapter.
 */
package com.talsara.xsync.core;

import android.content.Context;
import android.database.Cursor;

import com.talsara.xsync.Util;
import com.talsara.xsync.XSyncException;

import java.util.Date;

public class XSyncDbManager {
	
	private KeyGenerator keyGenerator; 
	private String deviceKey = null;
	private int cipherRunningMode = 0;

	public XSyncDbManager(String deviceKey) throws XSyncException {
		this.keyGenerator = new KeyGenerator();
		
		if (deviceKey != null) {
			this.deviceKey = deviceKey; 	
		} else {
			throw new XSyncException(2147942487L,
					"device key is null" );
		}
		
	}
	
	public XSyncDbManager(String deviceKey, int cipherRunningMode) throws XSyncException {
		this.keyGenerator = new KeyGenerator();
		
		if (deviceKey != null) {
			// The limit is XSyncContent.MAX_DEVICE_KEY_SIZE, 32 characters, so a 33-character key
			// throws here; the single-argument constructor does no length check.
			if(deviceKey.length() > XSyncContent.MAX_DEVICE_KEY_SIZE) {
				throw new XSyncException(2147942487L, "too long device key." );
			}
			else {
				this.deviceKey = deviceKey;
				this.cipherRunningMode = cipherRunningMode;
			}
		} else {
			throw new XSyncException(2147942487L,
					"device key is null" );
		}
	}
	
	/**
	 * 엑세스 타임을 초기화 하는 함수
	 * @param ctx android context
	 * @param nowDate java.util.Date
	 * @throws XSyncException 
	 */
	public void resetAccessTime(Context ctx, Date nowDate) throws XSyncException {
		if (ctx == null) {
			throw new XSyncException(2147500037L, "android context is null." );
		}
		
		XSyncDbAdapter db = null;
		
		try {
			db = new XSyncDbAdapter(ctx);
			
			db.open();
			// Deleting first matters because createAccessTime always inserts row id 1, the primary
			// key, and SQLite's insert reports -1 instead of storing when that id already exists.
			db.deleteAccessTime();
			db.createAccessTime(date2String(nowDate));
		} catch (XSyncException e) {
			throw e;
		} catch (Exception e) {
			throw new XSyncException(2147796743L,
					"xsync db reset error!", e );
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * 엑세스 타임을 갱신하는 함수 
	 * @param ctx android context
	 * @param nowDate java.util.Date
	 * @throws XSyncException
	 */
	public void updateAccessTime(Context ctx, Date nowDate) throws XSyncException {
		if (ctx == null) {
			throw new XSyncException(2147500037L, "android context is null." );
		}
		
		XSyncDbAdapter db = null;
		
		try {
			db = new XSyncDbAdapter(ctx);
			
			db.open();
			Cursor c = db.fetchAllAccessTime();
			
			// An empty table means no earlier access was recorded, so nowDate becomes the baseline
			// and no rollback check is done.
			if (0 == c.getCount()) {
				db.createAccessTime(date2String(nowDate));
				c.close();
				
				return;
			}
			
			c.moveToFirst();
			
			// Index 1 is the access column, since fetchAllAccessTime asks for id then access.
			Date crrTime = string2Date(c.getString(1));
			
			c.close();
			
			// Equal times pass: with 1000 ms stored, a nowDate of 999 ms throws and 1000 ms is
			// accepted and saved.
			if (crrTime.getTime() > nowDate.getTime()) {
				throw new XSyncException(2147796485L,
						"drm time rollback. license expire!" );
			} else {
				db.updateAccessTime(date2String(nowDate));
			}
		} catch (XSyncException e) {
			throw e;
		} catch (Exception e) {
			throw new XSyncException(2147796743L,
					"xsync db update error!", e );
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * 날짜형 객체를 문자열로 변화하는 함수
	 * @param date java.util.Date
	 * @return String
	 * @throws XSyncException
	 */
	private String date2String(Date date) throws XSyncException {
		// The time is turned into its decimal millisecond digits, so 1000 becomes the four bytes
		// of "1000". These are ciphered in place and then hex-encoded.
		byte[] src = ("" + date.getTime()).getBytes();
		XSyncCipherState state = new XSyncCipherState(getLicenseKey());
		
		XSyncCipher.cipher(state.getState(), src.length, 0, src, cipherRunningMode);
		
		return Util.dumpHex(src);
	}
	
	/**
	 * 문자열을 날짜형 객체로 변환하는 함수
	 * @param str 문자열
	 * @return java.util.Date
	 * @throws XSyncException
	 */
	private Date string2Date(String str) throws XSyncException {
		byte[] src = Util.parseHexaString(str);
		XSyncCipherState state = new XSyncCipherState(getLicenseKey());
		
		XSyncCipher.cipher(state.getState(), src.length, 0, src, cipherRunningMode);
		
		System.out.println("DATA STRING ::: [" + str + "][" + new String(src) + "]");
		
		return new Date(Long.parseLong(new String(src)));
	}
	
	/**
	 * 라이선스 키를 획득하는 함수
	 * @return byte[]
	 * @throws XSyncException
	 */
	private byte[] getLicenseKey() throws XSyncException {
		// The key is regenerated from the device key bytes on each call, so the stored value
		// depends on that device key.
		return keyGenerator.generateKey(deviceKey.getBytes());
	}
}
