/*
 * Reads EPUB 3 package metadata from an Interpretable, returning one value per field in the same
 * way as the EPUB 2 reader. Where several titles or creators exist, it selects one through meta
 * elements whose refines attribute points at an element id, as in "#id". getTitle and getCreator
 * ask findRefinedIds for those ids, and findRefinedIds builds on findRefiningMetas. getModified
 * requires a dcterms:modified meta, and getRendition gathers rendition:* metas into a Rendition.
 * The static readRendition parses a whitespace-separated property string into a Rendition,
 * independently of any Interpretable.
 */
package com.rensalor.ebook.epub.syntax;

import com.rensalor.ebook.epub.model.Rendition;
import com.rensalor.ebook.epub.spec.DcIdentifier;
import com.rensalor.ebook.epub.spec.DcLanguage;
import com.rensalor.ebook.epub.spec.DcTitle;
import com.rensalor.ebook.epub.spec.DcmesElement;
import com.rensalor.ebook.epub.spec.Meta;
import com.rensalor.ebook.epub.spec.Metadata;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Epub3Syntax implements MetadataInterpreter.EpubSyntax {
    private static final Logger sLogger = LoggerFactory.getLogger(Epub3Syntax.class.getSimpleName());
    /**
     * Splits on runs of whitespace, so "a   b" yields two tokens rather than empty ones in
     * between.
     */
    private static final String REGEX_SPLIT_WHITESPACE = "\\s+";

    @Override
    public String getSyntaxVersion() {
        // This is the key MetadataInterpreter uses to route targets whose version string is
        // exactly "3.0".
        return "3.0";
    }

    /**
     * Uses the same matching as EPUB 2: the identifier whose id equals the unique-identifier
     * reference, else the first identifier, and an error when there are none.
     */
    @Override
    public String getUid(MetadataInterpreter.Interpretable interpretable) throws MetadataInterpreter.EpubSyntaxException {
        Metadata metadata = interpretable.getMetadata();
        if (metadata != null) {
            List<DcIdentifier> idens = metadata.getIdentifiers();
            if (idens != null && idens.size() != 0) {
                String uid = interpretable.getUniqueIdentifier();
                if (uid != null && uid.length() != 0) {
                    for (DcIdentifier iden : idens) {
                        if (uid.equals(iden.getId())) {
                            return iden.getText();
                        }
                    }

                    sLogger.info("No matching identifier. Returns the first identifier. src=" + idens.get(0).getText());
                    return idens.get(0).getText();
                }

                sLogger.info("No unique-identifier found. Returns the first identifier. id=" + idens.get(0).getText());
                return idens.get(0).getText();
            } else {
                throw new MetadataInterpreter.EpubSyntaxException("No identifier found.");
            }
        } else {
            throw new MetadataInterpreter.EpubSyntaxException("metadata is null.");
        }
    }

    /**
     * A single title is returned directly. Otherwise the first title, in document order, whose id
     * is refined by a meta with property "title-type" and text "main" is returned, falling back to
     * the first title. Example: titles t1 "Series" and t2 "Book", plus a meta with refines="#t2"
     * title-type main, give "Book".
     */
    @Override
    public String getTitle(MetadataInterpreter.Interpretable interpretable) throws MetadataInterpreter.EpubSyntaxException {
        Metadata metadata = interpretable.getMetadata();
        if (metadata != null) {
            List<DcTitle> titles = metadata.getTitles();
            if (titles != null && titles.size() != 0) {
                if (titles.size() == 1) {
                    return titles.get(0).getText();
                }

                // This is null when no meta marks any element as the main title, and the loop
                // below is then skipped.
                String[] ids = findRefinedIds(metadata.getMetas(), "title-type", "main");
                if (ids != null) {
                    for (DcTitle dc : titles) {
                        String id = dc.getId();
                        // A title without an id cannot be the target of a refines reference, so it
                        // is skipped.
                        if (id != null && id.length() != 0) {
                            for (String _id : ids) {
                                if (_id.equals(id)) {
                                    return dc.getText();
                                }
                            }
                        }
                    }
                }

                return titles.get(0).getText();
            } else {
                throw new MetadataInterpreter.EpubSyntaxException("No dc:title found.");
            }
        } else {
            throw new MetadataInterpreter.EpubSyntaxException("metadata is null.");
        }
    }

    /**
     * With several creators, the first whose id is refined by a meta with property "role" and text
     * "aut" is returned, otherwise the first creator. Example: creators c1 "A" and c2 "B", plus a
     * meta with refines="#c2" role aut, give "B".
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
                    String[] ids = findRefinedIds(metadata.getMetas(), "role", "aut");
                    if (ids != null) {
                        for (DcmesElement dc : creators) {
                            String id = dc.getId();
                            if (id != null && id.length() != 0) {
                                for (String _id : ids) {
                                    if (_id.equals(id)) {
                                        return dc.getText();
                                    }
                                }
                            }
                        }
                    }

                    return creators.get(0).getText();
                }
            } else {
                // A missing creator yields null rather than an exception.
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
     * Returns the text of the first meta whose property is "dcterms:modified". The value is
     * required: both an empty meta list and a list with no such property throw.
     */
    @Override
    public String getModified(MetadataInterpreter.Interpretable interpretable) throws MetadataInterpreter.EpubSyntaxException {
        Metadata metadata = interpretable.getMetadata();
        if (metadata != null) {
            List<Meta> metas = metadata.getMetas();
            if (metas != null && metas.size() != 0) {
                for (Meta meta : metas) {
                    if ("dcterms:modified".equals(meta.getProperty())) {
                        return meta.getText();
                    }
                }
            } else {
                throw new MetadataInterpreter.EpubSyntaxException("No dcterms:modified meta property.");
            }
        } else {
            throw new MetadataInterpreter.EpubSyntaxException("metadata is null.");
        }

        // Reached only when metas exist but none of them is dcterms:modified.
        throw new MetadataInterpreter.EpubSyntaxException("No dcterms:modified meta property.");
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
     * Unlike the EPUB 2 reader, this returns the first dc:date without looking at any event
     * attribute.
     */
    @Override
    public String getDate(MetadataInterpreter.Interpretable interpretable) throws MetadataInterpreter.EpubSyntaxException {
        Metadata metadata = interpretable.getMetadata();
        if (metadata != null) {
            List<DcmesElement> dates = metadata.getDates();
            if (dates != null && dates.size() != 0) {
                return dates.get(0).getText();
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
     * Collects the rendition:layout, rendition:orientation and rendition:spread metas. If a
     * property repeats, the later meta overwrites the earlier one. Metas with other properties are
     * ignored.
     */
    @Override
    public Rendition getRendition(MetadataInterpreter.Interpretable interpretable) throws MetadataInterpreter.EpubSyntaxException {
        Metadata metadata = interpretable.getMetadata();
        if (metadata != null) {
            List<Meta> metas = metadata.getMetas();
            if (metas != null && metas.size() != 0) {
                String layout = null;
                String orientation = null;
                String spread = null;
                String prefix = "rendition:";
                int prefixLength = prefix.length();
                for (Meta meta : metas) {
                    String prop = meta.getProperty();
                    if (prop != null && prop.length() >= prefixLength && prop.startsWith(prefix)) {
                        // This strips the prefix, so "rendition:layout" becomes "layout" before it
                        // is compared.
                        String p = prop.substring(prefixLength);
                        if ("layout".equals(p)) {
                            layout = meta.getText();
                        } else if ("orientation".equals(p)) {
                            orientation = meta.getText();
                        } else if ("spread".equals(p)) {
                            spread = meta.getText();
                        }
                    }
                }

                // Each property that is absent is passed as null, and fillWithInitial is applied
                // to the new Rendition before it is returned.
                return new Rendition(layout, orientation, spread).fillWithInitial();
            } else {
                // Without any metas there is nothing to read, so the global rendition is returned
                // instead of throwing.
                return Rendition.newGlobalRendition();
            }
        } else {
            throw new MetadataInterpreter.EpubSyntaxException("metadata is null.");
        }
    }

    /**
     * Parses tokens such as "rendition:layout-pre-paginated page-spread-left". Prefixed tokens set
     * the layout, orientation, spread or center placement, and unprefixed tokens go to
     * parsePageSpreadProperty. Returns null for null input or when every parsed value is null.
     */
    public static Rendition readRendition(String properties) {
        if (properties != null) {
            String[] splits = properties.split(REGEX_SPLIT_WHITESPACE);
            Rendition.Layout layout = null;
            Rendition.Orientation orientation = null;
            Rendition.Spread spread = null;
            Rendition.Placement pageSpread = null;
            String prefix = "rendition:";
            int prefixLen = prefix.length();
            for (String prop : splits) {
                // Each unprefixed token overwrites pageSpread with its parse result, so the last
                // such token decides the value.
                if (!prop.startsWith(prefix)) {
                    // page-spread-* property
                    pageSpread = Rendition.parsePageSpreadProperty(prop);
                } else {
                    String p = prop.substring(prefixLen);
                    if (p.startsWith("layout-")) {
                        // "layout".length() + 1 is 7, which drops "layout-"; "layout-reflowable"
                        // therefore passes "reflowable".
                        layout = Rendition.parseLayout(p.substring("layout".length() + 1));
                    } else if (p.startsWith("orientation-")) {
                        // This drops the 12 characters of "orientation-", so
                        // "orientation-landscape" passes "landscape".
                        orientation = Rendition.parseOrientation(p.substring("orientation".length() + 1));
                    } else if (p.startsWith("spread-")) {
                        // This drops the 7 characters of "spread-", so "spread-none" passes
                        // "none".
                        spread = Rendition.parseSpread(p.substring("spread".length() + 1));
                    } else if (p.startsWith("page-spread-center")) {
                        // The prefixed form "rendition:page-spread-center" maps straight to CENTER
                        // without calling the page-spread parser.
                        pageSpread = Rendition.Placement.CENTER;
                    }
                }
            }

            // A Rendition is built only if at least one token produced a value; otherwise the
            // method falls through to return null.
            if (layout != null || orientation != null || spread != null || pageSpread != null) {
                return new Rendition(layout, orientation, spread, pageSpread);
            }
        }

        return null;
    }

    /**
     * Turns the refining metas into bare target ids by dropping the leading '#', so refines="#c1"
     * yields "c1". Returns null rather than an empty array when no meta matches.
     */
    private static String[] findRefinedIds(List<Meta> metas, String name, String value) {
        String[] ids = null;
        Meta[] ms = findRefiningMetas(metas, name, value);
        if (ms != null) {
            ids = new String[ms.length];
            for (int i = 0; i < ids.length; ++i) {
                // substring(1) always has a '#' to drop, because findRefiningMetas keeps only
                // refines values that start with '#'.
                ids[i] = ms[i].getRefines().substring(1);
            }
        }
        return ids;
    }

    /**
     * Keeps the metas whose refines value starts with '#', whose property equals name and whose
     * text equals val. A null val accepts any text. Returns null when the list is null or empty,
     * when name is null, or when nothing matches.
     */
    private static Meta[] findRefiningMetas(List<Meta> metas, String name, String val) {
        Meta[] result = null;
        if (metas != null && metas.size() != 0 && name != null) {
            List<Meta> tmpList = new ArrayList<Meta>(metas.size());
            for (Meta meta : metas) {
                if (meta.getRefines() != null && meta.getRefines().indexOf('#') == 0) {
                    if (name.equals(meta.getProperty())) {
                        if (val == null || val.equals(meta.getText())) {
                            tmpList.add(meta);
                        }
                    }
                }
            }

            if (tmpList.size() > 0) {
                result = new Meta[tmpList.size()];
                // Because the array already has the exact size, toArray fills and returns that
                // same array.
                result = tmpList.toArray(result);
            }
        }

        return result;
    }

}
