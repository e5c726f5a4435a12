/*
 * Holds parsed package metadata: a title plus one raw list per element kind. Constants name the
 * XML tags and attributes involved. The tag names are the fifteen Dublin Core elements plus meta
 * and metadata. The attribute names include content, id, name, property and the opf:event,
 * opf:file-as, opf:role and opf:scheme forms. Some lists are public and some are package-private.
 */
package com.lanbevia.runaengine.epub;

import java.util.ArrayList;
import java.util.List;

public class BDBePubMetaData {
	public static final String ATTR_CONTENT = "content";
	public static final String ATTR_ID = "id";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_OPF_EVENT = "opf:event";
	public static final String ATTR_OPF_FILE_AS = "opf:file-as";
	public static final String ATTR_OPF_ROLE = "opf:role";
	public static final String ATTR_OPF_SCHEME = "opf:scheme";
	public static final String ATTR_PROPERTY = "property";
	public static final String TAG_CONTRIBUTOR = "contributor";
	public static final String TAG_COVERAGE = "coverage";
	public static final String TAG_CREATOR = "creator";
	public static final String TAG_DATE = "date";
	public static final String TAG_DESCRIPTION = "description";
	public static final String TAG_FORMAT = "format";
	public static final String TAG_IDENTIFIER = "identifier";
	public static final String TAG_LANGUAGE = "language";
	public static final String TAG_META = "meta";
	public static final String TAG_METADATA = "metadata";
	public static final String TAG_PUBLISHER = "publisher";
	public static final String TAG_RELATION = "relation";
	public static final String TAG_RIGHTS = "rights";
	public static final String TAG_SOURCE = "source";
	public static final String TAG_SUBJECT = "subject";
	public static final String TAG_TITLE = "title";
	public static final String TAG_TYPE = "type";
	
	public String Title = "";
	/**
	 * The lists are raw, so their element type depends on the code that fills them.
	 */
	public List Creator = new ArrayList();
	public List Subject = new ArrayList();
	List Contributor = new ArrayList();
	public List Publisher = new ArrayList();
	List Coverage = new ArrayList();
	List Date = new ArrayList();
	List Description = new ArrayList();
	List Format = new ArrayList();
	List Identifier = new ArrayList();
	List Relation = new ArrayList();
	public List Language = new ArrayList();
	List Rights = new ArrayList();
	List Copyrights = new ArrayList();
	List Source = new ArrayList();
	List Meta = new ArrayList();
	List Type = new ArrayList();

	public BDBePubMetaData() {
		this.Type.clear();
		this.Date.clear();
	}

	/**
	 * Empties each list and then sets it to null. After this, the object cannot be reused: a
	 * second clear, or any use of a list, throws NullPointerException. Title keeps its value.
	 */
	public void clear() {

		this.Creator.clear();
		this.Creator = null;

		this.Subject.clear();
		this.Subject = null;

		this.Contributor.clear();
		this.Contributor = null;

		this.Publisher.clear();
		this.Publisher = null;

		this.Coverage.clear();
		this.Coverage = null;

		this.Date.clear();
		this.Date = null;

		this.Description.clear();
		this.Description = null;

		this.Format.clear();
		this.Format = null;

		this.Identifier.clear();
		this.Identifier = null;

		this.Relation.clear();
		this.Relation = null;

		this.Language.clear();
		this.Language = null;

		this.Rights.clear();
		this.Rights = null;
		this.Copyrights.clear();
		this.Copyrights = null;

		this.Source.clear();
		this.Source = null;

		this.Meta.clear();
		this.Meta = null;

		this.Type.clear();
		this.Type = null;
	}
}
