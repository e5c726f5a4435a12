/*
 * Pairs one directory with a list of its files, and orders instances by directory path. It is
 * serializable, so scan results can be saved to a file. checkAndAdd creates the list lazily and
 * re-sorts it after each new file; the other file accessors assume the list was already set.
 */
package udk.android.filescan;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileDirectory implements Serializable, Comparable<FileDirectory> {

	private static final long serialVersionUID = 1L;

	private File dir;

	private List<File> files;

	/**
	 * 목록에 없는 파일이면 추가하고 정렬한다.
	 */
	public boolean checkAndAdd(File add) {
		// Created on the first add, so a directory built without setFiles can still collect files.
		if (this.files == null) {
			this.files = new ArrayList<File>();
		}

		boolean isAdd = true;

		if (this.files.contains(add)) {
			isAdd = false;
		} else {
			this.files.add(add);
			Collections.sort(this.files);
		}

		return isAdd;
	}

	@Override
	public int compareTo(FileDirectory another) {
		return this.dir.compareTo(another.getDir());
	}

	/**
	 * Gives the copy its own list, so adds and removes on one leave the other untouched; dir is
	 * shared.
	 */
	public FileDirectory copy() {
		FileDirectory newObject = new FileDirectory();
		newObject.setDir(this.getDir());
		newObject.setFiles(new ArrayList<File>(this.files));
		return newObject;
	}

	public File getDir() {
		return this.dir;
	}

	public File getFile(int idx) {
		return this.files.get(idx);
	}

	public boolean isEqualDirectory(File dir) {
		return this.dir.equals(dir);
	}

	public boolean isSubDirectoryOf(File parentDir) {
		return !this.isEqualDirectory(parentDir)
				&& this.dir.getAbsolutePath().indexOf(
						parentDir.getAbsolutePath()) >= 0;
	}

	public boolean seekAndRemove(File remove) {
		return this.files.remove(remove);
	}

	public void setDir(File dir) {
		this.dir = dir;
	}

	public void setFiles(List<File> files) {
		this.files = files;
	}

	public int size() {
		return this.files.size();
	}

}
