/*
 * Base response with a success flag, message, Token string and modifyToken flag, which the other
 * ResEbook responses here extend.
 */
package com.quavolio.ebook.fourth.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.io.Serializable;

public class ResEbook extends CremaJsonObject implements Serializable {
	
	public boolean success;
	public String message;
	public String Token;
	public boolean modifyToken;
	

}
