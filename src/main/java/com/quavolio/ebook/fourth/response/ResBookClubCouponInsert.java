/*
 * A CremaJsonObject response that carries result, resultCode and resultMsg strings.
 */
package com.quavolio.ebook.fourth.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

public class ResBookClubCouponInsert extends CremaJsonObject {
	public String result;
	public String resultCode;
	public String resultMsg;
}
