package udk.android.reader.pdf.fileattachment;

/**
 * A file attached to the document as a whole (its embedded files).
 */
public class DocumentAttachedFile extends AttachedFile {
}
