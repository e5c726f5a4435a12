package udk.android.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import udk.android.code.KeepName;

/**
 * Null and emptiness checks, and membership tests, used all over the library.
 * A value is assigned when it is not null and, for text, collections, maps and arrays, not empty.
 */
@KeepName
public class AssignChecker {

	@KeepName
	public static boolean isAssigned(Object value) {
		// A null value is never assigned, whatever its type.
		if (value == null) return false;
		if (value instanceof CharSequence) return ((CharSequence) value).length() > 0;
		if (value instanceof Collection) return !((Collection<?>) value).isEmpty();
		if (value instanceof Map) return !((Map<?, ?>) value).isEmpty();
		// Arrays of any component type count, primitive arrays included, through reflection.
		if (value.getClass().isArray()) return Array.getLength(value) > 0;
		// Any other object is assigned, even a zero number or false.
		return true;
	}

	@KeepName
	public static boolean isEmpty(Object value) {
		return !isAssigned(value);
	}

	/** True when the list itself or any of its strings is null or empty. */
	@KeepName
	public static boolean isEmpty(String[] values) {
		if (values == null || values.length == 0) return true;
		for (String value : values) {
			// A null or empty string anywhere in the list makes the whole list empty.
			if (isEmpty(value)) return true;
		}
		return false;
	}

	@KeepName
	public static boolean in(int value, int[] candidates) {
		if (candidates == null) return false;
		for (int candidate : candidates) {
			if (candidate == value) return true;
		}
		return false;
	}

	/** Membership by equals; a null list holds nothing. */
	@KeepName
	public static boolean in(Object value, Object[] candidates) {
		if (candidates == null) return false;
		for (Object candidate : candidates) {
			// A null value matches a null candidate.
			if (value == null ? candidate == null : value.equals(candidate)) return true;
		}
		return false;
	}

	@KeepName
	public static boolean in(Object value, Collection<?> candidates) {
		// Membership follows the collection's own contains.
		return candidates != null && candidates.contains(value);
	}

	/** Membership by equals that never throws: a null value or list gives false. */
	@KeepName
	public static boolean inSilently(String value, String[] candidates) {
		return inSilently(value, candidates, true);
	}

	/** caseSensitive false matches e.g. the XFDF tag "line" with the type name "Line". */
	@KeepName
	public static boolean inSilently(String value, String[] candidates, boolean caseSensitive) {
		if (value == null || candidates == null) return false;
		for (String candidate : candidates) {
			// Null candidates are skipped and never match.
			if (candidate == null) continue;
			if (caseSensitive ? value.equals(candidate) : value.equalsIgnoreCase(candidate)) return true;
		}
		return false;
	}
}
