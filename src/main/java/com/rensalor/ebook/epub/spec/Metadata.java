package com.rensalor.ebook.epub.spec;

import java.util.List;

/**
 * Metadata section of the package document, one list per Dublin Core element.
 */
public interface Metadata {
	
	public final static String ELEMENT_NAME = "metadata";

	/**
	 * dc:Title (one or more)
	 * 
	 * @return Titles
	 */
	public List<DcTitle> getTitles();

	/**
	 * dc:Language (one or more)
	 * 
	 * @return Languages
	 */
	public List<DcLanguage> getLanguages();

	/**
	 * dc:Identifier (one or more)
	 * 
	 * @return Identifiers
	 */
	public List<DcIdentifier> getIdentifiers();

	/**
	 * dc:Creator
	 * 
	 * @return Creators
	 */
	public List<DcmesElement> getCreators();

	/**
	 * dc:Contributor
	 * 
	 * @return Contributors
	 */
	public List<DcmesElement> getContributors();

	/**
	 * dc:Publisher
	 * 
	 * @return Publishers
	 */
	public List<DcmesElement> getPublishers();
	
	/**
	 * dc:Coverage
	 * 
	 * @return Coverages
	 */
	public List<DcmesElement> getCoverages();

	/**
	 * dc:Relation
	 * 
	 * @return Relations
	 */
	public List<DcmesElement> getRelations();

	/**
	 * dc:Rights
	 * 
	 * @return Rights
	 */
	public List<DcmesElement> getRights();

	/**
	 * dc:Type
	 * 
	 * @return Types
	 */
	public List<DcmesElement> getTypes();

	/**
	 * dc:Subject
	 * 
	 * @return Subjects
	 */
	public List<DcmesElement> getSubjects();

	/**
	 * dc:Description
	 * 
	 * @return Description
	 */
	public List<DcmesElement> getDescriptions();

	/**
	 * dc:Source
	 * 
	 * @return Source
	 */
	public List<DcmesElement> getSources();

	/**
	 * dc:Date
	 * 
	 * @return Dates
	 */
	public List<DcmesElement> getDates();

	/**
	 * dc:Format
	 * 
	 * @return Formats
	 */
	public List<DcmesElement> getFormats();

	/**
	 * opf:Meta
	 * 
	 * @return Metas
	 */
	public List<Meta> getMetas();

	/**
	 * opf:Link
	 * 
	 * @return Links
	 */
	public List<Link> getLinks();
}
