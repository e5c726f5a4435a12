/*
 * Wraps java.util.regex for finding, replacing, splitting and testing, and reuses compiled
 * Matchers through a per-thread pool keyed by pattern text. Methods that take a String pattern
 * borrow a Matcher with getMatcher, use it, then return it with recycleMatcher. The Pattern
 * overloads use a fresh Matcher and skip the pool. Borrowing empties the pool slot, so a nested
 * call on the same thread with the same pattern compiles its own Matcher instead of resetting one
 * that is in use.
 */
package udk.android.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import udk.android.code.KeepName;

@SuppressWarnings("unchecked")
@KeepName
public class RegexUtil implements Serializable
{
	private static final long serialVersionUID = -6849358413016619132L;
	
	public static final String WHITESPACE = "\\s";
	public static final String AMP = "&";
	public static final String ESCAPED_AMP = "&amp;";
	
	private static final String FIRSTWORD = "^([^\\s]*).*$"; /* 첫번째 단어 추출 */ 
	
	/**
	 * This is the per-thread pool: each thread's value is used as a Map from pattern string to an
	 * idle Matcher.
	 */
	private static final ThreadLocal THREAD_LOCAL_MATCHER_MAP = new HashMapThreadLocal();
	
	public static String findFirst(String matchString, String pattern, int group){
		Matcher matcher = getMatcher(pattern, matchString);
		
		String foundString = null;
		
		if(matcher.find()){
			// A group of 0 or below returns the whole match. For example, "ab12" with
			// "([a-z]+)(\d+)" gives "12" for group 2 and "ab12" for group 0.
			foundString = (group > 0)? matcher.group(group) : matcher.group();
		}
		
		recycleMatcher(matcher);
		
		return foundString;
	}
	
	public static  String findFirst(String matchString, Pattern pattern, int group){
		Matcher matcher = pattern.matcher(matchString);
		
		String foundString = null;
		
		if(matcher.find()){
			foundString = (group > 0)? matcher.group(group) : matcher.group();
		}
		
		return foundString;
	}
	
	public static String findParameterValue(String queryString, String name){
		// Group 3 is the text between "name=" and the next '&' or the end, so "a=1&b=2" with name
		// "b" gives "2". The name is inserted into the regex unescaped, so any regex
		// metacharacters in it are read as syntax.
		return findFirst(queryString, "(^|\\"+ AMP +")("+ name + "=)(.+?)($|\\"+ AMP +")", 3); 
	}
	
	public static String findParameterValueFormURL(String url, String name){
		// Also accepts '?' before the name, so "/p?id=5&k=1" with "id" gives "5".
		return findFirst(url, "(^|\\"+ AMP +"|\\?)("+ name + "=)(.+?)($|\\"+ AMP +")", 3); 
	}
	
	public static  String getFirstWord(String target){
		// Group 1 is the leading run of non-whitespace: "hello world" gives "hello" and " x" gives
		// "". Because '.' stops at a line break, text with a line break followed by more content
		// fails matches() and yields null.
		Matcher m = getMatcher(FIRSTWORD, target);
		
		String fristWord = null;
		
		if(m != null && m.matches()){
			fristWord = m.group(1);
		}
		
		recycleMatcher(m);
		
		return fristWord;
	} 
	
	public static Matcher getMatcher(String pattern, CharSequence input){
		if(pattern == null){
			throw new IllegalArgumentException("String 'pattern' must not be null");
		}
		
		Map localMatcherMap = (Map)THREAD_LOCAL_MATCHER_MAP.get();
		
		Matcher matcher = (Matcher)localMatcherMap.get(pattern);
		
		if(matcher == null){
			matcher = Pattern.compile(pattern).matcher(input);
		} else {
			// Clearing the slot marks the Matcher as lent out until recycleMatcher stores it
			// again.
			localMatcherMap.put(pattern, null);
			matcher.reset(input);
		}
		
		return matcher;
	}
	
	public static void main(String[] args) throws Exception {
	}
	
	public static String[] match(String target, String pattern){
		Matcher m = getMatcher(pattern, target);
		
		List matchedList = new ArrayList();
		
		while(m.find()){
			matchedList.add(m.group());
		}
		
		recycleMatcher(m);
		
		// Returns null, not an empty array, when no match is found.
		return (String[])(AssignChecker.isEmpty(matchedList)? null : matchedList.toArray(new String[0]));
	}
	
	public static String[] match(String target, Pattern pattern){
		Matcher m = pattern.matcher(target);
		
		List matchedList = new ArrayList();
		
		while(m.find()){
			matchedList.add(m.group());
		}
		
		return (String[])(AssignChecker.isEmpty(matchedList)? null : matchedList.toArray(new String[0]));
	}
	
	public static  boolean matches(String pattern, CharSequence input){
		// Same as testEquals, but the pattern comes first and the whole input must match.
		Matcher matcher = getMatcher(pattern, input);
		
		boolean matches = matcher.matches();
		
		recycleMatcher(matcher);
		
		return matches;
	}
	
	/**
	 * Stores the Matcher under its pattern text, replacing any idle one there. Callers must not
	 * use it afterwards, because the next getMatcher for that pattern resets it.
	 */
	public static void recycleMatcher(Matcher matcher){
		((Map)THREAD_LOCAL_MATCHER_MAP.get()).put(matcher.pattern().pattern(), matcher);
	}
	
	public static String replaceAll(String regex, CharSequence source, String replacement){
		Matcher matcher = getMatcher(regex, source);
		
		String replacedString = matcher.replaceAll(replacement);
		
		recycleMatcher(matcher);
		
		return replacedString;
	}

	public static  String replaceFirst(String pattern, CharSequence input, String replacement){
		Matcher matcher = getMatcher(pattern, input);
		
		String replacedString = matcher.replaceFirst(replacement);
		
		recycleMatcher(matcher);
		
		return replacedString;
	}
	
	public static String[] split(String patternString, CharSequence input){
		Matcher matcher = getMatcher(patternString, input);
		
		// The pooled Matcher only supplies its compiled Pattern, and Pattern.split drops trailing
		// empty strings.
		String[] splitedArray = matcher.pattern().split(input);
		
		recycleMatcher(matcher);
		
		return splitedArray;
	}
	
	@KeepName
	public static  boolean testEquals(String str, String pattern){
		Matcher matcher = getMatcher(pattern, str);
		
		boolean isMatched = matcher.matches();
		
		recycleMatcher(matcher);
		
		return isMatched;
	}
	
	@KeepName
	public static  boolean testInclude(String str, String pattern){
		Matcher matcher = getMatcher(pattern, str);
		
		boolean isMatched = matcher.find();
		
		recycleMatcher(matcher);
		
		return isMatched;
	}
}
