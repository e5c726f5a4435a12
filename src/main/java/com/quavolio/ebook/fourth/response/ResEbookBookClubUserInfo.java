/*
 * Extends ResEbook with memNo, goodsNm, ordStrDts, ordEndDts and useYn strings.
 */
package com.quavolio.ebook.fourth.response;

public class ResEbookBookClubUserInfo extends ResEbook {
    public String memNo;
    public String goodsNm;
    public String ordStrDts;
    public String ordEndDts;
    public String useYn;
}
