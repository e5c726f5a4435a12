/*
 * Orders arrays of File by name, modification time or size, chosen by one of six int codes. The
 * static compareTo gives that ordering for two files directly, while sort gets it from a TreeSet.
 * In sort, each plain File is rebuilt through reflection as an instance of an anonymous File
 * subclass whose compareTo encodes the chosen order. Each ZipEntryFile is instead given the code
 * through setSortMethod and added as it is. The returned array therefore holds these new objects
 * rather than the caller's elements, except for ZipEntryFile entries.
 */
package udk.android.util;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.TreeSet;

/**
 * ZipFile Entry 를 대상으로 Compare를 사용하기 위해 File을 상속
 * 
 *
 */
public class FileSorter {

    /**
     * Sort codes accepted by compareTo and sort; each odd value sorts ascending by a key, and the
     * even value after it sorts descending by the same key.
     */
    public static final int FILESORT_METHOD_NAME_ASC = 1;
    public static final int FILESORT_METHOD_NAME_DESC = 2;
    public static final int FILESORT_METHOD_DATE_ASC = 3;
    public static final int FILESORT_METHOD_DATE_DESC = 4;
    public static final int FILESORT_METHOD_SIZE_ASC = 5;
    public static final int FILESORT_METHOD_SIZE_DESC = 6;
    
    /**
     * 1 : file1 이 크다
     * -1 : file2 가 크다
     * 
     * @param method
     * @param file1
     * @param file2
     * @return
     */
    public static int compareTo(int method, File file1, File file2) {
        // Name order compares lower-cased absolute paths one char at a time, and when one path is
        // a prefix of the other the longer one is larger. Equal paths give -1 rather than 0.
        // Example: "/a/b" against "/a/bc" ends the loop equal after four chars and returns -1.
        if (method == FILESORT_METHOD_NAME_ASC) {
            String e1Path = file1.getAbsolutePath().toLowerCase();
            String e2Path = file2.getAbsolutePath().toLowerCase();
            int lengthCommonMin = Math.min(e1Path.length(), e2Path.length());
            for (int j = 0; j < lengthCommonMin; j++) {
                if (e1Path.charAt(j) < e2Path.charAt(j)) {
                    return -1;
                } else if (e1Path.charAt(j) > e2Path.charAt(j)) {
                    return 1;
                }
            }

            return (e1Path.length() > e2Path.length()) ? 1 : -1;
        } else if (method == FILESORT_METHOD_NAME_DESC) {
            String e1Path = file1.getAbsolutePath().toLowerCase();
            String e2Path = file2.getAbsolutePath().toLowerCase();
            int lengthCommonMin = Math.min(e1Path.length(), e2Path.length());
            for (int j = 0; j < lengthCommonMin; j++) {
                if (e1Path.charAt(j) < e2Path.charAt(j)) {
                    return 1;
                } else if (e1Path.charAt(j) > e2Path.charAt(j)) {
                    return -1;
                }
            }

            return (e1Path.length() > e2Path.length()) ? -1 : 1;
        } else if (method == FILESORT_METHOD_DATE_ASC) {
        	// Equal timestamps take the second branch, so ascending returns -1 and descending
        	// returns 1; no branch of this method returns 0.
        	return (file1.lastModified() > file2.lastModified()) ? 1 : -1;
        } else if (method == FILESORT_METHOD_DATE_DESC) {
        	return (file1.lastModified() > file2.lastModified()) ? -1 : 1;
        } else if (method == FILESORT_METHOD_SIZE_ASC) {
        	return (file1.length() > file2.length()) ? 1 : -1;
        } else if (method == FILESORT_METHOD_SIZE_DESC) {
        	return (file1.length() > file2.length()) ? -1 : 1;
        } else {
        	// Any code outside the six returns 1 for every pair.
        	return 1;
        }
    }
    
	/**
	 * TreeSet을 이용하여 정렬한 후 배열을 리턴
	 * 
	 * @param method
	 * @param files
	 * @return
	 * @throws Exception
	 */
	public static File[] sort(final int method, File[] files)
			throws Exception {
		// clazz stays null for a code outside the six, so such a code may only be passed when
		// every element is a ZipEntryFile; otherwise the constructor lookup dereferences null.
		Class<? extends File> clazz = null;
		if (method == FILESORT_METHOD_NAME_ASC) {
			// This instance, built from an empty path, exists only to obtain its anonymous class;
			// the File(String) constructor of that class is later called reflectively for each
			// real path.
			clazz = new File("") {
				private static final long serialVersionUID = -4838685290778453582L;

				@Override
				public final int compareTo(File file) {
					String e1Path = getAbsolutePath().toLowerCase();
					String e2Path = file.getAbsolutePath().toLowerCase();
					int lengthCommonMin = Math
							.min(e1Path.length(), e2Path.length());
					for (int j = 0; j < lengthCommonMin; j++) {
						if (e1Path.charAt(j) < e2Path.charAt(j)) {
							return -1;
						} else if (e1Path.charAt(j) > e2Path.charAt(j)) {
							return 1;
						}
					}

					return (e1Path.length() > e2Path.length()) ? 1 : -1;
				}
			}.getClass();
		} else if (method == FILESORT_METHOD_NAME_DESC) {
			clazz = new File("") {
				private static final long serialVersionUID = -5170094974895096657L;

				@Override
				public final int compareTo(File file) {
					String e1Path = getAbsolutePath().toLowerCase();
					String e2Path = file.getAbsolutePath().toLowerCase();
					int lengthCommonMin = Math
							.min(e1Path.length(), e2Path.length());
					for (int j = 0; j < lengthCommonMin; j++) {
						if (e1Path.charAt(j) < e2Path.charAt(j)) {
							return 1;
						} else if (e1Path.charAt(j) > e2Path.charAt(j)) {
							return -1;
						}
					}

					return (e1Path.length() > e2Path.length()) ? -1 : 1;
				}
			}.getClass();
		} else if (method == FILESORT_METHOD_DATE_ASC) {
			clazz = new File("") {
				private static final long serialVersionUID = -6543950233203340595L;

				@Override
				public final int compareTo(File file) {
					return (this.lastModified() > file.lastModified()) ? 1 : -1;
				}
			}.getClass();
		} else if (method == FILESORT_METHOD_DATE_DESC) {
			clazz = new File("") {
				private static final long serialVersionUID = -1670532984100445951L;

				@Override
				public final int compareTo(File file) {
					return (this.lastModified() > file.lastModified()) ? -1 : 1;
				}
			}.getClass();
		} else if (method == FILESORT_METHOD_SIZE_ASC) {
			clazz = new File("") {
				private static final long serialVersionUID = -3747187948721544803L;

				@Override
				public final int compareTo(File file) {
					return (this.length() > file.length()) ? 1 : -1;
				}
			}.getClass();
		} else if (method == FILESORT_METHOD_SIZE_DESC) {
			clazz = new File("") {
				private static final long serialVersionUID = -5889627805990582608L;

				@Override
				public final int compareTo(File file) {
					return (this.length() > file.length()) ? -1 : 1;
				}
			}.getClass();
		}

		// The set uses natural ordering, which reaches each element's overridden compareTo. Since
		// none of those returns 0, the set never treats two elements as equal, so files with the
		// same name, date or size are all kept.
		TreeSet<File> set = new TreeSet<File>();
		for (int i = 0; i < files.length; i++) {
			// ZipEntryFile objects carry their own ordering, so they only receive the code and go
			// into the set unchanged.
			if (files[i] instanceof ZipEntryFile) {
				ZipEntryFile dump = (ZipEntryFile) files[i];
				dump.setSortMethod(method);
				set.add(dump);
			} else {
				// The anonymous classes are declared in a static method and so have no enclosing
				// instance; their constructor takes just the path String, which matches this
				// lookup.
				Constructor<? extends File> constructor = clazz
						.getDeclaredConstructor(String.class);
				set.add(constructor.newInstance(files[i].getAbsolutePath()));
			}
		}

		// The set iterates in its sort order, so the array comes out sorted.
		return set.toArray(new File[0]);
	}
}
