/*
 * Turns JDBC result rows into beans, upper-cased column-to-string maps, first-column arrays, or
 * single values. Every method reads forward from the cursor's current position, and none of them
 * closes the ResultSet. The single-value methods advance the cursor only once and return null when
 * there is no row. For beans, each column label is normalized and matched against a public
 * one-argument setter first and then a non-static, non-final field. The value is then converted to
 * the target's type by convert.
 */
package com.draledex.commonlib.database.ydb.yrsutil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * ResultSet 을 Bean, Map, 배열, 단일 값으로 바꾼다. 컬럼 이름은 대소문자와 '_' 를 무시하고 Bean 의 setter 나 필드 이름과 맞춘다.
 */
public final class ResultSetHandler {

	/**
	 * Created eagerly. The class has no fields, so the shared instance holds no state between
	 * calls.
	 */
	private static final ResultSetHandler INSTANCE = new ResultSetHandler();

	private ResultSetHandler() {
	}

	public static ResultSetHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Rows the caller has already stepped past are skipped. An empty result gives an empty list,
	 * not null.
	 */
	public List rsToBeanList(ResultSet rs, Class beanClass) throws Exception {
		List list = new ArrayList();
		while (rs.next()) {
			list.add(rowToBean(rs, beanClass));
		}
		return list;
	}

	/**
	 * 첫 행만 쓴다. 행이 없으면 null.
	 */
	public Object rsToBean(ResultSet rs, Class beanClass) throws Exception {
		// Leaves the cursor on the first row, so any remaining rows can still be read.
		return rs.next() ? rowToBean(rs, beanClass) : null;
	}

	/**
	 * 각 행을 컬럼 이름(대문자) -> 문자열 값 Map 으로
	 */
	public List rsToStringMapList(ResultSet rs) throws SQLException {
		List list = new ArrayList();
		while (rs.next()) {
			list.add(rowToStringMap(rs));
		}
		return list;
	}

	public Map rsToStringMap(ResultSet rs) throws SQLException {
		return rs.next() ? rowToStringMap(rs) : null;
	}

	/**
	 * 각 행의 첫 컬럼
	 */
	public String[] rsToStringArray(ResultSet rs) throws SQLException {
		List<String> list = new ArrayList<String>();
		while (rs.next()) {
			// getString gives null for SQL NULL, so the array can contain nulls.
			list.add(rs.getString(1));
		}
		return list.toArray(new String[list.size()]);
	}

	public String rsToString(ResultSet rs) throws SQLException {
		return rs.next() ? rs.getString(1) : null;
	}

	/**
	 * 각 행의 첫 컬럼. SQL NULL 은 null.
	 */
	public Integer[] rsToIntegerArray(ResultSet rs) throws SQLException {
		List<Integer> list = new ArrayList<Integer>();
		while (rs.next()) {
			// getInt returns 0 for SQL NULL, so wasNull must be checked right after it to tell a
			// stored 0 from NULL.
			int v = rs.getInt(1);
			list.add(rs.wasNull() ? null : Integer.valueOf(v));
		}
		return list.toArray(new Integer[list.size()]);
	}

	public Integer rsToInteger(ResultSet rs) throws SQLException {
		if (!rs.next()) {
			return null;
		}
		int v = rs.getInt(1);
		return rs.wasNull() ? null : Integer.valueOf(v);
	}

	private Map rowToStringMap(ResultSet rs) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		Map map = new HashMap();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			// Keys come from the column label, so a SQL alias wins over the column name. Locale.US
			// keeps the upper-casing the same on any device locale. When two labels are the same,
			// the later column overwrites the earlier one.
			map.put(md.getColumnLabel(i).toUpperCase(Locale.US), rs.getString(i));
		}
		return map;
	}

	private Object rowToBean(ResultSet rs, Class beanClass) throws Exception {
		// Needs an accessible no-argument constructor. Its failure, like any setter exception,
		// goes to the caller.
		Object bean = beanClass.newInstance();
		ResultSetMetaData md = rs.getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			String key = normalize(md.getColumnLabel(i));
			// A column with neither a matching setter nor a matching field is skipped silently.
			Method setter = findSetter(beanClass, key);
			if (setter != null) {
				setter.invoke(bean, convert(rs, i, setter.getParameterTypes()[0]));
				continue;
			}
			Field field = findField(beanClass, key);
			if (field != null) {
				// Lets private fields be written.
				field.setAccessible(true);
				field.set(bean, convert(rs, i, field.getType()));
			}
		}
		return bean;
	}

	private static String normalize(String name) {
		// For example, "USER_NAME" and "userName" both become "username", so they match each
		// other.
		return name.replace("_", "").toLowerCase(Locale.US);
	}

	private static Method findSetter(Class beanClass, String key) {
		// getMethods includes public inherited methods. The first match wins, in an order that is
		// not fixed, so overloads such as setAge(int) and setAge(String) can be picked either way.
		for (Method m : beanClass.getMethods()) {
			if (m.getParameterTypes().length == 1 && m.getName().startsWith("set")
					&& normalize(m.getName().substring(3)).equals(key)) {
				return m;
			}
		}
		return null;
	}

	private static Field findField(Class beanClass, String key) {
		// Walks from the subclass upward and stops before Object, so a subclass field hides a
		// superclass field with the same normalized name.
		for (Class c = beanClass; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
						&& normalize(f.getName()).equals(key)) {
					return f;
				}
			}
		}
		return null;
	}

	private static Object convert(ResultSet rs, int column, Class type) throws SQLException {
		if (type == String.class) {
			return rs.getString(column);
		} else if (type == int.class || type == Integer.class) {
			int v = rs.getInt(column);
			// A primitive target cannot hold null, so SQL NULL becomes 0 for int but null for
			// Integer. The long, double and boolean branches work the same way.
			return rs.wasNull() && type == Integer.class ? null : Integer.valueOf(v);
		} else if (type == long.class || type == Long.class) {
			long v = rs.getLong(column);
			return rs.wasNull() && type == Long.class ? null : Long.valueOf(v);
		} else if (type == double.class || type == Double.class) {
			double v = rs.getDouble(column);
			return rs.wasNull() && type == Double.class ? null : Double.valueOf(v);
		} else if (type == boolean.class || type == Boolean.class) {
			boolean v = rs.getBoolean(column);
			return rs.wasNull() && type == Boolean.class ? null : Boolean.valueOf(v);
		} else if (type == java.util.Date.class) {
			java.sql.Timestamp t = rs.getTimestamp(column);
			// The Timestamp's millisecond value is copied into a plain java.util.Date.
			return t == null ? null : new java.util.Date(t.getTime());
		}
		// For any other type, the driver's object must be assignable to the target, or invoke/set
		// throws.
		return rs.getObject(column);
	}
}
