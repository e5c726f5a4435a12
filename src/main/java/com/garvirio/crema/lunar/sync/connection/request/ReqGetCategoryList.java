/*
 * Requests the category list for the given level under the GetCategoryList method.
 */
package com.garvirio.crema.lunar.sync.connection.request;

public class ReqGetCategoryList extends ReqBaseObject {
	public String level = "";
	
	
	public void setData(String level ){
		this.level = level;
	}
	
	@Override
	public String getMethodName() {
		return "GetCategoryList";
	}

}
