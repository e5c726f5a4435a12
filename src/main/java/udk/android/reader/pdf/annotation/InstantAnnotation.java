package udk.android.reader.pdf.annotation;

import udk.android.reader.pdf.PDF;

/**
 * An annotation that lives only in memory while the user works on it and is never written to the
 * document.
 */
public abstract class InstantAnnotation extends Annotation {

	public InstantAnnotation(PDF pdf, int page, double[] pgPts) {
		super(pdf, page, pgPts);
	}

	/**
	 * Never delegated; these annotations exist only in memory.
	 */
	@Override
	public boolean isDelegatedDraw() {
		return false;
	}
}
