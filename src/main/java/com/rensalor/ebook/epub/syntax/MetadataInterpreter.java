/*
 * Acts as a static entry point that routes metadata queries to the reader matching a target's EPUB
 * version. Each public call looks up a reader by target.getVersion() in the map of a lazily
 * created singleton, which holds the EPUB 2 and EPUB 3 readers under "2.0" and "3.0". The target
 * is then passed through unchanged. Versions match by exact string comparison. readRendition
 * ignores versions and always uses the EPUB 3 parser.
 */
package com.rensalor.ebook.epub.syntax;

import com.rensalor.ebook.epub.model.Rendition;
import com.rensalor.ebook.epub.spec.Metadata;

import java.util.HashMap;
import java.util.Map;

public class MetadataInterpreter {

    /**
     * Supplies what the readers need: getVersion chooses the reader, getUniqueIdentifier is the
     * reference matched against identifier ids, and getMetadata holds the parsed elements.
     */
    public interface Interpretable {
        String getVersion();

        String getPrefix();

        String getUniqueIdentifier();

        Metadata getMetadata();
    }

    /**
     * This is a checked exception thrown when metadata is null or a required element (identifier,
     * title, language, or the EPUB 3 modified date) is missing.
     */
    public static class EpubSyntaxException extends Exception {
        public EpubSyntaxException(String msg) {
            super(msg);
        }
    }

    /**
     * Each implementation is stored in the map under the string returned by its getSyntaxVersion.
     */
    interface EpubSyntax {
        String getSyntaxVersion();

        String getUid(Interpretable target) throws EpubSyntaxException;

        String getTitle(Interpretable target) throws EpubSyntaxException;

        String getCreator(Interpretable target) throws EpubSyntaxException;

        String getLanguage(Interpretable target) throws EpubSyntaxException;

        String getModified(Interpretable target) throws EpubSyntaxException;

        String getPublisher(Interpretable target) throws EpubSyntaxException;

        String getSubject(Interpretable target) throws EpubSyntaxException;

        String getDate(Interpretable target) throws EpubSyntaxException;

        String getDescription(Interpretable target) throws EpubSyntaxException;

        Rendition getRendition(Interpretable target) throws EpubSyntaxException;
    }

    /**
     * volatile makes a thread that sees a non-null instance also see the fully built object, which
     * the unsynchronized first check in getInstance depends on.
     */
    private static volatile MetadataInterpreter instance;

    /**
     * The syntaxes map is already created when this body runs, because field initializers execute
     * before the constructor body even though the field is declared below.
     */
    private MetadataInterpreter() {
        EpubSyntax epub2 = new Epub2Syntax();
        EpubSyntax epub3 = new Epub3Syntax();
        syntaxes.put(epub2.getSyntaxVersion(), epub2);
        syntaxes.put(epub3.getSyntaxVersion(), epub3);
    }

    private static MetadataInterpreter getInstance() {
        // The first check avoids locking once the instance exists; the second, inside the lock,
        // stops two threads from both constructing it.
        if (instance == null) {
            synchronized (MetadataInterpreter.class) {
                if (instance == null) {
                    instance = new MetadataInterpreter();
                }
            }
        }

        return instance;
    }

    private Map<String, EpubSyntax> syntaxes = new HashMap<String, EpubSyntax>(2);

    /**
     * A version string other than "2.0" or "3.0" gets null from the map, so the forwarding call
     * that follows throws NullPointerException rather than EpubSyntaxException.
     */
    private static EpubSyntax getSyntax(Interpretable target) {
        return getInstance().syntaxes.get(target.getVersion());
    }

    public static String getUid(Interpretable target) throws EpubSyntaxException {
        return getSyntax(target).getUid(target);
    }

    public static String getTitle(Interpretable target) throws EpubSyntaxException {
        return getSyntax(target).getTitle(target);
    }

    public static String getCreator(Interpretable target) throws EpubSyntaxException {
        return getSyntax(target).getCreator(target);
    }

    public static String getLanguage(Interpretable target) throws EpubSyntaxException {
        return getSyntax(target).getLanguage(target);
    }

    public static String getModified(Interpretable target) throws EpubSyntaxException {
        return getSyntax(target).getModified(target);
    }

    public static String getPublisher(Interpretable target) throws EpubSyntaxException {
        return getSyntax(target).getPublisher(target);
    }

    public static String getSubject(Interpretable target) throws EpubSyntaxException {
        return getSyntax(target).getSubject(target);
    }

    public static String getDate(Interpretable target) throws EpubSyntaxException {
        return getSyntax(target).getDate(target);
    }

    public static String getDescription(Interpretable target) throws EpubSyntaxException {
        return getSyntax(target).getDescription(target);
    }

    public static Rendition getRendtion(Interpretable target) throws EpubSyntaxException {
        return getSyntax(target).getRendition(target);
    }

    /**
     * Delegates to the EPUB 3 parser whatever the target version is, and returns null when the
     * string is null or yields no rendition value.
     */
    public static Rendition readRendition(String properties) throws EpubSyntaxException {
        return Epub3Syntax.readRendition(properties);
    }

}
