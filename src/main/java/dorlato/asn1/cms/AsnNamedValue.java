package dorlato.asn1.cms;

import dorlato.asn1.ObjectID;

/**
 * An object identifier naming a content type (id-data, id-signedData, ...).
 */
public class AsnNamedValue extends ObjectID {

    public AsnNamedValue(String name) {
        super(name);
    }

    /**
     * The oid string is passed on to ObjectID as given.
     */
    public AsnNamedValue(String name, String oid) {
        super(name, oid);
    }
}
