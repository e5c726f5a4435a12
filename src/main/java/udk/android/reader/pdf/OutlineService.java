package udk.android.reader.pdf;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the document outline as a tree of Outline entries.
 */
public class OutlineService {

	private PDF pdf;

	public OutlineService(PDF pdf) {
		this.pdf = pdf;
	}

	/** The root entry with every level below it read. */
	public Outline instantGetRoot() {
		Outline root = new Outline(null);
		lookupKids(root);
		return root;
	}

	private void lookupKids(Outline parent) {
		// Fills parent's kids from the engine, then goes deeper only into kids that report kids of
		// their own.
		pdf.lookupOutlineKidsSL(parent);
		for (Outline kid : parent.getKids()) {
			if (kid.isKidsExists()) {
				lookupKids(kid);
			}
		}
	}

	/** Every entry, depth first in document order. */
	public List<Outline> instantGetAllOutlines() {
		List<Outline> list = new ArrayList<Outline>();
		// The whole tree is read from the engine again on every call.
		collect(instantGetRoot(), list);
		return list;
	}

	private void collect(Outline parent, List<Outline> list) {
		for (Outline kid : parent.getKids()) {
			list.add(kid);
			collect(kid, list);
		}
	}

	/**
	 * The entry the page falls under: the last one, in document order, whose destination is at
	 * or before the page; <code>null</code> when the page comes before every entry.
	 */
	public Outline instantGetOutline(int page) {
		Outline found = null;
		for (Outline outline : instantGetAllOutlines()) {
			// A destination page of 0 or less counts as no page and is skipped.
			if (outline.getDestPage() > 0 && outline.getDestPage() <= page) {
				// With >=, a later entry at the same page wins. For entries at pages 1, 5 and 5,
				// page 7 gives the second entry at page 5.
				if (found == null || outline.getDestPage() >= found.getDestPage()) {
					found = outline;
				}
			}
		}
		return found;
	}
}
