/*
 * Small file-system helpers: copying one file, deleting a directory tree, searching a tree for
 * files with an exact name, reading a name's extension and touching a path. Each method stands
 * alone and keeps no state between calls.
 */
package udk.android.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {
	
	/**
	 * 파일 복사
	 * 
	 * @param srcFile
	 * @param destFile
	 */
	public static boolean copyFileSimply(File srcFile, File destFile) {
		// Creates any missing parent directories of the destination first, then copies through
		// IOUtil.streamBytes. An exception during setup or copying prints its message and returns
		// false. Failures while closing are only printed, and the method still returns true.
		FileInputStream is = null;
		FileOutputStream os = null;
		try {
			File parentDirs = destFile.getParentFile();
			if (parentDirs != null && !parentDirs.exists()) {
				parentDirs.mkdirs();
			}

			is = new FileInputStream(srcFile);
			os = new FileOutputStream(destFile);
			IOUtil.streamBytes(is, os);
		} catch (Exception e) {
			System.out.println("FILE COPY FAILURE : " + e.getMessage());
			return false;
		} finally {
			try {
				if (is != null) {
					is.close();
				}

				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	public static boolean copyFileSimply(String srcFilePath, String destFilePath) {
		return copyFileSimply(new File(srcFilePath), new File(destFilePath));
	}

	/**
	 * 하위 파일까지 포함하여 삭제 (항상 true 반환)
	 * 
	 * @param file
	 * @return
	 */
	public static boolean deleteFileWithSub(File file) {
		if (file.exists()) {
			File subFile = file;
			// Walks down from the root, always taking the first child, until it reaches a file or
			// an empty directory; it deletes that and restarts from the root. The loop ends once
			// the root itself is deleted. Example: root/a/x.txt takes three passes, deleting
			// x.txt, then a, then root.
			while (true) {
				File[] files = subFile.listFiles();
				if (files == null || files.length == 0) {
					// If a delete fails, the same leaf would be found again, so the walk stops there.
					if (!subFile.delete() || subFile.equals(file)) {
						break;
					}
					subFile = file;
				} else {
					subFile = files[0];
				}
			}
		}
		// Returns true whatever happened, including when the path did not exist or a delete
		// failed.
		return true;
	}
	
	/**
	 * Matches names by exact, case-sensitive equality, not by pattern. Files directly in rootDir
	 * are checked before any subdirectory, and subdirectories are searched depth-first in
	 * listFiles order. The first hit in that order is returned, or null if there is none.
	 */
	public static File find(File rootDir, final String filter, boolean recursive) {
		File[] files = rootDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return !pathname.isDirectory();
			}
		});

		// listFiles returns null when rootDir is not a directory or cannot be listed; the array is
		// used only when AssignChecker.isAssigned accepts it.
		if (AssignChecker.isAssigned(files)) {
			for (File file : files) {
				if (file.getName().equals(filter)) {
					return file;
				}
			}
		}

		if (!recursive) {
			return null;
		} else {
			files = rootDir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.isDirectory();
				}
			});

			if (AssignChecker.isAssigned(files)) {
				for (File file : files) {
					File find = find(file, filter, recursive);
					if (find != null) {
						return find;
					}
				}
			}
			return null;
		}
	}
	
	/**
	 * Runs the same search as find but collects every match. A directory's own files come before
	 * those of its subdirectories, and an empty list, never null, is returned when nothing
	 * matches.
	 */
	public static List<File> findAll(File rootDir, final String filter,
			boolean recursive) {
		List<File> result = new ArrayList<File>();
		File[] files = rootDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return !pathname.isDirectory();
			}
		});

		if (AssignChecker.isAssigned(files)) {
			for (File file : files) {
				if (file.getName().equals(filter)) {
					result.add(file);
				}
			}
		}

		if (recursive) {
			files = rootDir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.isDirectory();
				}
			});
			if (AssignChecker.isAssigned(files)) {
				for (File file : files) {
					List<File> subResult = findAll(file, filter, recursive);
					if (subResult != null) {
						result.addAll(subResult);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Extract an extension from a filename.
	 * Example: "document.txt" -> "txt".
	 * 
	 * @param filename
	 * @return
	 */
	public static String getExtension(String filename) {
		int dotPos = filename.lastIndexOf('.');
		// A dot at the very end gives null, as no dot does. A leading dot counts, so ".profile"
		// gives "profile", and "a.tar.gz" gives "gz".
		if (0 <= dotPos && dotPos != filename.length() - 1) {
			return filename.substring(dotPos + 1);
		} else {
			return null;
		}
	}

	/**
	 * When the path does not exist, creates it as an empty file by opening and closing an output
	 * stream, making missing parent directories first. An existing file keeps its content. In both
	 * cases the modification time is then set to the current time.
	 */
	public static void touch(String path) throws IOException {
		File file = new File(path);
		if (!file.exists() || file.isDirectory()) {
			FileOutputStream os = null;
			try {
				if (!file.exists() || file.isDirectory()) {
					File dieOf = file.getParentFile();

					if (dieOf != null && !dieOf.exists()) {
						dieOf.mkdirs();
					}
				}
				os = new FileOutputStream(file);
			} finally {
				CloseUtil.close(os);
			}
		}
		file.setLastModified(System.currentTimeMillis());
	}

}
