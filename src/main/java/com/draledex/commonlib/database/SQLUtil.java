/*
 * Builds SQL statement text for SELECT, UPDATE and INSERT from a table name and a Hashtable that
 * maps column names to values. Each method fills its own StringBuffer, so calls share no state.
 * Every value is written straight into the text as a literal. Strings are quoted with inner single
 * quotes doubled. Integer and Double values are appended as their toString form. Dates become a
 * to_date call built from the default Calendar. Any other value type throws an Exception, so the
 * caller gets no partial statement.
 */
package com.draledex.commonlib.database;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * SQL Query 생성해주는 클래스
 */
public class SQLUtil {

	/**
	 * SELECT 문 생성
	 * @param sTableName
	 * @param hashFields
	 * @return 생성된 SQL 
	 * @throws Exception
	 */
	public static String makeSelectSQL(String sTableName, Hashtable hashFields) throws Exception {
		StringBuffer sb;

		try {
			boolean isFirst = true;
			sb = new StringBuffer();

			/**
			 * SELECT Query
			 * 형식 : SELECT 필드명,필드명 FROM TABLENAME WHERE 조건 = 값 AND 조건 = 값
			 */
			sb.append("SELECT ");

			// Column order follows the Hashtable's enumeration order, so callers cannot choose it.
			// Every key becomes a selected column, including keys whose value is an empty string.
			Enumeration keys = hashFields.keys();
			while(keys.hasMoreElements()) {
				if(isFirst) {
					isFirst = false;
				} else {
					sb.append(",");
				}
				sb.append(keys.nextElement());
			}

			sb.append(" FROM ");
			sb.append(sTableName);

			isFirst = true;

			// A second pass over the same keys builds the conditions. For example, table T with
			// {A="x", B=""} yields "SELECT A,B FROM T WHERE A='x'" in enumeration order.
			keys = hashFields.keys();
			while(keys.hasMoreElements()) {
				// A key that is not a String fails this cast with a ClassCastException.
				String sKeyName = (String)keys.nextElement();
				Object objValue = hashFields.get(sKeyName);
				if(objValue instanceof String) {
					/**
					 * WHERE CLAUASE
					 * 빈 문자열 값은 조건에서 제외
					 */
					String s = (String)objValue;
					// Skipping here, before the isFirst check, means an empty first entry does not
					// use up the WHERE keyword. If every value is an empty string, no WHERE clause
					// is written.
					if(s.length()<1) continue;
				}

				// The first kept condition opens the clause and later ones are joined with AND.
				if(isFirst) {
					isFirst = false;
					sb.append(" WHERE ");
				} else {
					sb.append(" AND ");
				}

				sb.append(sKeyName);
				sb.append("=");

				if(objValue instanceof String) {
					sb.append("'");
					// Doubling quotes keeps the literal closed where intended. For example, it's
					// is written as 'it''s'.
					sb.append(((String)objValue).replace("'", "''"));
					sb.append("'");
				} else if(objValue instanceof Integer) {
					sb.append(objValue);
				} else if(objValue instanceof Double) {
					sb.append(objValue);
				} else if(objValue instanceof Date) {
					Calendar calendar = Calendar.getInstance();
					// The default Calendar uses the JVM's default time zone, so the fields reflect
					// local time.
					calendar.setTime((java.util.Date)objValue);
					sb.append("to_date( '");
					sb.append(calendar.get(Calendar.YEAR));
					sb.append("-");
					// Calendar.MONTH is zero-based, so January (0) is written as 1. No field is
					// zero-padded, so 7 minutes appears as "7", not "07".
					sb.append(calendar.get(Calendar.MONTH)+1);
					sb.append("-");
					sb.append(calendar.get(Calendar.DATE));
					sb.append(" ");
					sb.append(calendar.get(Calendar.HOUR_OF_DAY));
					sb.append(":");
					sb.append(calendar.get(Calendar.MINUTE));
					sb.append(":");
					sb.append(calendar.get(Calendar.SECOND));
					// The format mask tells the database how to read the unpadded text built
					// above.
					sb.append("', 'YYYY-MM-DD HH24:MI:SS' )");

				} else {
					// Reached for any value type other than String, Integer, Double or Date.
					// Hashtable itself rejects null values.
					throw new Exception("지원하지 않는 데이타 형식입니다");
				}
			}

		} catch(Exception e) {
			throw e;
		}

		return sb.toString();
	}

	/**
	 * UPDATE 문 생성
	 * @param sTableName
	 * @param hashWhere
	 * @param hashFields
	 * @return 생성된 SQL 
	 * @throws Exception
	 */
	public static String makeUpdateSQL(String sTableName, Hashtable hashWhere, Hashtable hashFields) throws Exception {
		StringBuffer sb;

		try {
			boolean isFirst = true;
			sb = new StringBuffer();

			/**
			 * UPDATE SET 절 만들기
			 * 형식 : UPDATE 테이블명 SET 필드명 = '값', 필드명 = '값' WHERE ID = '값'
			 */
			sb.append("UPDATE ");
			sb.append(sTableName);
			sb.append(" SET ");

			// Each entry becomes one "column=literal" assignment, separated by commas and rendered
			// by the same type rules used in the WHERE clause.
			Enumeration keys = hashFields.keys();
			while(keys.hasMoreElements()) {
				if(isFirst) {
					isFirst = false;
				} else {
					sb.append(",");
				}

				String sKeyName = (String)keys.nextElement();
				Object objValue = hashFields.get(sKeyName);

				/**
				 * 데이타 입력
				 */
				sb.append(sKeyName);
				sb.append("=");

				if(objValue instanceof String) {
					sb.append("'");
					sb.append(((String)objValue).replace("'", "''"));
					sb.append("'");
				} else if(objValue instanceof Integer) {
					sb.append(objValue);
				} else if(objValue instanceof Double) {
					sb.append(objValue);
				} else if(objValue instanceof Date) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTime((java.util.Date)objValue);
					sb.append("to_date( '");
					sb.append(calendar.get(Calendar.YEAR));
					sb.append("-");
					sb.append(calendar.get(Calendar.MONTH)+1);
					sb.append("-");
					sb.append(calendar.get(Calendar.DATE));
					sb.append(" ");
					sb.append(calendar.get(Calendar.HOUR_OF_DAY));
					sb.append(":");
					sb.append(calendar.get(Calendar.MINUTE));
					sb.append(":");
					sb.append(calendar.get(Calendar.SECOND));
					sb.append("', 'YYYY-MM-DD HH24:MI:SS' )");

				} else {
					throw new Exception("지원하지 않는 데이타 형식입니다");
				}
			}

			/**
			 * WHERE 절 만들기
			 * 형식 : WHERE 아이디 = '값'
			 */
			sb.append(" WHERE ");

			isFirst = true;
			// All conditions are joined with AND. Unlike makeSelectSQL, empty-string values are
			// kept here as '' comparisons.
			keys = hashWhere.keys();
			while(keys.hasMoreElements()) {
				if(isFirst) {
					isFirst = false;
				} else {
					sb.append(" AND ");
				}

				String sKeyName = (String)keys.nextElement();
				Object objValue = hashWhere.get(sKeyName);

				/**
				 * WHERE CLAUSE 조건 입력
				 */
				sb.append(sKeyName);
				sb.append("=");

				if(objValue instanceof String) {
					sb.append("'");
					sb.append(((String)objValue).replace("'", "''"));
					sb.append("'");
				} else if(objValue instanceof Integer) {
					sb.append(objValue);
				} else if(objValue instanceof Double) {
					sb.append(objValue);
				} else if(objValue instanceof Date) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTime((java.util.Date)objValue);
					sb.append("to_date( '");
					sb.append(calendar.get(Calendar.YEAR));
					sb.append("-");
					sb.append(calendar.get(Calendar.MONTH)+1);
					sb.append("-");
					sb.append(calendar.get(Calendar.DATE));
					sb.append(" ");
					sb.append(calendar.get(Calendar.HOUR_OF_DAY));
					sb.append(":");
					sb.append(calendar.get(Calendar.MINUTE));
					sb.append(":");
					sb.append(calendar.get(Calendar.SECOND));
					sb.append("', 'YYYY-MM-DD HH24:MI:SS' )");

				} else {
					throw new Exception("지원하지 않는 데이타 형식입니다");
				}

			}
		} catch(Exception e) {
			throw e;
		}

		return sb.toString();
	}

	/**
	 * INSERT 문 생성
	 * @param sTableName
	 * @param hashFields
	 * @return 생성된 SQL 
	 * @throws Exception
	 */
	public static String makeInsertSQL(String sTableName, Hashtable hashFields ) throws Exception {
		StringBuffer sb;

		try {

			boolean isFirst = true;
			sb = new StringBuffer();

			/**
			 * 형식 : INSERT INTO 테이블명( 필드, 필드 ) VALUES ( '값','값')
			 */
			sb.append("INSERT INTO ");
			sb.append(sTableName);
			sb.append("(");

			/**
			 * 필드명 뽑아내기
			 */
			Enumeration keys = hashFields.keys();
			while(keys.hasMoreElements()) {

				if(isFirst) {
					isFirst = false;
				} else {
					sb.append(",");
				}
				sb.append(keys.nextElement());
			}

			sb.append(") VALUES(");

			isFirst = true;
			/**
			 * 필드 값 뽑아내기
			 */
			keys = hashFields.keys();
			while(keys.hasMoreElements()) {
				if(isFirst) {
					isFirst = false;
				} else {
					sb.append(",");
				}
				Object objValue = hashFields.get(keys.nextElement());

				if(objValue instanceof String) {
					sb.append("'");
					sb.append(((String)objValue).replace("'", "''"));
					sb.append("'");
				} else if(objValue instanceof Integer) {
					sb.append(objValue);
				} else if(objValue instanceof Double) {
					sb.append(objValue);
				} else if(objValue instanceof Date) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTime((java.util.Date)objValue);
					sb.append("to_date( '");
					sb.append(calendar.get(Calendar.YEAR));
					sb.append("-");
					sb.append(calendar.get(Calendar.MONTH)+1);
					sb.append("-");
					sb.append(calendar.get(Calendar.DATE));
					sb.append(" ");
					sb.append(calendar.get(Calendar.HOUR_OF_DAY));
					sb.append(":");
					sb.append(calendar.get(Calendar.MINUTE));
					sb.append(":");
					sb.append(calendar.get(Calendar.SECOND));
					sb.append("', 'YYYY-MM-DD HH24:MI:SS' )");
				} else {
					throw new Exception("지원하지 않는 데이타 형식입니다");
				}

			}

			// This closes the VALUES list.
			sb.append(")");

		} catch(Exception e) {
			throw e;
		}

		return sb.toString();
	}
}
