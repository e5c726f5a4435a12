package udk.android.reader.view.pdf;

import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.TextParagraph;
import udk.android.tts.TTSService;

/**
 * ページの文章を段落ごとに読み上げる。段落を読み終えると次の段落、ページの最後なら次のページへ進む。
 * 読まない段落(例外)として登録したものは飛ばす。
 */
public class ReadingService {

	private final PDFView pdfView;
	private final TTSService tts = new TTSService();

	private List<TextParagraph> paragraphs;
	/**
	 * -1 means "before the first paragraph", so the next read starts at index 0.
	 */
	private int paragraphIndex = -1;
	private int paragraphPage;
	private boolean reading;
	/**
	 * Keyed by paragraph text, so an identical paragraph on any page is skipped as well.
	 */
	private final Set<String> exceptions = new HashSet<String>();

	ReadingService(PDFView pdfView) {
		this.pdfView = pdfView;
	}

	private Context context() {
		return pdfView.getContext();
	}

	private PDF pdf() {
		return pdfView.getPDF();
	}

	public boolean isReading() {
		return reading;
	}

	public boolean isPaused() {
		return tts.isPaused();
	}

	/** 今の段落の番号 (読んでいなければ -1) */
	public int getParagraphIndex() {
		return paragraphIndex;
	}

	/** 今のページの最初の段落から読み始める */
	public void startReading() {
		reading = true;
		loadParagraphs(pdf().getPage());
		paragraphIndex = -1;
		readNextParagraph();
	}

	private void loadParagraphs(int page) {
		paragraphPage = page;
		paragraphs = pdf().getTextParagraphList(page);
	}

	public void readNextParagraph() {
		if (reading == false) {
			// Calling this while not reading starts from the first paragraph of the current page.
			startReading();
			return;
		}
		// The page changed underneath, for example by user navigation. Reload it and restart from
		// its top.
		if (paragraphPage != pdf().getPage()) {
			loadParagraphs(pdf().getPage());
			paragraphIndex = -1;
		}
		int next = paragraphIndex + 1;
		while (paragraphs != null && next < paragraphs.size() && isException(paragraphs.get(next))) next++;

		if (paragraphs == null || next >= paragraphs.size()) {
			// ページの最後: 次のページの最初から
			if (pdf().hasNextPage()) {
				// Reading goes on only if the next page has paragraphs. An empty or unparsed next
				// page ends reading.
				pdfView.page(pdf().getPage() + 1);
				loadParagraphs(pdf().getPage());
				paragraphIndex = -1;
				if (paragraphs != null && paragraphs.isEmpty() == false) {
					readNextParagraph();
					return;
				}
			}
			endReading();
			return;
		}
		paragraphIndex = next;
		speakCurrent();
	}

	public void readPrevParagraph() {
		if (reading == false || paragraphs == null) return;
		int prev = paragraphIndex - 1;
		while (prev >= 0 && isException(paragraphs.get(prev))) prev--;
		// If every earlier paragraph is an exception, this clamps to 0, even when paragraph 0 is
		// itself an exception.
		if (prev < 0) prev = 0;
		paragraphIndex = prev;
		speakCurrent();
	}

	private void speakCurrent() {
		tts.play(context(), paragraphs.get(paragraphIndex).getText(), new Runnable() {
			@Override
			public void run() {
				// Chaining stops once endReading clears the flag or speech is paused.
				if (reading && tts.isPaused() == false) {
					readNextParagraph();
				}
			}
		});
	}

	public void pauseReading() {
		if (reading) tts.pause(context());
	}

	public void resumeReading() {
		if (reading) tts.resume(context());
	}

	public void endReading() {
		// The flag is cleared before stopping, so a completion callback will not advance.
		reading = false;
		paragraphIndex = -1;
		tts.stop(context());
	}

	/** 今の段落を読まないものとして登録し、次の段落へ進む */
	public void uiRegistExceptions() {
		// This guard keeps paragraphIndex inside the loaded list before reading its text.
		if (reading && paragraphs != null && paragraphIndex >= 0 && paragraphIndex < paragraphs.size()) {
			exceptions.add(paragraphs.get(paragraphIndex).getText());
			readNextParagraph();
		}
	}

	private boolean isException(TextParagraph paragraph) {
		return exceptions.contains(paragraph.getText());
	}
}
