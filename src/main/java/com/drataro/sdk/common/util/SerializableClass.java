/*
 * Wraps a String-to-Object map in a Serializable holder; the constructor keeps the map it is
 * given, not a copy.
 */
package com.drataro.sdk.common.util;

import java.io.Serializable;
import java.util.HashMap;

class SerializableClass implements Serializable {
	public HashMap<String, Object> mResData = new HashMap<String, Object>();

    private static final long serialVersionUID = 1L;

    /**
	 * 객체 데이타를 멤버변수인 mResData로 이관
	 */
	public SerializableClass(HashMap<String, Object> _resData) {
		mResData = _resData;
	}
}
