/*
 * Runs SQL over a caller-supplied JDBC connection, either as a plain statement or as a prepared
 * statement with positional parameters, and hands each result set to the shared ResultSetHandler
 * to become beans, maps, arrays or single values. Every execute method follows the same order:
 * save the SQL and parameters, ask testHandlerTypeAndProcessDebug whether to log and whether to
 * skip, then create, run and close the statement. The handler type fixed at construction drives
 * this: TYPE_NO_DEBUG runs silently, TYPE_DEBUGABLE_EXECUTE also keeps the last query for
 * getQueryString, and the two logging types log it first. TYPE_DO_LOG_AND_NO_EXECUTE never touches
 * the database and returns -1 for updates and null otherwise. Saved state lives in unsynchronized
 * instance fields that each call overwrites, so one instance used by several threads can report
 * another call's query.
 */
package com.draledex.commonlib.database.ydb;

import com.draledex.commonlib.database.ydb.yrsutil.ResultSetHandler;
import com.draledex.commonlib.util.CloseUtil;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

/*******************************************************************************************
 *  DB Handler Class
 *******************************************************************************************/

public final class QueryHandler {
	/**
	 * Static and shared by every instance; all row-to-value conversion below is delegated to it.
	 */
	private static ResultSetHandler ms_rsHandler = ResultSetHandler.getInstance();
	
	/**
	 * The type values are ordered: state is saved for any type above 0, the query is logged for
	 * any type above 1, and only 3 skips execution, so a new type must fit those comparisons.
	 */
	public static final int TYPE_NO_DEBUG = 0;
	public static final int TYPE_DEBUGABLE_EXECUTE = 1;
	public static final int TYPE_DO_LOG_AND_EXECUTE = 2;
	public static final int TYPE_DO_LOG_AND_NO_EXECUTE = 3;

	/**
	 * Target for logged queries when set; when null, logQueryString prints to standard output
	 * instead.
	 */
	private QueryLogger m_queryLogger;
	/**
	 * The default saves nothing, logs nothing and always executes.
	 */
	private int m_handlerType = TYPE_NO_DEBUG;
	/**
	 * Holds the last SQL and parameters only for types above TYPE_NO_DEBUG; under TYPE_NO_DEBUG
	 * both stay null and getQueryString returns an empty string.
	 */
	private String m_sql;
	private Object[] m_arrParam;

	public QueryHandler() { }

	/**
	 * Any int is accepted: values above 3 behave like TYPE_DO_LOG_AND_EXECUTE and negative values
	 * like TYPE_NO_DEBUG, because only the tests >0, >1 and ==3 are applied.
	 */
	public QueryHandler(int handlerType) {
		m_handlerType = handlerType;
	}

	/**
	 * Supplying a logger implies logging and executing; a null logger still logs, but to standard
	 * output.
	 */
	public QueryHandler(QueryLogger queryLogger) {
		m_handlerType = TYPE_DO_LOG_AND_EXECUTE;
		m_queryLogger = queryLogger;
	}
	
	/*******************************************************************************************
	 *  Query Execution Methods *
	 *******************************************************************************************/

	public int executeUpdate(Connection conn, String sql) throws SQLException {
		int count = 0;
		Statement stmt = null;

		// State is saved before the debug test because logging reads it back through
		// getQueryString.
		saveQueryState(sql, null);
		
		if (testHandlerTypeAndProcessDebug() == true) {
			// -1 marks a skipped update, kept apart from a real row count, which is zero or more.
			count = -1;
		} else {
			try {
				stmt = conn.createStatement();
				count = stmt.executeUpdate(sql);
			} finally {
				// The statement is closed even when executeUpdate throws, and the SQLException
				// still reaches the caller.
				CloseUtil.close(stmt);
			}	
		}		

		return count;
	}

	/**
	 * arrParam must not be null, since binding reads its length; element 0 fills the first
	 * placeholder.
	 */
	public int executeUpdate(Connection conn, String sql, Object[] arrParam)
			throws SQLException {
		int count = 0;
		PreparedStatement pstmt = null;

		saveQueryState(sql, arrParam);

		if (testHandlerTypeAndProcessDebug() == true) {
			count = -1;
		} else {
			try {
				pstmt = conn.prepareStatement(sql);
				// Binding must happen after prepareStatement and before executeUpdate, or the
				// driver runs with unset parameters.
				setObjectArrayToPreparedStatement(pstmt, arrParam);
				count = pstmt.executeUpdate();
			} finally {
				CloseUtil.close(pstmt);
			}
		}

		return count;
	}

	/*******************************************************************************************
	 *  Bean List
	 *******************************************************************************************/

	public List executeToBeanList(Connection conn, String sql, Class beanClass) throws Exception {
		List list = null;
		Statement stmt = null;
		ResultSet rs = null;

		saveQueryState(sql, null);
		
		// In skip mode the query is still logged, but null comes back instead of a list, so
		// callers must allow for null.
		if (testHandlerTypeAndProcessDebug() == true) {
			return list;
		}
		
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			// Conversion has to finish inside the try, because the result set is closed in the
			// finally block.
			list = ms_rsHandler.rsToBeanList(rs, beanClass);
		} finally {
			// The result set and its statement are closed together, whether the query and
			// conversion succeeded or threw.
			CloseUtil.close(new Object[]{rs, stmt});
		}

		return list;
	}

	public List executeToBeanList(Connection conn, String sql, Object[] arrParam, Class beanClass) throws Exception {
		List list = null;		
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		saveQueryState(sql, arrParam);
		
		if (testHandlerTypeAndProcessDebug() == true) {
			return list;
		}

		try {
			pstmt = conn.prepareStatement(sql);
			// Same binding rule as the update: one array element per placeholder, in order.
			setObjectArrayToPreparedStatement(pstmt, arrParam);
			rs = pstmt.executeQuery();
			list = ms_rsHandler.rsToBeanList(rs, beanClass);
		} finally {
			CloseUtil.close(new Object[]{rs, pstmt});
		}

		return list;
	}
	
	/*******************************************************************************************
	 *  Bean
	 *******************************************************************************************/

	public Object executeToBean(Connection conn, String sql, Class beanClass) throws Exception {
		Object obj = null;
		Statement stmt = null;
		ResultSet rs = null;

		saveQueryState(sql, null);
		
		// A skipped call returns null here as well, the same value a caller sees before any row is
		// mapped.
		if (testHandlerTypeAndProcessDebug() == true) {
			return obj;
		}
		
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			obj = ms_rsHandler.rsToBean(rs, beanClass);
		} finally {
			CloseUtil.close(new Object[]{rs, stmt});
		}

		return obj;
	}

	public Object executeToBean(Connection conn, String sql, Object[] arrParam, Class beanClass) throws Exception {
		Object obj = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		saveQueryState(sql, arrParam);
		
		if (testHandlerTypeAndProcessDebug() == true) {
			return obj;
		}

		try {
			pstmt = conn.prepareStatement(sql);
			setObjectArrayToPreparedStatement(pstmt, arrParam);
			rs = pstmt.executeQuery();
			// The bean is built while the result set is still open; pstmt and rs are both closed
			// afterwards.
			obj = ms_rsHandler.rsToBean(rs, beanClass);
		} finally {
			CloseUtil.close(new Object[]{rs, pstmt});
		}

		return obj;
	}
	
	/*******************************************************************************************
	 *  Map List
	 *******************************************************************************************/
	
	public List executeToMapList(Connection conn, String sql) throws Exception {
		List list = null;
		Statement stmt = null;
		ResultSet rs = null;

		saveQueryState(sql, null);
		
		// A skipped call returns null rather than an empty list.
		if (testHandlerTypeAndProcessDebug() == true) {
			return list;
		}
		
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			// Rows become maps through the shared handler; the statement sequence is the same as
			// the bean-list form.
			list = ms_rsHandler.rsToStringMapList(rs);
		} finally {
			CloseUtil.close(new Object[]{rs, stmt});
		}

		return list;
	}

	public List executeToMapList(Connection conn, String sql, Object[] arrParam) throws Exception {
		List list = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		saveQueryState(sql, arrParam);
		
		if (testHandlerTypeAndProcessDebug() == true) {
			return list;
		}

		try {
			pstmt = conn.prepareStatement(sql);
			setObjectArrayToPreparedStatement(pstmt, arrParam);
			rs = pstmt.executeQuery();
			list = ms_rsHandler.rsToStringMapList(rs);
		} finally {
			CloseUtil.close(new Object[]{rs, pstmt});
		}

		return list;
	}

	/*******************************************************************************************
	 *  Map
	 *******************************************************************************************/
	
	public Map executeToMap(Connection conn, String sql) throws Exception {
		Map map = null;
		Statement stmt = null;
		ResultSet rs = null;

		saveQueryState(sql, null);
		
		// A skipped call returns null rather than an empty map.
		if (testHandlerTypeAndProcessDebug() == true) {
			return map;
		}
		
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			map = ms_rsHandler.rsToStringMap(rs);
		} finally {
			CloseUtil.close(new Object[]{rs, stmt});
		}

		return map;
	}

	public Map executeToMap(Connection conn, String sql, Object[] arrParam) throws Exception {
		Map map = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		saveQueryState(sql, arrParam);
		
		if (testHandlerTypeAndProcessDebug() == true) {
			return map;
		}

		try {
			pstmt = conn.prepareStatement(sql);
			// Parameters are bound before the query runs, as in every prepared form.
			setObjectArrayToPreparedStatement(pstmt, arrParam);
			rs = pstmt.executeQuery();
			map = ms_rsHandler.rsToStringMap(rs);
		} finally {
			CloseUtil.close(new Object[]{rs, pstmt});
		}

		return map;
	}

	/*******************************************************************************************
	 *  String[]
	 *******************************************************************************************/
	
	public String[] executeToStringArray(Connection conn, String sql) throws Exception {
		String[] arr = null;
		Statement stmt = null;
		ResultSet rs = null;

		saveQueryState(sql, null);
		
		// A skipped call returns null rather than an empty array.
		if (testHandlerTypeAndProcessDebug() == true) {
			return arr;
		}
		
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			arr = ms_rsHandler.rsToStringArray(rs);
		} finally {
			CloseUtil.close(new Object[]{rs, stmt});
		}

		return arr;
	}

	public String[] executeToStringArray(Connection conn, String sql, Object[] arrParam) throws Exception {
		String[] arr = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		saveQueryState(sql, arrParam);
		
		if (testHandlerTypeAndProcessDebug() == true) {
			return arr;
		}

		try {
			pstmt = conn.prepareStatement(sql);
			setObjectArrayToPreparedStatement(pstmt, arrParam);
			rs = pstmt.executeQuery();
			arr = ms_rsHandler.rsToStringArray(rs);
		} finally {
			CloseUtil.close(new Object[]{rs, pstmt});
		}

		return arr;
	}

	
	/*******************************************************************************************
	 *  String
	 *******************************************************************************************/
	
	public String executeToString(Connection conn, String sql) throws Exception {
		String str = null;
		Statement stmt = null;
		ResultSet rs = null;

		saveQueryState(sql, null);
		
		// A skipped call returns null, which callers cannot tell apart from a null the handler
		// returns.
		if (testHandlerTypeAndProcessDebug() == true) {
			return str;
		}
		
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			str = ms_rsHandler.rsToString(rs);
		} finally {
			CloseUtil.close(new Object[]{rs, stmt});
		}

		return str;
	}

	public String executeToString(Connection conn, String sql, Object[] arrParam) throws Exception {
		String str = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		saveQueryState(sql, arrParam);
		
		if (testHandlerTypeAndProcessDebug() == true) {
			return str;
		}

		try {
			pstmt = conn.prepareStatement(sql);
			setObjectArrayToPreparedStatement(pstmt, arrParam);
			rs = pstmt.executeQuery();
			str = ms_rsHandler.rsToString(rs);
		} finally {
			CloseUtil.close(new Object[]{rs, pstmt});
		}

		return str;
	}

	/*******************************************************************************************
	 *  Integer[]
	 *******************************************************************************************/
	
	public Integer[] executeToIntegerArray(Connection conn, String sql) throws Exception {
		Integer[] arr = null;
		Statement stmt = null;
		ResultSet rs = null;

		saveQueryState(sql, null);
		
		// A skipped call returns null rather than an empty array.
		if (testHandlerTypeAndProcessDebug() == true) {
			return arr;
		}
		
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			arr = ms_rsHandler.rsToIntegerArray(rs);
		} finally {
			CloseUtil.close(new Object[]{rs, stmt});
		}

		return arr;
	}

	public Integer[] executeToIntegerArray(Connection conn, String sql, Object[] arrParam) throws Exception {
		Integer[] arr = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		saveQueryState(sql, arrParam);
		
		if (testHandlerTypeAndProcessDebug() == true) {
			return arr;
		}

		try {
			pstmt = conn.prepareStatement(sql);
			setObjectArrayToPreparedStatement(pstmt, arrParam);
			rs = pstmt.executeQuery();
			arr = ms_rsHandler.rsToIntegerArray(rs);
		} finally {
			CloseUtil.close(new Object[]{rs, pstmt});
		}

		return arr;
	}

	
	/*******************************************************************************************
	 *  Integer
	 *******************************************************************************************/
	
	public Integer executeToInteger(Connection conn, String sql) throws Exception {
		Integer value = null;
		Statement stmt =  null;
		ResultSet rs = null;

		saveQueryState(sql, null);
		
		// A skipped call returns null, the same value a null result gives, so the two cases look
		// alike to callers.
		if (testHandlerTypeAndProcessDebug() == true) {
			return value;
		}
		
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			value = ms_rsHandler.rsToInteger(rs);
		} finally {
			CloseUtil.close(new Object[]{rs, stmt});
		}

		return value;
	}

	public Integer executeToInteger(Connection conn, String sql,Object[] arrParam) throws Exception {
		Integer value = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		saveQueryState(sql, arrParam);
		
		if (testHandlerTypeAndProcessDebug() == true) {
			return value;
		}

		try {
			pstmt = conn.prepareStatement(sql);
			// Binding precedes execution, as in every prepared form above.
			setObjectArrayToPreparedStatement(pstmt, arrParam);
			rs = pstmt.executeQuery();
			value = ms_rsHandler.rsToInteger(rs);
		} finally {
			CloseUtil.close(new Object[]{rs, pstmt});
		}

		return value;
	}
	
	/*******************************************************************************************
	 *  Custom Methods
	 *******************************************************************************************/
	
	public void logQueryString() {		
		// A configured logger takes precedence; the fallback prints with a fixed prefix.
		if (m_queryLogger != null) {			
			m_queryLogger.logDebugQuery(getQueryString());
		}
		else {		
			System.out.println(new StringBuffer("## SQL CALL : ").append(getQueryString()).toString());
		}
	}
	
	/**
	 * Prints whatever is saved regardless of handler type; under TYPE_NO_DEBUG this is an empty
	 * line.
	 */
	public void printQueryString() {
		printQueryString(System.out);
	}
	
	public void printQueryString(PrintStream ps) {
		ps.println(getQueryString());		
	}
	
	// Builds the saved SQL with each '?' replaced by its parameter value (strings quoted).
	public String getQueryString() {
		// With nothing saved there is nothing to render, so an empty string is returned.
		if (m_sql == null || m_sql.length() < 1) {
			return "";
		}
		
		// Example: the SQL "a=? and b=? and c=?" with parameters {"x", 5, null} renders as "a='x'
		// and b=5 and c=null".
		int oldSearchIdx = 0;
		int newSearchIdx = 0;
		int paramIdx = 0;
		StringBuffer rtnSql = new StringBuffer();

		// Every '?' counts as a placeholder, including one inside a quoted literal, and each
		// consumes the next parameter; once the saved parameters run out (a non-parameterized
		// query saves none) the rest of the query is appended as it stands.
		while (m_arrParam != null && paramIdx < m_arrParam.length
				&& (newSearchIdx = m_sql.indexOf("?", oldSearchIdx)) > -1) {
			// Copies the literal text between the previous placeholder and this one.
			rtnSql.append(m_sql.substring(oldSearchIdx, newSearchIdx));
			
			Object value = m_arrParam[paramIdx++];
			
			// A null parameter renders as the bare word null, unquoted.
			String strValue = "null";
			
			if (value != null) {
				strValue = value.toString();
				
				// Only String values are wrapped in single quotes, with their content left as it
				// is; numbers, dates and other types appear through toString without quotes.
				if (value instanceof String) {
					strValue = new StringBuffer("'").append(strValue).append("'").toString();
				}				
			}
			
			rtnSql.append(strValue);

			// Moves past the consumed '?' so the next search starts after it.
			oldSearchIdx = newSearchIdx + 1;
		}

		// Appends the text after the last replaced placeholder; with no parameters this is the
		// whole query.
		rtnSql.append(m_sql.substring(oldSearchIdx));
		
		return rtnSql.toString();
	}
	
	private void saveQueryState(String sql, Object[] arrParam) {
		// Only types above TYPE_NO_DEBUG pay for keeping state.
		if (m_handlerType > TYPE_NO_DEBUG) {
			m_sql = sql;
			// The array reference itself is stored, so later changes the caller makes to its
			// elements show up in getQueryString.
			m_arrParam = arrParam;			
		}
	}
	
	// Logs the query for the logging types; returns true when execution must be skipped.
	private boolean testHandlerTypeAndProcessDebug() {
		boolean result = false;
		
		// Types 2 and 3, and any higher value, log before the execute decision.
		if (m_handlerType > TYPE_DEBUGABLE_EXECUTE) {			
			logQueryString();
		}
		
		// Only TYPE_DO_LOG_AND_NO_EXECUTE skips; every other type returns false and the query
		// runs.
		if (m_handlerType == TYPE_DO_LOG_AND_NO_EXECUTE) {			
			result = true;
		}
		
		return result;
	}
	
	private void setObjectArrayToPreparedStatement(PreparedStatement pstmt, Object[] arrParam) throws SQLException {
		// JDBC parameter indexes start at 1, hence i + 1; an empty array binds nothing, and a null
		// array throws NullPointerException.
		for (int i = 0; i < arrParam.length; i++) {
			if (arrParam[i] == null) {
				// Nulls are bound with setNull typed as VARCHAR instead of being passed to
				// setObject.
				pstmt.setNull(i + 1, java.sql.Types.VARCHAR);
			}
			else {
				// setObject leaves the mapping from the Java type to an SQL type to the driver.
				pstmt.setObject(i + 1, arrParam[i]);
			}
		}	
	}
}
