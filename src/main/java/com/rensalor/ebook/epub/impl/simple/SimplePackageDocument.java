/*
 * Binds the root package element of an OPF file: its attributes plus the metadata, manifest and
 * spine children, each parsed into the concrete class named in its annotation. The loader first
 * builds it with the source path and OPF entry name, then has the serializer populate the
 * annotated fields in place.
 */
package com.rensalor.ebook.epub.impl.simple;

import com.rensalor.ebook.epub.spec.Manifest;
import com.rensalor.ebook.epub.spec.Metadata;
import com.rensalor.ebook.epub.spec.PackageDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@Root(name = "package", strict = false)
@NamespaceList({ @Namespace(reference = "http://www.idpf.org/2007/opf"),
	@Namespace(prefix = "dc", reference = "http://purl.org/dc/elements/1.1/"),
	@Namespace(prefix = "xsi", reference = "http://www.w3.org/2001/XMLSchema-instance") })
class SimplePackageDocument implements PackageDocument {

	// version and unique-identifier are required, so a package element missing either fails the
	// read and the loader returns null.
	@Attribute
	private String version;

	@Attribute(name = "unique-identifier")
	private String uniqueIdentifier;

	@Attribute(required = false)
	private String prefix;

	@Attribute(required = false)
	private String lang;

	@Attribute(required = false)
	private String dir;

	@Attribute(required = false)
	private String id;

	// metadata, manifest and spine are required children; a package without any one of them does
	// not parse.
	@Element(type = SimpleMetadata.class)
	private Metadata metadata;

	@Element(type = SimpleManifest.class)
	private Manifest manifest;

	// Declared as SimpleSpine rather than the Spine interface, so getSpine exposes the concrete
	// class.
	@Element(type = SimpleSpine.class)
	private SimpleSpine spine;

	// These carry no annotation, so the serializer neither reads nor writes them; their values
	// come only from the constructor.
	private String sourcePath;
	private String opfName;

	public SimplePackageDocument(String sourcePath, String opfName) {
		this.sourcePath = sourcePath;
		this.opfName = opfName;
	}

	@Override
	public String getSourcePath() {
		return this.sourcePath;
	}

	@Override
	public String getOpfName() {
		return this.opfName;
	}

	public String getVersion() {
		return version;
	}

	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getLang() {
		return lang;
	}

	public String getDir() {
		return dir;
	}

	public String getId() {
		return id;
	}

	public Metadata getMetadata() {
		return metadata;
	}

	public Manifest getManifest() {
		return manifest;
	}

	public SimpleSpine getSpine() {
		return spine;
	}
}
