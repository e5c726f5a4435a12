package udk.android.util;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ConfigureFileManager {

	private HashMap values;
	private String filePath;

	/**
	 * ConfigureFile을 읽기위한 생성자
	 * @param classInPackage 리소스를 검색할 기준 class
	 * @param classpathFileName 검색할 리소스 파일명
	 * @throws Exception
	 */
	public ConfigureFileManager(Class classInPackage, String classpathFileName) throws Exception {
		// The resource must exist; a missing one makes getResource return null and this line
		// throws before any file is read. It is read through its URL, in the charset a FileReader
		// uses, so one in a folder whose path has spaces, or inside a jar, reads as well.
		this(classInPackage.getResource(classpathFileName).openStream(), Charset.defaultCharset().name());
	}


	/**
	 * ConfigureFile을 읽기위한 생성자. 
	 * @param filename
	 * @throws Exception
	 */
	public ConfigureFileManager(String filename) throws Exception {
		this(filename, false);
	}

	/**
	 * ConfigureFile을 읽기위한 생성자. update로 넣은 set 값을 commit 으로 파일에 쓰도록 명시.
	 * @param filename
	 * @param configureFile 설정파일로 사용할 목적인 경우 true
	 * @throws Exception
	 */
	public ConfigureFileManager(String filename, boolean configureFile) throws Exception {
		// Only a configure-file instance remembers its path, so commit writes nothing for the
		// other constructors.
		if(configureFile) {
			filePath = filename;
			FileUtil.touch(filename);
		}

		values = new HashMap();

		List lines = IOUtil.readListFromTextFile(filename);
		String line =  null;

		if(AssignChecker.isAssigned(lines)) {
			for(int i = 0;i < lines.size();i++) {
				line = (String)lines.get(i);
				line = line.trim();
				// A line needs a non-empty key before the first '=', so "=x" and lines without '='
				// are skipped; later values overwrite earlier ones for a duplicate key.
				if(!line.startsWith("#") && line.indexOf("=") > 0) {
					String key = line.substring(0, line.indexOf("="));
					// Only the first '=' splits, so "a=b=c" gives key "a" and value "b=c".
					String value = line.substring(line.indexOf("=")+1);
					values.put(key.trim(), value.trim());
				}
			}
		}
	}

	public ConfigureFileManager(InputStream is, String charset) throws Exception {
		values = new HashMap();

		List lines = IOUtil.readListFromInputStream(is, charset);
		String line =  null;

		if(AssignChecker.isAssigned(lines)) {
			for(int i = 0;i < lines.size();i++) {
				line = (String)lines.get(i);
				line = line.trim();
				if(!line.startsWith("#") && line.indexOf("=") > 0) {
					String key = line.substring(0, line.indexOf("="));
					String value = line.substring(line.indexOf("=")+1);
					values.put(key.trim(), value.trim());
				}
			}
		}
	}

	/**
	 * 변경사항을 파일로 저장.
	 * configureFile 을 true 로 지정해 생성한 instance인 경우만 가능.
	 * @param charset
	 * @throws Exception
	 */
	public void commit(String charset) throws Exception {
		if(this.filePath != null) {
			File configureFile = new File(this.filePath);
			
			File parent = configureFile.getParentFile();
			
			if(parent != null && (parent.exists() == false || parent.isDirectory() == false))
				parent.mkdirs();
			
			// HashMap order is not kept, so the written file loses the original line order and
			// every comment line.
			Iterator keySet = values.keySet().iterator();
			StringBuffer lines = new StringBuffer();
			
			String key;
			Object value;
			
			while(keySet.hasNext()) {
				key = (String)keySet.next();
				value = values.get(key);
				
				lines.append(key + "=" + value + "\n");
			}
			
			IOUtil.writeStringToFile(this.filePath, lines.toString(), charset);
		}
			
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean def) {
		String value = (String)values.get(key);
		if("true".equalsIgnoreCase(value)) {
			return true;
		} else if("false".equalsIgnoreCase(value)) {
			return false;
		} else {
			return def;
		}
	}

	public String getConfigureInfo() {
		return VOSummaryUtil.getSummaryStr(values);
	}

	public float getFloat(String key) {
		return getFloat(key, 0.0f);
	}

	/**
	 * A missing key or unparsable text falls back to def, because parsing null throws and is
	 * caught here.
	 */
	public float getFloat(String key, float def) {
		float res = 0;

		try {
			String value = (String)values.get(key);
			res = Float.parseFloat(value);
		} catch(Exception e) {
			res = def;
		}

		return res;
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int def) {
		int res = 0;

		try {
			String value = (String)values.get(key);
			res = Integer.parseInt(value);
		} catch(Exception e) {
			res = def;
		}

		return res;
	}

	public Iterator getKeys() {
		return values.keySet().iterator();
	}

	public long getLong(String key) {
		return getLong(key, 0);
	}

	public long getLong(String key, long def) {
		long res = 0;

		try {
			String value = (String)values.get(key);
			res = Long.parseLong(value);
		} catch(Exception e) {
			res = def;
		}

		return res;
	}

	public String getString(String key) {
		return (String)values.get(key);
	}

	public String getString(String key, String def) {
		String res = (String)values.get(key);

		return res != null ? res : def;
	}

	public void update(String key, Object value) {
		// Values are stored as text so the typed getters can parse them; a null value throws here.
		values.put(key, value.toString());
	}

}
