package udk.android.reader.pdf.action;

import java.util.ArrayList;
import java.util.List;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.Annotation;

/**
 * An action of an annotation, read from the engine: its kind (KIND_GOTO, KIND_URI ...), the page
 * or URI it leads to (for a launch, the file name) and, for a media rendition, its subtitles. The
 * file of a file attachment annotation is its main action, a launch of the embedded file. The engine holds the action
 * until dispose.
 */
public class Action {

	/**
	 * The values getKind gives back.
	 */
	public static final int KIND_NONE = 0;
	public static final int KIND_GOTO = 1;
	public static final int KIND_GOTOR = 2;
	public static final int KIND_LAUNCH = 3;
	public static final int KIND_URI = 4;
	public static final int KIND_NAMED = 5;
	public static final int KIND_SUBMITFORM = 6;
	public static final int KIND_RESETFORM = 7;
	public static final int KIND_JAVASCRIPT = 8;
	public static final int KIND_RENDITION = 9;

	private PDF pdf;
	private int handle;

	/**
	 * Made only by open, with a non-zero handle.
	 */
	private Action(PDF pdf, int handle) {
		this.pdf = pdf;
		this.handle = handle;
	}

	/** Opens the action under key ("A", or an additional-action key such as "D" or "U"). */
	private static native int actionOpen(int procHandle, int annotIndex, String key);

	private static native int actionGetKind(int procHandle, int action);

	private static native int actionGetDestPage(int procHandle, int action);

	private static native String actionGetDestURI(int procHandle, int action);

	/** Subtitles as start, end (ms) and text, one after another. */
	private static native String[] actionGetMediaSubtitles(int procHandle, int action);

	/** The size in bytes of the file a launch action (or a file attachment) carries. */
	private static native long actionGetFileSize(int procHandle, int action);

	/** The MIME type of the file a launch action (or a file attachment) carries. */
	private static native String actionGetFileType(int procHandle, int action);

	/** Writes the file the action carries to path (a directory takes the file's name); 0 on failure. */
	private static native int actionExportFile(int procHandle, int action, String path);

	private static native void actionClose(int procHandle, int action);

	/**
	 * The action of the annotation under key; <code>null</code> when it has none or is not in the
	 * document.
	 */
	public static Action fromAnnotation(PDF pdf, Annotation annotation, String key) {
		// The page's annotations stay locked while the index is found and the action opened, and
		// are unlocked even when either fails.
		pdf.annotLockAnnotsInPageSL(annotation.getPage());
		try {
			int index = pdf.annotFindAnnot(annotation.getRefNo());
			// A negative index means the annotation is not in the document.
			return index < 0 ? null : open(pdf, index, key);
		} finally {
			pdf.annotUnlockAnnotsInPageSL();
		}
	}

	/** The main action of the annotation at index of the page already locked. */
	public static Action fromAnnotationWithLockState(PDF pdf, int annotIndex) {
		return open(pdf, annotIndex, "A");
	}

	private static Action open(PDF pdf, int annotIndex, String key) {
		int handle = actionOpen(pdf.getProcHandle(), annotIndex, key);
		// Handle 0 from the engine means no action under the key.
		return handle == 0 ? null : new Action(pdf, handle);
	}

	public int getKind() {
		return actionGetKind(pdf.getProcHandle(), handle);
	}

	public int getDestPage() {
		return actionGetDestPage(pdf.getProcHandle(), handle);
	}

	public String getDestURI() {
		return actionGetDestURI(pdf.getProcHandle(), handle);
	}

	public long getFileSize() {
		return actionGetFileSize(pdf.getProcHandle(), handle);
	}

	public String getFileType() {
		return actionGetFileType(pdf.getProcHandle(), handle);
	}

	public boolean exportFile(String path) {
		return actionExportFile(pdf.getProcHandle(), handle, path) != 0;
	}

	public List<MediaSubtitleInfo> getMediaSubtitleInfos() {
		List<MediaSubtitleInfo> infos = new ArrayList<MediaSubtitleInfo>();
		String[] parts = actionGetMediaSubtitles(pdf.getProcHandle(), handle);
		if (parts != null) {
			// Subtitles come in threes; an incomplete last group is dropped: 7 parts give 2
			// subtitles.
			for (int i = 0; i + 2 < parts.length; i += 3) {
				// A start or end that is not a number throws NumberFormatException.
				infos.add(new MediaSubtitleInfo(Long.parseLong(parts[i]), Long.parseLong(parts[i + 1]), parts[i + 2]));
			}
		}
		return infos;
	}

	public void dispose() {
		// The handle goes to 0, so a second dispose closes nothing.
		if (handle != 0) {
			actionClose(pdf.getProcHandle(), handle);
			handle = 0;
		}
	}
}
