package com.lanbevia.runaengine.epub;

/**
 * toString gives the string used in the OPF, for example "cover-image" or "rendition:layout", not
 * the constant name.
 */
public enum BDBePubMetaType {
	COVER("cover"),
	COVERIMAGE("cover-image"),
	TITLE("title"),
	TITLE_PAGE("title-page"),
	AUTHOR("author"),
	PUBLISHER("publisher"),
	TOC("toc"),
	INDEX("index"),
	GLOSSARY("glossary"),
	ACKNOWLEDGEMENTS("acknowledgements"),
	BIBLIOGRAPHY("bibliography"),
	COLOPHON("colophon"),
	COPYRIGHT_PAGE("copyright-page"),
	DEDICATION("dedication"),
	EPIGRAPH("epigraph"),
	FOREWORD("foreword"),
	LOI("loi"),
	LOT("lot"),
	NOTES("notes"),
	PREFACE("preface"),
	TEXT("text"),
	NCX("ncx"),
	LAYOUT("rendition:layout"),
	ORIENTATION("rendition:orientation"),
	SPREAD("rendition:spread");

	private BDBePubMetaType(String value) {
		this.value = value;
	}

	private String value;

	@Override
	public final String toString() {
		return value;
	}
}
