/*
 * Models the CMS EncapsulatedContentInfo as a sequence of two components, always in the order
 * eContentType then eContent. defineFields adds them and gives eContent its optional context tag
 * 0. Each setter clears the component list and calls defineFields again, so a replaced field takes
 * its place in the same order and the new content object gets the same tagging.
 */
package dorlato.asn1.cms;

import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.OctetStringValue;
import dorlato.asn1.TagClass;

/**
 * EncapsulatedContentInfo ::= SEQUENCE { eContentType ContentType,
 * eContent [0] EXPLICIT OCTET STRING OPTIONAL }.
 */
public class EncapsulatedContentInfo extends Asn1Sequence {

    private AsnNamedValue contentType = new AsnNamedValue("eContentType");
    private OctetStringValue content = new OctetStringValue("eContent");

    public EncapsulatedContentInfo(String name) {
        super(name);
        defineFields();
    }

    public AsnNamedValue getContentType() {
        return contentType;
    }

    public void setContentType(AsnNamedValue v) {
        contentType = v;
        // Rebuilding rather than swapping one entry keeps the component order fixed and reapplies
        // the tag settings to a new content object.
        clearComponents();
        defineFields();
    }

    public OctetStringValue getContent() {
        return content;
    }

    public void setContent(OctetStringValue v) {
        content = v;
        clearComponents();
        defineFields();
    }

    protected void defineFields() {
        addComponent(contentType);
        addComponent(content);
        // The tag settings are applied after adding, to the same object the sequence holds, so the
        // encoder sees them.
        content.setOptional(true);
        content.setTagging(2);
        content.setTagClass(TagClass.CONTEXT);
        content.setTagNumber(0);
    }
}
