/*
 * A TableObject request with public userNo, syncDate and storeId strings.
 */
package com.quavolio.ebook.fourth.request;

import com.garvirio.crema.module.db.TableObject;

public class ReqSetFlatRateEndDate extends TableObject {
  public String userNo;
  public String syncDate;
  public String storeId;
}
