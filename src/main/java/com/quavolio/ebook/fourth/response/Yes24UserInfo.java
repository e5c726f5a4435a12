/*
 * A CremaJsonObject of member fields memNm, memId, memLvlGb, memLvlGbNm, ageGroup, age, sex,
 * addrCode and addrCodeNm. ageGroup and age are ints.
 */
package com.quavolio.ebook.fourth.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

public class Yes24UserInfo extends CremaJsonObject {
	

	public String memNm;
	public String memId;
    public String memLvlGb;
    public String memLvlGbNm;
    public int    ageGroup;
    public int    age;
    public String sex;
    public String addrCode;
    public String addrCodeNm;
	
	

}
