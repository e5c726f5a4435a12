/*
 * Supplies the annotation and bookmark markers that belong to one section, chosen by section id.
 */
package kr.co.pelbenex.ebook.engine.epub30;

import java.util.List;

public interface IEPubAnnotationProvider {
	List<IAnnotationMarker> getAnnotationList(String sectionId);
	List<IBookmarkMarker> getBookmarkList(String sectionId);
}
