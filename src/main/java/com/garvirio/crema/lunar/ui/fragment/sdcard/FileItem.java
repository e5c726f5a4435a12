/*
 * Holds one entry of a file browser list: the file, its display name, a type code, date and time
 * strings, the size and a selection flag. The type code indexes FILE_TYPE_IMAGE_RES to pick the
 * entry's icon, and compareTo orders entries by name without regard to case.
 */
package com.garvirio.crema.lunar.ui.fragment.sdcard;

import com.quavolio.ebook.fourth.R;

import java.io.File;

public class FileItem implements Comparable<FileItem>{

	/**
	 * Icons are indexed by type code, from 0 (DIR) to 6 (APUB). FILE_TYPE_NONE (-1) has no entry,
	 * so it cannot be used as an index.
	 */
	static final int FILE_TYPE_IMAGE_RES[] = {
		R.drawable.icon_sd_folder, 
		R.drawable.icon_sd_upper,
		R.drawable.icon_sd_epub, 
		R.drawable.icon_sd_pdf, 
		R.drawable.icon_sd_zip,
		R.drawable.icon_sd_folder,
		R.drawable.icon_sd_epub,
	};
	
	public static final int FILE_TYPE_NONE		= -1;
	public static final int FILE_TYPE_DIR		= 0;
	public static final int FILE_TYPE_UPDIR		= 1;
	public static final int FILE_TYPE_EPUB		= 2;
	public static final int FILE_TYPE_PDF		= 3;
	static final int FILE_TYPE_KIND		= 4;
	public static final int FILE_TYPE_ZIP		= 4;
	public static final int SDCARDSELECT		= 5;
	public static final int FILE_TYPE_APUB		= 6;
	
	File _file = null;
	String _name = "";
	int _type = FILE_TYPE_NONE;
	String _date = "";
	String _time = "";
	long _fileSize = 0;
	boolean _selected = false;
	
	public FileItem(File file, String name, long fileSize, String date, String time, int type) {
		_file = file;
		_name = name;
		_type = type;
		_date = date;
		_time = time;
		_fileSize = fileSize;
	}

	public void setSelected(boolean selected) {
		_selected = selected;
	}
	
	public boolean getSelected() {
		return _selected;
	}
	
	public File getFile() {
		return _file;
	}
	
	public String getName() {
		return _name;
	}

	public int getType() {
		return _type;
	}
	
	public String getDate() {
		return _date;
	}

	public String getTime() {
		return _time;
	}
	
	public long getFileSize() {
		return _fileSize;
	}

	public void setFile(File _file) {
		this._file = _file;
	}

	@Override
	public int compareTo(FileItem another) {
		if(_name != null)
			return _name.toLowerCase().compareTo(another.getName().toLowerCase());
		else 
			throw new IllegalArgumentException();
	}
	
}
