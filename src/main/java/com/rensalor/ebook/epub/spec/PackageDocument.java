package com.rensalor.ebook.epub.spec;

import com.rensalor.ebook.epub.syntax.MetadataInterpreter;

/**
 * Package document view that MetadataInterpreter can read through Interpretable.
 */
public interface PackageDocument
		extends MetadataInterpreter.Interpretable {
	
	/*
	 * Elements
	 */
	public static final String ELEMENT_NAME = "package";
	
	/*
	 * Attributes
	 */
	public static final String ATTR_ID = "id";

	public static final String ATTR_UNIQUE_IDENTIFIER = "unique-identifier";

	public static final String ATTR_PREFIX = "prefix";

	public static final String ATTR_DIR = "dir";
	
	public static final String ATTR_VERSION = "version";
	
	/*
	 * Values
	 */
	/* EPUB Version2 String */
	public final static String VALUE_VERSION_2 = "2.0";
	
	/* EPUB Version3 String */
	public final static String VALUE_VERSION_3 = "3.0";
	
	/*
	 * Sub Features
	 */
	public String getSourcePath();

	@Override
	public String getVersion();

	/**
	 * @return Id
	 */
	public String getId();

	/**
	 * @return UniqueIdentifier
	 */
	@Override
	public String getUniqueIdentifier();

	/**
	 * @return Prefix
	 */
	@Override
	public String getPrefix();

	/**
	 * @return Dir
	 */
	public String getDir();

	/**
	 * @return Lang
	 */
	public String getLang();

	/**
	 * @return Metadata
	 */
	@Override
	public Metadata getMetadata();

	/**
	 * @return Manifest
	 */
	public Manifest getManifest();

	/**
	 * @return Spine
	 */
	public Spine getSpine();

	public String getOpfName();
	
}
