/*
 * Maps the metadata element of a package document onto lists, one per Dublin Core element kind
 * plus meta and link, which the Simple XML framework fills while SimplePackageDocument is read.
 * The non-strict root lets child elements with no matching field be skipped instead of failing the
 * read. Each getter hands back the list the framework filled, so callers see and share the same
 * list object.
 */
package com.rensalor.ebook.epub.impl.simple;

import com.rensalor.ebook.epub.spec.DcIdentifier;
import com.rensalor.ebook.epub.spec.DcLanguage;
import com.rensalor.ebook.epub.spec.DcTitle;
import com.rensalor.ebook.epub.spec.DcmesElement;
import com.rensalor.ebook.epub.spec.Link;
import com.rensalor.ebook.epub.spec.Meta;
import com.rensalor.ebook.epub.spec.Metadata;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

/**
 * With strict set to false, unknown children and attributes are ignored, so extra elements inside
 * metadata do not break parsing.
 */
@Root(name = "metadata", strict = false)
@NamespaceList({ @Namespace(prefix = "dc", reference = "http://purl.org/dc/elements/1.1/") })
class SimpleMetadata implements Metadata {

	// Required by default, so a metadata element with no identifier child makes the whole read
	// throw. Inline means each identifier sits directly under metadata with no wrapper element,
	// and one SimpleDcIdentifier is built per occurrence.
	@ElementList(entry = "identifier", inline = true, type = SimpleDcIdentifier.class)
	private List<DcIdentifier> identifiers;

	// Also required: at least one language child must be present or parsing fails.
	@ElementList(entry = "language", inline = true, type = SimpleDcLanguage.class)
	private List<DcLanguage> languages;

	// Optional lists like this one stay null, not empty, when no matching element appears, so
	// callers must check the getter result for null.
	@ElementList(entry = "title", inline = true, required = false, type = SimpleDcTitle.class)
	private List<DcTitle> titles;

	@ElementList(entry = "creator", inline = true, required = false, type = SimpleDcmesElement.class)
	private List<DcmesElement> creators;

	@ElementList(entry = "publisher", inline = true, required = false, type = SimpleDcmesElement.class)
	private List<DcmesElement> publishers;

	// The entry name is matched literally, so only elements spelled exactly "contributor" land in
	// this list.
	@ElementList(entry = "contributor", inline = true, required = false, type = SimpleDcmesElement.class)
	private List<DcmesElement> contributors;

	@ElementList(entry = "coverage", inline = true, required = false, type = SimpleDcmesElement.class)
	private List<DcmesElement> coverages;

	@ElementList(entry = "date", inline = true, required = false, type = SimpleDcmesElement.class)
	private List<DcmesElement> dates;

	@ElementList(entry = "subject", inline = true, required = false, type = SimpleDcmesElement.class)
	private List<DcmesElement> subjects;

	@ElementList(entry = "type", inline = true, required = false, type = SimpleDcmesElement.class)
	private List<DcmesElement> types;

	@ElementList(entry = "description", inline = true, required = false, type = SimpleDcmesElement.class)
	private List<DcmesElement> descriptions;

	@ElementList(entry = "format", inline = true, required = false, type = SimpleDcmesElement.class)
	private List<DcmesElement> formats;

	@ElementList(entry = "relation", inline = true, required = false, type = SimpleDcmesElement.class)
	private List<DcmesElement> relations;

	@ElementList(entry = "rights", inline = true, required = false, type = SimpleDcmesElement.class)
	private List<DcmesElement> rights;

	@ElementList(entry = "source", inline = true, required = false, type = SimpleDcmesElement.class)
	private List<DcmesElement> sources;

	// Entries keep their document order, so index 0 is the first meta element in the file.
	@ElementList(entry = "meta", inline = true, required = false, type = SimpleMeta.class)
	private List<Meta> metas;

	@ElementList(entry = "link", inline = true, required = false, type = SimpleLink.class)
	private List<Link> links;

	// Returns the stored list itself, so a change made through it shows up in every later call on
	// this instance.
	public List<DcIdentifier> getIdentifiers() {
		return this.identifiers;
	}

	public List<DcLanguage> getLanguages() {
		return this.languages;
	}

	public List<DcTitle> getTitles() {
		return this.titles;
	}

	// Like the other optional lists, this returns null when the metadata element has no creator
	// child.
	public List<DcmesElement> getCreators() {
		return this.creators;
	}

	public List<DcmesElement> getPublishers() {
		return this.publishers;
	}

	public List<DcmesElement> getContributors() {
		return this.contributors;
	}

	public List<DcmesElement> getCoverages() {
		return this.coverages;
	}

	public List<DcmesElement> getDates() {
		return this.dates;
	}

	public List<DcmesElement> getSubjects() {
		return this.subjects;
	}

	public List<DcmesElement> getTypes() {
		return this.types;
	}

	public List<DcmesElement> getDescriptions() {
		return this.descriptions;
	}

	public List<DcmesElement> getFormats() {
		return this.formats;
	}

	public List<DcmesElement> getRelations() {
		return this.relations;
	}

	public List<DcmesElement> getRights() {
		return this.rights;
	}

	public List<DcmesElement> getSources() {
		return this.sources;
	}

	public List<Meta> getMetas() {
		return this.metas;
	}

	public List<Link> getLinks() {
		return this.links;
	}

}
