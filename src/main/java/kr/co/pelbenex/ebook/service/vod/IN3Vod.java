package kr.co.pelbenex.ebook.service.vod;

import kr.co.pelbenex.ebook.service.book.IN3Book;

/**
 * The part list of a VOD book (its parts in the book list) and the play address of one part.
 */
public class IN3Vod extends IN3Book {

	private static final long serialVersionUID = 1L;

	/**
	 * playUrl stays null until it is set, for example in a reply that only lists parts.
	 */
	private String playUrl;

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}
}
