package kr.co.pelbenex.ebook.service;

import java.io.Serializable;

/**
 * Base of the CMS answers: the result code and message that every xml_*.asp reply carries, and
 * the total count of the list it holds.
 */
public class IN3 implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;

	private String message;

	/**
	 * count defaults to 0 when a reply sets none, and code and message stay null.
	 */
	private int count;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
