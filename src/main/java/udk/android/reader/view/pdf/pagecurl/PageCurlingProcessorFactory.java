package udk.android.reader.view.pdf.pagecurl;

import udk.android.reader.view.pdf.PDFView;

/**
 * アプリが自分のページめくり効果を使うときに LibConfiguration.PAGE_CURLING_PROCESSOR_FACTORY_CLASS に名前を置くクラス。
 * 引数のないコンストラクタで作られる。
 */
public interface PageCurlingProcessorFactory {

	/** forward: trueなら次のページへ、falseなら前のページへめくる */
	PageCurlingProcessor create(PDFView pdfView, boolean forward);
}
