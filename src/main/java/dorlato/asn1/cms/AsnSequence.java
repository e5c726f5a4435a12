/*
 * Builds a two-component sequence from contentType and content, and rebuilds the component list
 * whenever either is replaced, so the list never holds a replaced object.
 */
package dorlato.asn1.cms;

import dorlato.asn1.AnyType;
import dorlato.asn1.Asn1Sequence;

/**
 * ContentInfo ::= SEQUENCE { contentType ContentType, content [0] EXPLICIT ANY }; the content is
 * held as its whole encoding, the [0] wrapper included.
 */
public class AsnSequence extends Asn1Sequence {

    private AsnNamedValue contentType = new AsnNamedValue("contentType");
    private AnyType content = new AnyType("content");

    public AsnSequence(String name) {
        super(name);
        defineFields();
    }

    /** Sets the content type. */
    public void add(AsnNamedValue type) {
        setContentType(type);
    }

    public void setContentType(AsnNamedValue v) {
        contentType = v;
        // Clearing before defineFields keeps exactly these two components instead of appending
        // duplicates.
        clearComponents();
        defineFields();
    }

    public AsnNamedValue getContentType() {
        return contentType;
    }

    public AsnNamedValue getTypeElement() {
        return contentType;
    }

    public void setContent(AnyType v) {
        content = v;
        clearComponents();
        defineFields();
    }

    public AnyType getContent() {
        return content;
    }

    public AnyType getContentElement() {
        return content;
    }

    protected void defineFields() {
        addComponent(contentType);
        addComponent(content);
        // Runs each time the fields are defined, so a newly set AnyType is marked optional too.
        content.setOptional(true);
    }
}
