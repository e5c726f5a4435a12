/*
 * Holds public deviceNm, deviceNo, memNo, encData and coupNo strings as a TableObject request.
 */
package com.quavolio.ebook.fourth.request;

import com.garvirio.crema.module.db.TableObject;

public class ReqDeviceBookClubCouponInsert extends TableObject {
  public String deviceNm;
  public String deviceNo;
  public String memNo;
  public String encData;
  public String coupNo;
}
