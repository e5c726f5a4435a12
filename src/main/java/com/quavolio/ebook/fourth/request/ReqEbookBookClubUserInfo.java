/*
 * A TableObject request that carries only a memNo string.
 */
package com.quavolio.ebook.fourth.request;

import com.garvirio.crema.module.db.TableObject;

public class ReqEbookBookClubUserInfo extends TableObject {
    public String memNo;
}
