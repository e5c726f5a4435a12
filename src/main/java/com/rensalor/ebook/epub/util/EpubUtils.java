/*
 * Static helpers for EPUB package metadata: they take the OPF directory, split property and href
 * strings, parse and format ISO 8601 dates, handle `urn:` ids, strip CDATA wrappers and turn file
 * URIs into paths. The only shared state is the two lazily built `SimpleDateFormat` instances.
 * `SimpleDateFormat` is not thread-safe, so each use locks the instance itself.
 */
package com.rensalor.ebook.epub.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EpubUtils {

	private final static Logger sLogger = LoggerFactory.getLogger(EpubUtils.class.getSimpleName());
	

	/**
	 * get package name from opf path (OPS folder name or empty)
	 */
	public static String getPackageName(String opfName){
		// Example: "OEBPS/content.opf" gives "OEBPS". "content.opf", or a separator at index 0,
		// gives "".
		int lastIdx = opfName.lastIndexOf(File.separator);
		return lastIdx > 0 ? opfName.substring(0, lastIdx) : "";	
	}
	
	
	public static String[] splitProperties(String properties){
		// Null stays null. "nav scripted" gives ["nav","scripted"]; leading whitespace yields an
		// empty first element.
		return properties == null ? null : properties.split("\\s+");
	}
	
	public static String[] splitHref(String href){
		// "ch1.xhtml#p3" gives ["ch1.xhtml","p3"]. "ch1.xhtml#" gives ["ch1.xhtml"], because
		// `split` drops trailing empty strings.
		String[] results = href.split("#");
		if(results.length == 1 && results[0].endsWith("#")){
			results[0] = results[0].substring(0, results[0].length()-1);
		}
		return results;
	}
	
	private static final String REGEX_SSS = "\\.\\d{1,3}";
	private static final String REGEX_TZD = ".*(\\+|\\-)\\d{2}:\\d{2}$";
	private static final String REGEX_TZD_JAVA = ".*(\\+|\\-)\\d{2}\\d{2}$";
	
	/**
	 * Volatile so the double-checked lazy creation below publishes a fully built instance to other
	 * threads.
	 */
	private  static volatile SimpleDateFormat iso8601DateFormat;
	private static volatile SimpleDateFormat utcDateFormat;
	private static SimpleDateFormat getIso8601DateFormat(){
		if(iso8601DateFormat == null){
			synchronized(EpubUtils.class ){
				if(iso8601DateFormat == null){
					// The `Z` pattern letter parses offsets like "+0900" with no colon, which is
					// why `parseEpubDate` rewrites its input first.
					iso8601DateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.KOREA);
				}
			}
		}
		return iso8601DateFormat;
	}
	private static SimpleDateFormat getUtcDateFormat(){
		if(utcDateFormat== null){
			synchronized (EpubUtils.class) {
				if(utcDateFormat == null){
					utcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.KOREA);
					// The time zone is UTC and 'Z' is a literal, so the output always ends in "Z".
					utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				}
			}
		}
		return utcDateFormat;
	}
	
	/**
	 * parse iso8601 format date string (e.g. 2014-09-06T01:04:10Z)
	 */
	public static Date parseEpubDate(String iso8601form){
		Date date = null;
		String s = iso8601form;

		// remove milliseconds
		s = s.replaceAll(REGEX_SSS, "");
		
		// "...10Z" becomes "...10+0000", and "...10+09:00" loses its last colon to become
		// "...10+0900". Input without any offset fails to parse.
		if(s.endsWith("Z")){
			s = s.replace("Z", "+0000");
		}else if(s.matches(REGEX_TZD)){
			int lastColon = s.lastIndexOf(':');
			s = s.substring(0, lastColon) + s.substring(lastColon + 1);
		}
		
		try {
			SimpleDateFormat format = getIso8601DateFormat();
			synchronized (format) {
				date = format.parse(s);
			}
		} catch (Exception e) {
			// On any parse failure the method returns null, so callers must check for it.
			sLogger.info("fail to parse date value "+iso8601form);
			sLogger.debug("error : " + e);
		}
		
		return date;
	}
	
	
	/**
	 * format date to iso8601 (without milliseconds)
	 */
	public static String formatEpubDate(Date date) {
		String s;
		SimpleDateFormat format = getUtcDateFormat();
		synchronized (format) {
			s = format.format(date);
		}
		
		// If the output ends in a four-digit offset, a colon is inserted: "+0900" becomes
		// "+09:00". UTC output ends in "Z" and is returned unchanged.
		if(s.matches(REGEX_TZD_JAVA)){
			s = s.substring(0, s.length()-2) + ":"+ s.substring(s.length()-2);
		}
		return s;
	}
	
	


	private static final String REG_URN_FORMAT = "urn:\\w+:.*";
	public final static String URN_TYPE_ISBN = "isbn";
	public final static String URN_TYPE_UUID = "uuid";
	
	/**
	 * check urn format e.g.) urn:uuid:0c861882-618e-4139-9847-d074f3534852
	 */
	public static boolean isUrnForm(String text) {
		// The length check rejects "urn:" alone. The type part must be word characters followed by
		// a colon.
		return (text != null && text.length() > 4 && text.matches(REG_URN_FORMAT));
	}
	
	
	/**
	 * parse urn id string e.g.) urn:isbn:9781480019898 -> [isbn] [9781480019898]
	 * @return String[2]
	 */
	public static String[] parseUrn(String text) {
		String[] ss = null;
		if(!isUrnForm(text)){
			ss = null;
		}else{
			ss = new String[2];

			// "urn:isbn:9781480019898" becomes "isbn:9781480019898". The colon at index 4 splits
			// it into "isbn" and the id; any later colons stay in the id.
			String schemeStrippted = text.substring(4);
			int colonIndex = schemeStrippted.indexOf(':');
			String type = schemeStrippted.substring(0, colonIndex);
			String id = schemeStrippted.substring(colonIndex+1);
			ss[0] = type;
			ss[1] = id;
		}
		return ss;
	}
	
	/**
	 * generate UUID id. e.g.) urn:uuid:0c861882-618e-4139-9847-d074f3534852
	 */
	public static String generateUuid(){
		String uuid = UUID.randomUUID().toString();
		return "urn:uuid:"+uuid;
	}
	
	private final static String CDATA_PREFIX = "<![CDATA[";
	private final static String CDATA_SURFIX = "]]>";
	
	/**
	 * parse text from xml CDATA strig
	 */
	public static String parseCdata(String cdata){
		String text = null;
		
		// Null in gives null out. The prefix and suffix are each removed once and independently,
		// so text with only one of them loses just that one.
		if(cdata == null){
			text = null;
		}else{
			text = cdata;
			if(text.startsWith(CDATA_PREFIX)){
				text = text.substring(CDATA_PREFIX.length());
			}
			if(text.endsWith(CDATA_SURFIX)){
				text = text.substring(0, text.length()-CDATA_SURFIX.length());
			}
		}
		return text;
	}
	
	/**
	 * convert uri to local path
	 */
	public static String getLocalPath(String uri){
		String localPath = uri;
		if(uri.startsWith("file:///")){
			localPath = uri.substring(7);
		}else if(uri.startsWith("file://")){
			localPath = uri.substring(6);
		}
		return localPath;
	}

}
