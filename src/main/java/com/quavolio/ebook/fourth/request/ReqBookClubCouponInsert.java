/*
 * Holds the memNo, coupPubNo, deviceNo and deviceNm strings as a TableObject request.
 */
package com.quavolio.ebook.fourth.request;

import com.garvirio.crema.module.db.TableObject;

public class ReqBookClubCouponInsert extends TableObject {
  public String memNo;
  public String coupPubNo;
  public String deviceNo;
  public String deviceNm;
}
