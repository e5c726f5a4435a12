package udk.android.reader.pdf.action;

/**
 * One subtitle of a media clip: shown from start to end (milliseconds).
 */
public class MediaSubtitleInfo {

	private long start;
	private long end;
	private String text;

	public MediaSubtitleInfo(long start, long end, String text) {
		this.start = start;
		this.end = end;
		this.text = text;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	public String getText() {
		return text;
	}

	/** Whether the subtitle is shown at the time. */
	public boolean isShownAt(long time) {
		// The end is exclusive: a subtitle from 1000 to 2500 shows at 1000 and 2499, not at 2500.
		return time >= start && time < end;
	}
}
