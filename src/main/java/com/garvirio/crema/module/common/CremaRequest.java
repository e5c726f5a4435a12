/*
 * Sends JSON POST requests to a server. The request object is serialized to JSON, its escaped
 * equals signs are restored, the body is logged, and it is posted through a new JHHttpConnection
 * with a JSON content type. The ReqBaseObject form appends the object's method name to host, while
 * the TableObject form posts to host as given.
 */
package com.garvirio.crema.module.common;

import android.content.Context;

import com.garvirio.crema.lunar.sync.connection.request.ReqBaseObject;
import com.garvirio.crema.module.db.TableObject;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.util.Log;

/**
 * 서버에 request를 전송하기 위한 클래스
 */
public class CremaRequest
{
	public static void send( Context con, JHHttpConnection.IConnListener connListener, String host, ReqBaseObject requestObject, String receiveClassName, JHHttpConnection.IDataSet dataSet ){
		// Defaults to a timeout of 10000 and keep-alive off.
		send( con, connListener, host, requestObject, receiveClassName, dataSet, 10000, false );
	}

	public static void send( Context con, JHHttpConnection.IConnListener connListener, String host, ReqBaseObject requestObject, String receiveClassName, JHHttpConnection.IDataSet dataSet, int timeOut, boolean isKeepAlive ){

		// This JVM-wide property makes the default proxy selector follow the system proxy settings
		// for every later connection in the process, not only this one.
		System.setProperty("java.net.useSystemProxies", "true");
		
		JHHttpConnection conn = new JHHttpConnection();
		conn.setContentType( "application/json" );
		String param = requestObject==null? "" : requestObject.toJson();
		param = param.replaceAll("\\\\u003d", "=" );

		Log.i("yes24test", param, true);
		// The URL is host followed directly by the method name, so host must end with whatever
		// separator the method path needs.
		conn.post( con, connListener, host + requestObject.getMethodName() + "", param, receiveClassName, dataSet, false, timeOut, isKeepAlive );
	}
	
	public static void send( Context con, JHHttpConnection.IConnListener connListener, String host, TableObject requestObject, String receiveClassName, JHHttpConnection.IDataSet dataSet ){
		System.setProperty("java.net.useSystemProxies", "true");
		
		JHHttpConnection conn = new JHHttpConnection();
		conn.setContentType( "application/json" );
		String param = requestObject==null? "" : requestObject.toJson();
		param = param.replaceAll("\\\\u003d", "=" );

		Log.i("yes24test", param, true);
		// Unlike the ReqBaseObject overload, nothing is appended to host, and the timeout and
		// keep-alive are fixed at 10000 and false.
		conn.post( con, connListener, host, param, receiveClassName, dataSet, false, 10000, false );
	}
}
