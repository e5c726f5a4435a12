/*
 * Holds a parsed list of libraries, each one a string map, with an id and a version defaulting to
 * "1". Callers read the list, look up one entry by its "lib_id" value, or get its size through
 * getCount, while getCode and getMessage return fixed values.
 */
package kr.co.pelbenex.ebook.service.library;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.pelbenex.ebook.service.IN3;

public class IN3Library extends IN3 {
	private static final long serialVersionUID = 1L;
	private String id;
	private String version = "1";
	private List<HashMap<String, String>> libraryList = new ArrayList<HashMap<String,String>>();

	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	public List<HashMap<String, String>> getLibraryList() {
		return libraryList;
	}

	public void setLibraryList(List<HashMap<String, String>> libraryList) {
		this.libraryList = libraryList;
	}

	/**
	 * Scans the list in order and returns the first map whose "lib_id" equals the argument, or
	 * null if none match; an entry without a "lib_id" key throws NullPointerException.
	 */
	public HashMap<String, String> getFindByLibraryId(String lib_id) {
		HashMap<String, String> find = null;
		for(HashMap<String, String> library : libraryList) {
			if(library.get("lib_id").equals(lib_id)) {
				find = library;
				break;
			}
		}
		return find;
	}
	
	@Override
	public int getCount() {
		return libraryList == null ? 0 : libraryList.size();
	}

	@Override
	public String getCode() {
		return "0";
	}

	@Override
	public String getMessage() {
		return "";
	}
	
}
