package udk.android.reader.pdf;

/**
 * A bookmark: a page and its description.
 */
public class Bookmark {

	/**
	 * desc may be null; it is then stored as an empty string.
	 */
	private int page;
	private String desc;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
