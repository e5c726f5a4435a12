package dorlato.cmp;

import dorlato.asn1.SequenceOf;

/**
 * CertReqMessages ::= SEQUENCE OF CertReqMsg, the body of ir, cr and kur messages.
 */
public class GenRequestBody extends SequenceOf {

    public GenRequestBody(String name) {
        super(name, CertRequestMessage.class);
    }

    /**
     * Appends; requests are kept in the order added.
     */
    public void addRequest(CertRequestMessage request) {
        add(request);
    }
}
