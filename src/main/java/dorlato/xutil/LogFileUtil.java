/*
 * Manages log files by the date found in their names. A SimpleDateFormat pattern is turned into a
 * regex, and the match it finds either is compared against a retention cutoff to decide deletion
 * or names a per-date subdirectory the file is moved into. Logging goes through any object with
 * error(Object) and info(Object) methods, called by reflection, and is skipped when that object is
 * null.
 */
package dorlato.xutil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogFileUtil {

	/**
	 * Only the first yyyy, MM and dd are replaced by digit classes; every other character stays as
	 * literal regex text. Example: "yyyy-MM-dd" becomes "[0-9]{4}-[0-9]{2}-[0-9]{2}".
	 */
	public static String datePatternToRegex(String datePattern) {
		String regex = datePattern;
		int start = 0;
		if ((start=datePattern.indexOf("yyyy")) >= 0) {
			regex = datePattern.substring(0, start) + "[0-9]{4}" + datePattern.substring(start+4);
		}
		if ((start=regex.indexOf("MM")) >= 0) {
			regex = regex.substring(0, start) + "[0-9]{2}" + regex.substring(start+2);
		}
		if ((start=regex.indexOf("dd")) >= 0) {
			regex = regex.substring(0, start) + "[0-9]{2}" + regex.substring(start+2);
		}
		return regex;
	}

	/**
	* @param dateFormat dateFormat for the filename in this function
	*/
	public static void expireFiles(File dir, SimpleDateFormat dateFormat, int keepDays, Object log, String logPrefix) {
		if (keepDays < 0) return;	// saved always

		Calendar firstSavedDay = Calendar.getInstance();
		// With keepDays 7 the cutoff is now minus 8 days, and a file is deleted only when its
		// parsed date is strictly before it.
		firstSavedDay.add(Calendar.DATE, -1 * (keepDays+1));

		// dir must be a readable directory, since list() returns null otherwise.
		String [] filenames = dir.list();
		Arrays.sort(filenames);
		for (int i=0; i<filenames.length; i++) {
			File file = new File(dir, filenames[i]);
			if (file.isDirectory()) continue;

			String regex = datePatternToRegex(dateFormat.toPattern());
			Matcher m = Pattern.compile(regex).matcher(filenames[i]);
			String dateOfFilename = null;
			if (m.find()) dateOfFilename = m.group(0);
			if (dateOfFilename != null) {	// valid filename
				Calendar c = Calendar.getInstance();
				try {
					// If parsing fails, c keeps the current time, so the file falls after the
					// cutoff and is kept.
					c.setTime(dateFormat.parse(dateOfFilename));
				} catch (ParseException pe) {
					if (log != null) {
						// log is expected to be a commons-logging Log, called reflectively
						try {
							// A log object without such a method makes this throw RuntimeException
							// and ends the whole pass.
							log.getClass().getMethod("error", new Class[] {Object.class}).invoke(log, new Object[] {logPrefix+pe+", in FileMoveUtil.expire()"});
						} catch (Exception e) {
							throw new RuntimeException("commons-logging required: "+e);
						}
					}
				}
				if (c.before(firstSavedDay)) {
					String filepath = file.getPath();
					file.delete();

					if (log != null) {
						try {
							log.getClass().getMethod("info", new Class[] {Object.class}).invoke(log, new Object[] {logPrefix+"expired-file deleted : "+filepath});
						} catch (Exception e) {
							throw new RuntimeException("commons-logging required: "+e);
						}
					}
				}
			}
		}
	}

	public static void moveFile(File file, File dir, SimpleDateFormat dateFormat, Object log, String logPrefix) {
		moveFile(file, dir, (dateFormat != null ? Pattern.compile(datePatternToRegex(dateFormat.toPattern())):null), log, logPrefix);
	}

	public static void moveFile(File file, File dir, Pattern filenameRegex, Object log, String logPrefix) {
		File target = null;
		
		String filename = file.getName();
		// The first regex match in the name becomes a subdirectory of dir, created when absent. A
		// name with no match, or a null regex, goes straight into dir. Example: with pattern
		// yyyyMMdd, a name holding eight digits is moved into the subdirectory named by those
		// digits.
		if (filenameRegex != null) {
			Matcher m = filenameRegex.matcher(filename);
			String dateOfFilename = null;
			if (m.find()) dateOfFilename = m.group(0);
			if (dateOfFilename != null) {	// valid filename
				File parentDir = new File(dir, dateOfFilename);
				if (!parentDir.exists()) parentDir.mkdirs();
				
				target = new File(parentDir, filename);
			}
		}
		if (target == null) target = new File(dir, filename);
		file.renameTo(target);
		
		try {
			if (log != null) {
				log.getClass().getMethod("info", new Class[] {Object.class}).invoke(log, new Object[] {logPrefix+"'"+filename+"' moved : "+target.getPath()});
			}
		} catch (Exception e) {
			throw new RuntimeException("commons-logging required: "+e);
		}
	}

	public static void moveFiles(File dir, String prefix, File toDir, SimpleDateFormat dateFormat, Object log, String logPrefix) {
		Pattern filenameRegex = null;
		if (dateFormat != null) filenameRegex = Pattern.compile(datePatternToRegex(dateFormat.toPattern()));

		String [] filenames = dir.list();
		Arrays.sort(filenames);
		for (int i=0; i<filenames.length; i++) {
			// Only non-directory entries whose names start with prefix are moved, in sorted name
			// order, and the regex is compiled once for all of them.
			if (!filenames[i].startsWith(prefix)) continue;

			File file = new File(dir, filenames[i]);
			if (file.isDirectory()) continue;
			moveFile(file, toDir, filenameRegex, log, logPrefix);
		}
	}
	
}
