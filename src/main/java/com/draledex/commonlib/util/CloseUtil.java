package com.draledex.commonlib.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * JDBC 자원과 스트림을 예외 없이 닫는다.
 */
public class CloseUtil {

	/**
	 * null 이면 무시하고, 닫다가 난 예외는 삼킨다. 배열이면 앞에서부터 하나씩 닫는다.
	 */
	public static void close(Object obj) {
		if (obj == null) {
			return;
		}
		// Elements are closed one by one in order, and nested arrays recurse. A failure on one
		// element does not stop the rest.
		if (obj instanceof Object[]) {
			for (Object o : (Object[]) obj) {
				close(o);
			}
			return;
		}
		try {
			// An object that is not closeable is ignored.
			if (obj instanceof ResultSet) {
				((ResultSet) obj).close();
			} else if (obj instanceof Statement) {
				((Statement) obj).close();
			} else if (obj instanceof Connection) {
				((Connection) obj).close();
			} else if (obj instanceof AutoCloseable) {
				((AutoCloseable) obj).close();
			}
		} catch (Exception e) {
		}
	}
}
