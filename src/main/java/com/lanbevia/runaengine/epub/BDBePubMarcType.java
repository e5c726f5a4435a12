/*
 * Lists contributor roles. Each constant is declared with a three-letter relator code and a
 * readable label, so Translator is declared with "trl" and "Translator".
 */
package com.lanbevia.runaengine.epub;

public enum BDBePubMarcType {
	Adapter("adp","Adapter"),
	Annotator("ann","Annotator"),
	Arranger("arr","Arranger"),
	Artist("art","Artist"),
	Associated_name("asn","Associated name"),
	/**
	 * BDBePubMetaValue uses this constant as its default type.
	 */
	Author("aut","Author"),
	Author_in_quotations_or_text_extracts("aqt","Author in quotations or text extracts"),
	Author_of_afterword_colophon_etc("aft","Author of afterword, colophon, etc."),
	Author_of_introduction_etc("aui","Author of introduction, etc."),
	Bibliographic_antecedent("ant","Bibliographic antecedent"),
	Book_producer("bkp","Book producer"),
	Collaborator("clb","Collaborator"),
	Commentator("cmm","Commentator"),
	Designer("dsr","Designer"),
	Editor("edt","Editor"),
	Illustrator("ill","Illustrator"),
	Lyricist("lyr","Lyricist"),
	Metadata_contact("mdc","Metadata contact"),
	Musician("mus","Musician"),
	Narrator("nrt","Narrator"),
	Other("oth","Other"),
	Photographer("pht","Photographer"),
	Printer("prt","Printer"),
	Redactor("red","Redactor"),
	Reviewer("rev","Reviewer"),
	Sponsor("spn","Sponsor"),
	Thesis_advisor("ths","Thesis advisor"),
	Transcriber("trc","Transcriber"),
	Translator("trl","Translator");
	
	private BDBePubMarcType(String NickName, String Desc) {

	}
}
