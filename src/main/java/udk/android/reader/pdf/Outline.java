package udk.android.reader.pdf;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of the document outline (table of contents). Its index map is the path of kid
 * indexes from the root to it, which is how the engine's outline cursor reaches it.
 */
public class Outline {

	private Outline parent;
	/**
	 * For example, the root has [], its third kid has [2], and that kid's first kid has [2, 0].
	 */
	private List<Integer> indexMap;
	private List<Outline> kids = new ArrayList<Outline>();
	/**
	 * Whether the engine reports kids below this entry; they may not have been read into the kids
	 * list yet.
	 */
	private boolean kidsExists;
	private String title;
	private int type;
	private int destPage;
	private String destURI;

	/** A kid of parent, at the index after its present kids; the root with no parent. */
	public Outline(Outline parent) {
		this.parent = parent;
		this.indexMap = new ArrayList<Integer>();
		if (parent != null) {
			indexMap.addAll(parent.getIndexMap());
			// The index is the parent's kid count at construction, so each kid must be added with
			// addKid before the next one is made. Otherwise two kids get the same map.
			indexMap.add(parent.getKids().size());
		}
	}

	public Outline getParent() {
		return parent;
	}

	public List<Integer> getIndexMap() {
		return indexMap;
	}

	public void addKid(Outline kid) {
		kids.add(kid);
	}

	public List<Outline> getKids() {
		return kids;
	}

	public boolean isKidsExists() {
		return kidsExists;
	}

	public void setKidsExists(boolean kidsExists) {
		this.kidsExists = kidsExists;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDestPage() {
		return destPage;
	}

	public void setDestPage(int destPage) {
		this.destPage = destPage;
	}

	public String getDestURI() {
		return destURI;
	}

	public void setDestURI(String destURI) {
		this.destURI = destURI;
	}
}
