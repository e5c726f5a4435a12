/*
 * Declares the shared shape of generic Dublin Core metadata elements: the element names it covers,
 * the attribute names read from them, and getters for id, language, direction, text and the OPF
 * event, role and file-as values. Metadata uses this one type for creators, contributors,
 * publishers, dates and the other general elements.
 */
package com.rensalor.ebook.epub.spec;

public interface DcmesElement {
	
	public final static String ELEMENT_CONTRIBUTOR = "contributor";
	
	public final static String ELEMENT_COVERAGE = "coverage";
	
	public final static String ELEMENT_CREATOR = "creator";
	
	public final static String ELEMENT_DATE = "date";
	
	public final static String ELEMENT_DESCRIPTION = "description";
	
	public final static String ELEMENT_FORMAT = "format";

	public final static String ELEMENT_PUBLISHER = "publisher";
	
	public final static String ELEMENT_RELATION = "relation";
	
	public final static String ELEMENT_RIGHTS = "rights";
	
	public final static String ELEMENT_SOURCE = "source";
	
	public final static String ELEMENT_SUBJECT = "subject";
	
	public final static String ELEMENT_TYPE = "type";
	
	public final static String ATTR_ID = "id";
	
	public final static String ATTR_DIR = "dir";
	
	/**
	 * The ATTR_OPF_ values are local names only; the opf namespace prefix is not part of the
	 * string.
	 */
	public final static String ATTR_OPF_EVENT = "event";
	
	public final static String ATTR_OPF_ROLE = "role";
	
	public final static String ATTR_OPF_FILE_AS = "file-as";
	
	public String getId();
	
	public String getLang();
	
	public String getDir();
	
	public String getText();
	
	public String getEvent();
	
	public String getRole();
	
	public String getFileAs();
}
