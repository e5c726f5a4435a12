package udk.android.reader.pdf.action;

/**
 * A media clip the document can play: the page of the annotation whose rendition action plays it,
 * and the clip's file name (destURI).
 */
public class PlayableMediaInfo {

	/**
	 * Both final: the info does not change once made.
	 */
	private final int page;
	private final String destURI;

	public PlayableMediaInfo(int page, String destURI) {
		this.page = page;
		this.destURI = destURI;
	}

	public int getPage() {
		return page;
	}

	public String getDestURI() {
		return destURI;
	}
}
