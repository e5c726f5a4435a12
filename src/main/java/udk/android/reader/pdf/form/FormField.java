/*
 * Models one node of a form-field tree whose full titles are dotted paths. Each node owns a
 * mutable child list that the tree's builder fills through addChild and setParent. getList walks
 * that list depth first, the find methods search the walk, and toXML recurses over children
 * directly. Virtual parents are told apart only by being VirtualField instances, so
 * findByFieldIndex looks at native fields alone. Subclasses supply the type name and may override
 * the value forms used for XML and XFDF.
 */
package udk.android.reader.pdf.form;

import java.util.ArrayList;
import java.util.List;

import udk.android.reader.pdf.PDF;

/**
 * A node of the AcroForm field tree: one native field (index >= 0) or a virtual parent made from
 * the dotted part of a full title.
 */
public abstract class FormField implements Comparable<FormField> {

	private PDF pdf;
	private int index;
	private String title;
	private int flag;
	private String value;
	private String legacyDefaultValue;
	private boolean required;
	private boolean readOnly;
	private String exportValidationRegex;
	/**
	 * addChild does not set this on the child, so building the tree needs both calls.
	 */
	private FormField parent;
	private List<FormField> children;

	public FormField(PDF pdf, int index, String title, int flag, String value) {
		this.pdf = pdf;
		this.index = index;
		this.title = title;
		this.flag = flag;
		this.value = value;
		this.children = new ArrayList<FormField>();
	}

	public PDF getPdf() {
		return pdf;
	}

	public int getIndex() {
		return index;
	}

	/** The full (dotted) title. */
	public String getTitle() {
		return title;
	}

	/** The last part of the full title, after the parents' names. */
	public String getTitleExceptParents() {
		// With no dot, lastIndexOf gives -1 and the whole title is returned; "a.b.c" gives "c".
		return title.substring(title.lastIndexOf('.') + 1);
	}

	public abstract String getTypeName();

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getNullSafeValue() {
		return value == null ? "" : value;
	}

	public String getValueForXML() {
		return getNullSafeValue();
	}

	public String getValueForXFDF() {
		return getNullSafeValue();
	}

	public String getLegacyDefaultValue() {
		return legacyDefaultValue;
	}

	public void setLegacyDefaultValue(String legacyDefaultValue) {
		this.legacyDefaultValue = legacyDefaultValue;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public String getExportValidationRegex() {
		return exportValidationRegex;
	}

	public void setExportValidationRegex(String exportValidationRegex) {
		this.exportValidationRegex = exportValidationRegex;
	}

	public FormField getParent() {
		return parent;
	}

	public void setParent(FormField parent) {
		this.parent = parent;
	}

	public void addChild(FormField child) {
		children.add(child);
	}

	public List<FormField> getChildren() {
		// The live list is returned, so changes to it change the tree.
		return children;
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	/**
	 * All fields below this one, depth first in tree order; with exceptVirtual the virtual
	 * parents are left out, leaving the fields the document really holds.
	 */
	public List<FormField> getList(boolean exceptVirtual) {
		List<FormField> list = new ArrayList<FormField>();
		collect(list, exceptVirtual);
		return list;
	}

	private void collect(List<FormField> list, boolean exceptVirtual) {
		for (FormField child : children) {
			// A skipped virtual child is still descended into, so native fields below it stay in
			// the list.
			if (!exceptVirtual || !(child instanceof VirtualField)) {
				list.add(child);
			}
			child.collect(list, exceptVirtual);
		}
	}

	/** @return the field below this one with the full title, or <code>null</code> */
	public FormField findByTitle(String fullTitle) {
		// Only descendants are searched, never this node; the first match in depth-first order
		// wins.
		for (FormField field : getList(false)) {
			if (field.getTitle().equals(fullTitle)) {
				return field;
			}
		}
		return null;
	}

	/** @return the native field below this one with the index, or <code>null</code> */
	public FormField findByFieldIndex(int fieldIndex) {
		// Each call builds a fresh list and scans it linearly.
		for (FormField field : getList(true)) {
			if (field.getIndex() == fieldIndex) {
				return field;
			}
		}
		return null;
	}

	/**
	 * The field and its children as XML: an element per field, named by its title part, holding
	 * its children or its value.
	 */
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		appendXML(sb);
		return sb.toString();
	}

	void appendXML(StringBuilder sb) {
		// "[n]" index suffixes are removed, then any character outside letters, marks, digits, _,
		// ., : and - becomes _. For example "addr[0]" gives "addr" and "first name" gives
		// "first_name".
		String name = getTitleExceptParents().replaceAll("\\[[0-9]+\\]", "")
				.replaceAll("[^\\p{L}\\p{M}\\p{N}_.:\\-]", "_");
		// A name that is empty or starts with a digit, ., or - gets a leading underscore, so "2nd"
		// becomes "_2nd" and "" becomes "_".
		if (name.length() == 0 || !(Character.isLetter(name.charAt(0)) || name.charAt(0) == '_' || name.charAt(0) == ':')) {
			name = "_" + name;
		}
		sb.append('<').append(name).append('>');
		// A field with children writes only its children, never its own value.
		if (hasChildren()) {
			for (FormField child : children) {
				child.appendXML(sb);
			}
		} else {
			sb.append(escape(getValueForXML()));
		}
		sb.append("</").append(name).append('>');
	}

	static String escape(String s) {
		// & is replaced first so the & of &lt; and &gt; is not escaped again; only these three
		// characters are replaced, which suffices for element text.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Sorted by full title, so a parent comes before its children. */
	@Override
	public int compareTo(FormField another) {
		// Plain String order puts a prefix first, so "a" sorts before "a.b".
		return title.compareTo(another.title);
	}

	@Override
	public String toString() {
		return getTypeName() + ":" + title;
	}
}
