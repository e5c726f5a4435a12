/*
 * Writes the files of two unpacked EPUB books under a given folder for engine tests. Both books
 * share a common set: the mimetype, a container pointing at OEBPS/content.opf, one stylesheet,
 * three chapters and a cover file. Each version then adds its own package document and contents.
 * epub2 writes an OPF 2.0 with an NCX whose first entry nests a second point into chapter one's
 * heading. epub3 writes an OPF 3.0 with a nav document that nests a "Lantern" entry under chapter
 * two. Both methods return the root they filled.
 */
package com.lanbevia.runaengine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Writes two small unzipped books: an EPUB 2 one with an NCX and an EPUB 3 one with a nav. */
public final class EpubBooks {
	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private EpubBooks() {
	}

	/**
	 * Creates any missing parent folders first and overwrites an existing file at the path. The
	 * result of mkdirs is ignored, so a failure there surfaces as an IOException when the stream
	 * opens.
	 */
	static void write(File root, String path, String text) throws IOException {
		File f = new File(root, path);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Each chapter links its stylesheet as ../Styles/book.css, which resolves from OEBPS/Text to
	 * OEBPS/Styles. The h1 id "top" is the target of the "#top" fragments in both contents files.
	 * Title and body are inserted without escaping, so they must hold no markup characters.
	 */
	static String chapter(String title, String body) {
		return "<?xml version='1.0' encoding='utf-8'?>\n<html xmlns='http://www.w3.org/1999/xhtml'><head><title>" + title
				+ "</title><link rel='stylesheet' type='text/css' href='../Styles/book.css'/></head>\n<body><h1 id='top'>" + title + "</h1><p>" + body + "</p></body></html>";
	}

	private static void common(File root) throws IOException {
		// The mimetype file holds the bare media type with no trailing newline.
		write(root, "mimetype", "application/epub+zip");
		// The container's full-path names the package document that epub2 and epub3 each write
		// after this method returns.
		write(root, "META-INF/container.xml", "<?xml version='1.0'?><container version='1.0' xmlns='urn:oasis:names:tc:opendocument:xmlns:container'>"
				+ "<rootfiles><rootfile full-path='OEBPS/content.opf' media-type='application/oebps-package+xml'/></rootfiles></container>");
		write(root, "OEBPS/Styles/book.css", "p { margin: 0; position: relative; }");
		write(root, "OEBPS/Text/c1.xhtml", chapter("Chapter One", "The river ran past the mill."));
		write(root, "OEBPS/Text/c2.xhtml", chapter("Chapter Two", "A lantern burned in the window."));
		write(root, "OEBPS/Text/c3.xhtml", chapter("Chapter Three", "Morning came over the hills."));
		// The cover file holds the three ASCII bytes "png", not image data.
		write(root, "OEBPS/Images/cover.png", "png");
	}

	public static File epub2(File root) throws IOException {
		common(root);
		// OPF 2.0 marks the cover with a meta name='cover' that points at the manifest id
		// cover-img. The spine's toc attribute names the NCX item, and the spine lists the three
		// chapters in order.
		write(root, "OEBPS/content.opf", "<?xml version='1.0' encoding='utf-8'?>\n"
				+ "<package xmlns='http://www.idpf.org/2007/opf' version='2.0' unique-identifier='id'>"
				+ "<metadata xmlns:dc='http://purl.org/dc/elements/1.1/' xmlns:opf='http://www.idpf.org/2007/opf'>"
				+ "<dc:title>River Tales</dc:title><dc:creator opf:role='aut'>Ann Writer</dc:creator><dc:language>en</dc:language>"
				+ "<dc:publisher>Mill Press</dc:publisher><meta name='cover' content='cover-img'/></metadata>"
				+ "<manifest><item id='ncx' href='toc.ncx' media-type='application/x-dtbncx+xml'/>"
				+ "<item id='c1' href='Text/c1.xhtml' media-type='application/xhtml+xml'/>"
				+ "<item id='c2' href='Text/c2.xhtml' media-type='application/xhtml+xml'/>"
				+ "<item id='c3' href='Text/c3.xhtml' media-type='application/xhtml+xml'/>"
				+ "<item id='cover-img' href='Images/cover.png' media-type='image/png'/></manifest>"
				+ "<spine toc='ncx'><itemref idref='c1'/><itemref idref='c2'/><itemref idref='c3'/></spine></package>");
		// navPoint n2 sits inside n1, giving a two-level table whose child points at c1.xhtml#top.
		// playOrder runs 1 to 4 in document order.
		write(root, "OEBPS/toc.ncx", "<?xml version='1.0' encoding='utf-8'?>\n<ncx xmlns='http://www.daisy.org/z3986/2005/ncx/' version='2005-1'>"
				+ "<head/><docTitle><text>River Tales</text></docTitle><navMap>"
				+ "<navPoint id='n1' playOrder='1'><navLabel><text>Chapter One</text></navLabel><content src='Text/c1.xhtml'/>"
				+ "<navPoint id='n2' playOrder='2'><navLabel><text>The Mill</text></navLabel><content src='Text/c1.xhtml#top'/></navPoint></navPoint>"
				+ "<navPoint id='n3' playOrder='3'><navLabel><text>Chapter Two</text></navLabel><content src='Text/c2.xhtml'/></navPoint>"
				+ "<navPoint id='n4' playOrder='4'><navLabel><text>Chapter Three</text></navLabel><content src='Text/c3.xhtml'/></navPoint>"
				+ "</navMap></ncx>");
		return root;
	}

	public static File epub3(File root) throws IOException {
		common(root);
		// OPF 3.0 marks the cover and the nav with properties on their manifest items, and its
		// spine has no toc attribute. The language here is ko, against en for the EPUB 2 book.
		write(root, "OEBPS/content.opf", "<?xml version='1.0' encoding='utf-8'?>\n"
				+ "<package xmlns='http://www.idpf.org/2007/opf' version='3.0' unique-identifier='id'>"
				+ "<metadata xmlns:dc='http://purl.org/dc/elements/1.1/'>"
				+ "<dc:title>Lantern Nights</dc:title><dc:creator>Bo Author</dc:creator><dc:language>ko</dc:language>"
				+ "<meta property='rendition:layout'>reflowable</meta></metadata>"
				+ "<manifest><item id='nav' href='Text/nav.xhtml' media-type='application/xhtml+xml' properties='nav'/>"
				+ "<item id='c1' href='Text/c1.xhtml' media-type='application/xhtml+xml'/>"
				+ "<item id='c2' href='Text/c2.xhtml' media-type='application/xhtml+xml'/>"
				+ "<item id='c3' href='Text/c3.xhtml' media-type='application/xhtml+xml'/>"
				+ "<item id='cover' href='Images/cover.png' media-type='image/png' properties='cover-image'/></manifest>"
				+ "<spine><itemref idref='c1'/><itemref idref='c2'/><itemref idref='c3'/></spine></package>");
		// The links are relative to the Text folder, so 'c1.xhtml' is the same file as the
		// manifest's Text/c1.xhtml. The nested li t3 gives the second level.
		write(root, "OEBPS/Text/nav.xhtml", "<?xml version='1.0' encoding='utf-8'?>\n<html xmlns='http://www.w3.org/1999/xhtml' xmlns:epub='http://www.idpf.org/2007/ops'>"
				+ "<head><title>Contents</title></head><body><nav epub:type='toc' id='toc'><ol>"
				+ "<li id='t1'><a href='c1.xhtml'>Chapter One</a></li>"
				+ "<li id='t2'><a href='c2.xhtml'>Chapter Two</a><ol><li id='t3'><a href='c2.xhtml#top'>Lantern</a></li></ol></li>"
				+ "<li id='t4'><a href='c3.xhtml'>Chapter Three</a></li></ol></nav></body></html>");
		return root;
	}
}
