/*
 * Reads EPUB 2 package metadata from an Interpretable and reduces each field to a single string.
 * Every getter first fetches the Metadata and throws EpubSyntaxException when it is null. The
 * identifier, title and language are required, so an empty list throws; creator, dates, publisher,
 * subject and description return null instead. When a list holds several entries, the first is
 * returned unless a selection rule applies: the id match for the identifier, the "aut" role for
 * the creator, and the event attribute for dates. The instance keeps no state apart from the
 * static logger.
 */
package com.rensalor.ebook.epub.syntax;

import com.rensalor.ebook.epub.model.Rendition;
import com.rensalor.ebook.epub.spec.DcIdentifier;
import com.rensalor.ebook.epub.spec.DcLanguage;
import com.rensalor.ebook.epub.spec.DcTitle;
import com.rensalor.ebook.epub.spec.DcmesElement;
import com.rensalor.ebook.epub.spec.Metadata;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Epub2Syntax implements MetadataInterpreter.EpubSyntax {
    private static final Logger sLogger = LoggerFactory.getLogger(Epub2Syntax.class.getSimpleName());

    @Override
    public String getSyntaxVersion() {
        // MetadataInterpreter registers this object under this exact string, so only targets whose
        // getVersion returns "2.0" are routed here.
        return "2.0";
    }

    /**
     * Picks the dc:identifier whose id equals the target's unique-identifier reference and falls
     * back to the first identifier. Example: with a uid of "bookid" and identifiers with ids
     * "isbn" then "bookid", the text of the second one is returned.
     */
    @Override
    public String getUid(MetadataInterpreter.Interpretable interpretable) throws MetadataInterpreter.EpubSyntaxException {
        Metadata metadata = interpretable.getMetadata();
        if (metadata != null) {
            List<DcIdentifier> idens = metadata.getIdentifiers();
            if (idens != null && idens.size() != 0) {
                String uid = interpretable.getUniqueIdentifier();
                // A null or empty reference cannot match any id, so it skips the scan and goes
                // straight to the first-identifier fallback below.
                if (uid != null && uid.length() != 0) {
                    for (DcIdentifier iden : idens) {
                        if (uid.equals(iden.getId())) {
                            return iden.getText();
                        }
                    }

                    // Reached when the reference names no identifier; the first one is used so
                    // that a uid is still returned.
                    sLogger.info("No matching identifier. Returns the first identifier. src=" + idens.get(0).getText());
                    return idens.get(0).getText();
                }

                sLogger.info("No unique-identifier found. Returns the first identifier. id=" + idens.get(0).getText());
                return idens.get(0).getText();
            } else {
                // At least one identifier is required, so no fallback value exists.
                throw new MetadataInterpreter.EpubSyntaxException("No identifier found.");
            }
        } else {
            throw new MetadataInterpreter.EpubSyntaxException("metadata is null.");
        }
    }

    /**
     * Only the first dc:title is used; no other title is considered here.
     */
    @Override
    public String getTitle(MetadataInterpreter.Interpretable interpretable) throws MetadataInterpreter.EpubSyntaxException {
        Metadata metadata = interpretable.getMetadata();
        if (metadata != null) {
            List<DcTitle> titles = metadata.getTitles();
            if (titles != null && titles.size() != 0) {
                return titles.get(0).getText();
            } else {
                throw new MetadataInterpreter.EpubSyntaxException("No dc:title found.");
            }
        } else {
            throw new MetadataInterpreter.EpubSyntaxException("metadata is null.");
        }
    }

    /**
     * A lone creator is returned whatever its role. With several, the first whose role is "aut"
     * wins, otherwise the first creator. Example: creators ("ill", "A") and ("aut", "B") give "B".
     */
    @Override
    public String getCreator(MetadataInterpreter.Interpretable interpretable) throws MetadataInterpreter.EpubSyntaxException {
        Metadata metadata = interpretable.getMetadata();
        if (metadata != null) {
            List<DcmesElement> creators = metadata.getCreators();
            if (creators != null && creators.size() != 0) {
                if (creators.size() == 1) {
                    return creators.get(0).getText();
                } else {
                    for (DcmesElement dc : creators) {
                        if ("aut".equals(dc.getRole())) {
                            return dc.getText();
                        }
                    }

                    return creators.get(0).getText();
                }
            } else {
                // A missing creator is not treated as an error, unlike a missing title or
                // language.
                return null;
            }
        } else {
            throw new MetadataInterpreter.EpubSyntaxException("metadata is null.");
        }
    }

    /**
     * The first dc:language is returned; having none is an error.
     */
    @Override
    public String getLanguage(MetadataInterpreter.Interpretable interpretable) throws MetadataInterpreter.EpubSyntaxException {
        Metadata metadata = interpretable.getMetadata();
        if (metadata != null) {
            List<DcLanguage> lans = metadata.getLanguages();
            if (lans != null && lans.size() != 0) {
                return lans.get(0).getText();
            } else {
                throw new MetadataInterpreter.EpubSyntaxException("No dc:language found.");
            }
        } else {
            throw new MetadataInterpreter.EpubSyntaxException("metadata is null.");
        }
    }

    /**
     * Scans dc:date entries for event "modification" and returns the first match, or null when no
     * date carries that event.
     */
    @Override
    public String getModified(MetadataInterpreter.Interpretable interpretable) throws MetadataInterpreter.EpubSyntaxException {
        Metadata metadata = interpretable.getMetadata();
        if (metadata != null) {
            List<DcmesElement> dates = metadata.getDates();
            if (dates != null && dates.size() != 0) {
                for (DcmesElement dc : dates) {
                    if ("modification".equals(dc.getEvent())) {
                        return dc.getText();
                    }
                }

                return null;
            } else {
                return null;
            }
        } else {
            throw new MetadataInterpreter.EpubSyntaxException("metadata is null.");
        }
    }

    /**
     * The first dc:publisher is returned, or null when none exists.
     */
    @Override
    public String getPublisher(MetadataInterpreter.Interpretable interpretable) throws MetadataInterpreter.EpubSyntaxException {
        Metadata metadata = interpretable.getMetadata();
        if (metadata != null) {
            List<DcmesElement> publishers = metadata.getPublishers();
            if (publishers != null && publishers.size() != 0) {
                return publishers.get(0).getText();
            } else {
                return null;
            }
        } else {
            throw new MetadataInterpreter.EpubSyntaxException("metadata is null.");
        }
    }

    /**
     * The first dc:subject is returned, or null when none exists.
     */
    @Override
    public String getSubject(MetadataInterpreter.Interpretable interpretable) throws MetadataInterpreter.EpubSyntaxException {
        Metadata metadata = interpretable.getMetadata();
        if (metadata != null) {
            List<DcmesElement> subjects = metadata.getSubjects();
            if (subjects != null && subjects.size() != 0) {
                return subjects.get(0).getText();
            } else {
                return null;
            }
        } else {
            throw new MetadataInterpreter.EpubSyntaxException("metadata is null.");
        }
    }

    /**
     * Only a date whose event is "publication" counts, so a dc:date without an event attribute is
     * never returned here.
     */
    @Override
    public String getDate(MetadataInterpreter.Interpretable interpretable) throws MetadataInterpreter.EpubSyntaxException {
        Metadata metadata = interpretable.getMetadata();
        if (metadata != null) {
            List<DcmesElement> dates = metadata.getDates();
            if (dates != null && dates.size() != 0) {
                for (DcmesElement dc : dates) {
                    if ("publication".equals(dc.getEvent())) {
                        return dc.getText();
                    }
                }

                return null;
            } else {
                return null;
            }
        } else {
            throw new MetadataInterpreter.EpubSyntaxException("metadata is null.");
        }
    }

    /**
     * The first dc:description is returned, or null when none exists.
     */
    @Override
    public String getDescription(MetadataInterpreter.Interpretable interpretable) throws MetadataInterpreter.EpubSyntaxException {
        Metadata metadata = interpretable.getMetadata();
        if (metadata != null) {
            List<DcmesElement> descriptions = metadata.getDescriptions();
            if (descriptions != null && descriptions.size() != 0) {
                return descriptions.get(0).getText();
            } else {
                return null;
            }
        } else {
            throw new MetadataInterpreter.EpubSyntaxException("metadata is null.");
        }
    }

    /**
     * The metadata is not read and no exception is thrown; the global rendition is always
     * returned.
     */
    @Override
    public Rendition getRendition(MetadataInterpreter.Interpretable interpretable) throws MetadataInterpreter.EpubSyntaxException {
        return Rendition.newGlobalRendition();
    }

}
