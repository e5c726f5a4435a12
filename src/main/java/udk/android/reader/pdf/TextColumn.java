/*
 * Holds one column of a page's text flow as plain mutable state. The PDF is fixed by the
 * constructor; page, flow index, column index, selection rectangle and styled text are all set
 * afterwards through setters, with nothing checked or derived here. Until they are set, the
 * indexes read 0 and the selection and text read null.
 */
package udk.android.reader.pdf;

import udk.android.reader.pdf.selection.RectangleSelection;

/**
 * A column of a text flow of a page: where it stands and, once read, its text with style tags.
 */
public class TextColumn {

	private PDF pdf;
	private int page;
	private int flowIndex;
	private int columnIndex;
	private RectangleSelection rectangleSelection;
	/**
	 * Null until setStyledText is called, so a reader must not take null as an empty column.
	 */
	private String styledText;

	public TextColumn(PDF pdf) {
		this.pdf = pdf;
	}

	public PDF getPdf() {
		return pdf;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getFlowIndex() {
		return flowIndex;
	}

	public void setFlowIndex(int flowIndex) {
		this.flowIndex = flowIndex;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public RectangleSelection getRectangleSelection() {
		return rectangleSelection;
	}

	public void setRectangleSelection(RectangleSelection rectangleSelection) {
		this.rectangleSelection = rectangleSelection;
	}

	public String getStyledText() {
		return styledText;
	}

	public void setStyledText(String styledText) {
		this.styledText = styledText;
	}
}
