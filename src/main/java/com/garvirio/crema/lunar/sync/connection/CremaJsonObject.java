/*
 * Base for request and payload objects whose public fields are walked by reflection and encrypted
 * or decrypted in place with Triple DES in CBC mode through SecurityUtil. init hands the
 * class-wide key and IV to SecurityUtil. encodeValues and decodeValues then visit each public
 * field, transforming String values and recursing into nested CremaJsonObject fields and ArrayList
 * elements, so a whole request tree is handled from its root.
 */
package com.garvirio.crema.lunar.sync.connection;

import android.util.Base64;

import com.garvirio.crema.module.db.TableObject;
import com.garvirio.crema.module.network.security.SecurityUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class CremaJsonObject extends TableObject {
	
	/**
	 * Decoded once when the class loads and shared by every instance.
	 */
	static byte[] _iv = Base64.decode("a3ZnIRCNQio=".getBytes(), Base64.DEFAULT);
	static byte[] _key = Base64.decode( "ldHQoiJTVucrBbXRjz0QA+NmAGViOfXB".getBytes(), Base64.DEFAULT );
	
	/**
	 * Call before encode or decode, since those pass SecurityUtil no key or IV of their own.
	 */
	public static void init(){
		SecurityUtil.setTripleDesKeyAndIV(_key, _iv);
	}
	
	public String encode(String src, String charset){
		String rtn = SecurityUtil.encryptTripleDesCBC( src, charset );
		
		// A null from the cipher becomes "" so callers never write null back into a field.
		if( rtn == null ) rtn = "";
		
		return rtn;
	}
	
	public String decode(String src, String charset){
		String result = "";
		// Null or empty input skips decryption and yields "".
		if( src != null && src.length() != 0 ) {
			result = SecurityUtil.decryptTripleDesCBC( src, charset );
			
			if( result == null ) result = "";
		}
		return result;
	}
	
	public void encodeValues(String charset){
		Class<?> c = this.getClass();

		// getFields returns only public fields, including inherited ones such as deviceInfo and
		// trace, so private fields are never visited; null-valued fields fail every instanceof
		// test and are left as they are.
		Field[] flist = c.getFields();
		
		
		// One try wraps the whole loop, so the first exception stops processing of the remaining
		// fields.
		try {
			for(Field f:flist) {
				if( f.get(this) instanceof String ){
					f.set(this, encode( (String)f.get(this), charset ) );
				}
				else if( f.get(this) instanceof ArrayList<?> ){
					// Elements are treated as CremaJsonObject; a list of other types fails with a
					// ClassCastException, caught below.
					ArrayList<CremaJsonObject> list = (ArrayList<CremaJsonObject>) f.get(this);
					
					for( CremaJsonObject object : list ){
						object.encodeValues( charset);
					}
					
				}else if( f.get(this) instanceof CremaJsonObject){
					((CremaJsonObject)f.get(this)).encodeValues( charset);
				}
			}
		}catch(Exception e) {e.printStackTrace();}
	}
	
	public void decodeValues(String charset){
		Class<?> c = this.getClass();

		try{
			Field[] flist = c.getFields();
			for(Field f:flist) {
				if( f.get(this) instanceof String ){
					String str = ((String)f.get(this)) ;
					// The literal "null" is kept as is; any other value is decrypted and then
					// trimmed.
					if( str.equals("null") == false ){
						str = decode( str ,charset ).trim();
						f.set(this,str );
					}
				}
				else if( f.get(this) instanceof ArrayList<?> ){
					ArrayList<CremaJsonObject> list = (ArrayList<CremaJsonObject>) f.get(this);
					
					for( CremaJsonObject object : list ){
						object.decodeValues(charset);
					}
					
				}else if( f.get(this) instanceof CremaJsonObject){
					((CremaJsonObject)f.get(this)).decodeValues(charset);
				}
			}
		}catch(Exception e) {e.printStackTrace();}
	}
	
}
