/*
 * Report of a typing error with a subject and description, wrapped in a TypingError issue whose
 * numeric fields keep fixed defaults.
 */
package com.garvirio.crema.lunar.sync.connection.request;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

public class ReqTypingErrorReport  extends ReqBaseObject{

	public TypingError issue	= new TypingError();
	
	@Override
	public String getMethodName() {
		return "e4c6e6c64a3e79f2d6a002e0e79001ff70018936";
	}
	
	public void setData( String subject , String description ){
		issue.subject = subject;
		issue.description = description;
	}	
	/**
	 * encodeValues transforms only subject and description here; the int fields are sent as they
	 * are.
	 */
	public class TypingError extends CremaJsonObject{
			public int id			= 0;
			public int status_id	= 1;
			public String subject			= "";
			public String description		= "";
			public int project_id	= 4;
			public int tracker_id	= 10;
			public int category_id	= 50;
	}
}
