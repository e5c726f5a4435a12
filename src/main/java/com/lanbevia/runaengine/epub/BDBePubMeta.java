package com.lanbevia.runaengine.epub;

/*
<meta name="opf:cover-image" id="cover-image" content="img00059" />
<meta name="opf:book-info" content="Year4Quarter2" />
<meta name="opf:text-info" content="Year4Quarter2p1;Year4Quarter2p2;Year4Quarter2p3;Year4Quarter2p4;Year4Quarter2p5;Year4Quarter2p6;Year4Quarter2p7;Year4Quarter2p8;Year4Quarter2p9;Year4Quarter2p10;Year4Quarter2p11;Year4Quarter2p12;Year4Quarter2p13;Year4Quarter2p14;Year4Quarter2p15;Year4Quarter2p16;" />

<meta property="rendition:layout">reflowable</meta>
<meta property="rendition:orientation">auto</meta>
<meta property="rendition:spread">null</meta>
*/

public class BDBePubMeta {
	/**
	 * Fields start empty, not null, so readers can compare them without null checks.
	 */
	public String Name = "";
	public String Value = "";
	public String Property = "";
	/**
	 * TEXT is the type a meta has when nothing else is set.
	 */
	public BDBePubMetaType type = BDBePubMetaType.TEXT;
}
