/*
 * Receives the rendered SQL text that QueryHandler.logQueryString produces for handlers of the
 * logging types.
 */
package com.draledex.commonlib.database.ydb;

/*******************************************************************************************
 *  Query Logger Interface
 *******************************************************************************************/
public interface QueryLogger {
	void logDebugQuery(String query);
}
