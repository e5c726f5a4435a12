/*
 * Mutable progress record handed to scan listeners during a scan.
 */
package udk.android.filescan;

import android.content.Context;

import java.io.File;

public class FileScanEvent {

	public Context context;

	public File target;

	public int total;

	public int current;

}
