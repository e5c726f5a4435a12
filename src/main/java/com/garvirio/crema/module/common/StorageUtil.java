package com.garvirio.crema.module.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Finds the removable card (micro SD) among the storages the app may write to.
 */
public class StorageUtil {

	/**
	 * The app's folder on the removable card, or "" when no card is mounted.
	 */
	public static String getMicroSDCardDirectory(Context context) {
		// An entry can be null for a storage that is not available. The first removable, mounted
		// entry wins.
		File[] dirs = context.getExternalFilesDirs(null);
		for (File dir : dirs) {
			if (dir != null && Environment.isExternalStorageRemovable(dir)
					&& Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
				return dir.getPath();
			}
		}
		return "";
	}

	public boolean isRemovebleSDCardMounted(Context context) {
		return getMicroSDCardDirectory(context).length() > 0;
	}
}
