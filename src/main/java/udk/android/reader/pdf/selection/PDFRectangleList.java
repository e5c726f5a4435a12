package udk.android.reader.pdf.selection;

import java.util.ArrayList;
import java.util.List;

/**
 * Rectangles of a page in page points (x1, y1, x2, y2 each), handed to the engine to punch out
 * or to scrap.
 */
public class PDFRectangleList {

	/**
	 * Arrays are stored as given, not copied, so later changes to a passed array show here.
	 */
	private List<double[]> rectangles = new ArrayList<double[]>();

	public void add(double[] rectangle) {
		rectangles.add(rectangle);
	}

	public int size() {
		return rectangles.size();
	}

	public double[] get(int index) {
		return rectangles.get(index);
	}
}
