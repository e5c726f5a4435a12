/*
 * Opens JDBC connections to Oracle, MySQL and SQL Server, and closes JDBC resources without
 * throwing. Each vendor has two connect methods. One builds the URL from a host and database with
 * a fixed port, and the other takes a full URL. Both share one static flag, so that vendor's
 * driver class is loaded by reflection only on the first call through either method. The close
 * overloads release the result set, then the statement, then the connection, skipping nulls and
 * printing any SQLException so one failed close does not stop the rest.
 */
package com.draledex.commonlib.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SimpleConnectionUtil {
	private static SimpleConnectionUtil sc = null;

	private static boolean s_isFirstOracleRequest = true;
	private static boolean s_isFirstMSSQLRequest = true;
	private static boolean s_isFirstMySQLRequest = true;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static SimpleConnectionUtil getInstance() throws Exception {
		if(sc==null) {
			sc = new SimpleConnectionUtil();
		}
		return sc;
	}

	private SimpleConnectionUtil() throws Exception {
	}

	public Connection getOracleConnection(String db_host, String db_sid, String db_userid, String db_userpwd) throws Exception {
		/**
		 * 드라이버 로딩하기
		 */
		if(s_isFirstOracleRequest) {
			Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
			// The flag is cleared only after forName succeeds, so if the driver class is missing,
			// the next call tries to load it again and throws again.
			s_isFirstOracleRequest = false;
		}
		/**
		 * DB 로 접속하기
		 * 형식 : 드라이버명:@ 호스트명:1521:SID '
		 */
		return DriverManager.getConnection(new StringBuffer("jdbc:oracle:thin:@").append(db_host).append(":1521:").append(db_sid).toString(), db_userid, db_userpwd);
	}

	public Connection getOracleConnection(String url, String user, String password) throws Exception {
		if(s_isFirstOracleRequest) {
			Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
			s_isFirstOracleRequest = false;
		}
		return DriverManager.getConnection(url, user, password);
	}

	public Connection getMySQLConnection(String db_host, String db_name, String db_userid, String db_userpwd) throws Exception {
		if(s_isFirstMySQLRequest) {
			Class.forName("org.gjt.mm.mysql.Driver").newInstance();
			s_isFirstMySQLRequest = false;
		}
		return DriverManager.getConnection(
				new StringBuffer("jdbc:mysql://").append(db_host).append(":3306/").append(db_name).append("?useUnicode=true&characterEncoding=euckr").toString(),
				db_userid,
				db_userpwd);
	}

	public Connection getMySQLConnection(String url, String user, String password) throws Exception {
		if(s_isFirstMySQLRequest) {
			Class.forName("org.gjt.mm.mysql.Driver").newInstance();
			s_isFirstMySQLRequest = false;
		}
		return DriverManager.getConnection(url, user, password);
	}

	public Connection getMSSQLConnection(String db_host, String db_name, String db_userid, String db_userpwd) throws Exception {
		if(s_isFirstMSSQLRequest) {
			Class.forName("com.microsoft.jdbc.sqlserver.SQLServerDriver").newInstance();
			s_isFirstMSSQLRequest = false;
		}
		// Port 1433 is fixed, with SelectMethod=cursor and the database name passed as URL
		// properties.
		return DriverManager.getConnection(
				new StringBuffer("jdbc:Microsoft:sqlserver://").append(db_host).append(":1433;SelectMethod=cursor;databasename=").append(db_name).toString(),
				db_userid,
				db_userpwd);
	}

	public Connection getMSSQLConnection(String url, String user, String password) throws Exception {
		if(s_isFirstMSSQLRequest) {
			Class.forName("com.microsoft.jdbc.sqlserver.SQLServerDriver").newInstance();
			s_isFirstMSSQLRequest = false;
		}
		return DriverManager.getConnection(url, user, password);
	}

	public void close(Statement stmt, Connection conn) {
		close(stmt);
		close(conn);
	}

	public void close(ResultSet rs, Statement stmt, Connection conn) {
		close(rs);
		close(stmt);
		close(conn);
	}

	public void close(ResultSet rs, Statement stmt) {
		close(rs);
		close(stmt);
	}

	public void close(Connection conn) {
		if(conn!=null) {
			try { conn.close(); } catch(SQLException ex) {
				ex.printStackTrace();
			}
		}
	}

	public void close(Statement stmt) {
		if(stmt!=null) {
			try { stmt.close(); } catch(SQLException ex) {
				ex.printStackTrace();
			}
		}
	}

	public void close(ResultSet rs) {
		if(rs!=null) {
			try { rs.close(); } catch(SQLException ex) {
				ex.printStackTrace();
			}
		}
	}

}
