package udk.android.reader.pdf.annotation;

import java.util.List;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.action.MediaSubtitleInfo;
import udk.android.reader.pdf.selection.QuadrangleSelection;

/**
 * A screen that plays a media rendition; in edupdf documents with the subtitles of its action and
 * the text runs read along with it.
 */
public class ScreenAnnotation extends MediaAnnotation {

	public static final String TYPE = "Screen";

	private List<MediaSubtitleInfo> subtitleInfos;
	private List<QuadrangleSelection> quads;

	public ScreenAnnotation(PDF pdf, int page, double[] pgPts, List<MediaSubtitleInfo> subtitleInfos, List<QuadrangleSelection> quads) {
		super(pdf, page, pgPts);
		// Both lists are kept as given, not copied, so later changes by the caller show here. Null
		// is not refused.
		this.subtitleInfos = subtitleInfos;
		this.quads = quads;
	}

	public List<MediaSubtitleInfo> getSubtitleInfos() {
		return subtitleInfos;
	}

	public List<QuadrangleSelection> getQuads() {
		return quads;
	}

	@Override
	public String getTypeName() {
		return TYPE;
	}
}
