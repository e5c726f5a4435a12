/*
 * Keeps one process-wide instance over one SharedPreferences file, reading through the preferences
 * object and writing through one shared editor that commits after every put. getInstance must run
 * before any getter or setter, because it creates the preferences and editor they use. String
 * values whose key the installed EncryptionKey accepts are Base64-encoded on write and decoded on
 * read; by default no key is accepted.
 */
package com.garvirio.crema.module.util.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

public class JHPreferenceManager {
		
		public interface EncryptionKey{
			boolean isEncryptionKey(String key);
		}
		
		public class NoEncryptionKey implements EncryptionKey{

			@Override
			public boolean isEncryptionKey(String key) {
				return false;
			}
			
		}
		
		/**
		 * With this default, setString and getString store and return strings unchanged until
		 * setEncryptionKey installs another rule.
		 */
		private EncryptionKey _encryptionKey = new NoEncryptionKey();
		private SharedPreferences _pref;
		
		private JHPreferenceManager(){		
			
		}

		private static JHPreferenceManager _instance; 

		/**
		 * The same editor serves every setter and allClear, and each one commits right after its
		 * change.
		 */
		private SharedPreferences.Editor _editor;

		private void loadSharedPreference(Context context, String preferenceName ){			
			_pref = context.getSharedPreferences(preferenceName,  Context.MODE_PRIVATE);
			_editor = _pref.edit();
		}	
		
		// The preference name is only used by the first call; later calls return the existing instance.
		public static JHPreferenceManager getInstance(Context context, String preferenceName){
			
			if(_instance==null){		
				_instance = new JHPreferenceManager();
				_instance.loadSharedPreference(context,preferenceName);
			}		
			return _instance;		
		}		
		
		
		public void setBoolean(String key,boolean value){
			_editor.putBoolean(key,value);
			_editor.commit();
		}	
		
		public boolean getBoolean(String key){
			
			return getBoolean(key,false);
		}	
		
		public boolean getBoolean(String key, boolean defValue){		
			return _pref.getBoolean(key, defValue);
		}	
		
		public void setFloat(Context context, String key, float value){
			_editor.putFloat(key, value);
			_editor.commit();
		}
		
		
		public void setFloat(String key, float value){
			_editor.putFloat(key, value);
			_editor.commit();
		}
		
		
		public float getFloat(String key){
			return getFloat(key,0);
		}

		public float getFloat(String key, float defValue){		
			return _pref.getFloat(key, defValue);
		}
		
		public void setInt(String key, int value){
			_editor.putInt(key,value);
			_editor.commit();
		}
		
		public int getInt(String key){
			return getInt(key,0);
		}
		
		public int getInt(String key, int defValue){
			return _pref.getInt(key, defValue);
		}

		public void setLong(String key, long value){
			_editor.putLong(key,value);
			_editor.commit();
		}
		
		public long getLong(String key){
		return getLong(key,0);
	}
		
		public long getLong(String key, int defValue){
			return _pref.getLong(key, defValue);
		}
		
		// Base64 encoding only, not actual encryption.
		public String encryptedString(String string){
			// Base64.DEFAULT adds a trailing line break, so "ab" is stored as "YWI=" plus a
			// newline; decodedString reverses this.
			return Base64.encodeToString(string.getBytes(), Base64.DEFAULT);
		}
		
		public String decryptedString(String string){
			return new String(Base64.decode(string, Base64.DEFAULT));
		}
		
	


		public void setString(String key,String value){
			if(_encryptionKey.isEncryptionKey(key)){
				value = encryptedString(value);
			}
			_editor.putString(key, value);
			_editor.commit();		
		}

		public String getString(String key){
			return getString(key,"");
		}

		public String getString(String key, String defValue){
			String retVal = _pref.getString(key, defValue);
			// The default value is decoded as well when the key is marked, so the default "" from
			// getString(key) decodes to "".
			if(_encryptionKey.isEncryptionKey(key)){
				retVal = decryptedString(retVal);
			}
			return retVal;
		}
		
		public void allClear(){
			// The clear is queued on the shared editor and takes effect on commit, removing every
			// key in this preferences file.
			_editor.clear();
			_editor.commit();
		}
		
		public void setEncryptionKey(EncryptionKey encryptionKey){
			// Only later reads and writes follow the new rule, so values stored under the old rule
			// are not converted.
			_encryptionKey = encryptionKey;
		}		
	}
