/*
 * Holds an object identifier and an optional value as a two-part sequence. Each setter swaps in
 * its new object and then rebuilds the component list, so the components always match the current
 * fields in the order infoType then infoValue.
 */
package dorlato.cmp;

import dorlato.asn1.AnyType;
import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.ObjectID;

/**
 * InfoTypeAndValue ::= SEQUENCE { infoType OBJECT IDENTIFIER, infoValue ANY OPTIONAL }.
 */
public class GeneralInfoEntry extends Asn1Sequence {

    private ObjectID infoType = new ObjectID("infoType");
    private AnyType infoValue = new AnyType("infoValue");

    public GeneralInfoEntry() {
        // With no name given, the entry takes the name "itav".
        this("itav");
    }

    public GeneralInfoEntry(String name) {
        super(name);
        defineFields();
    }

    public void setInfoType(ObjectID v) { infoType = v; rebuild(); }
    public ObjectID getInfoType() { return infoType; }
    public void setInfoValue(AnyType v) { infoValue = v; rebuild(); }
    public AnyType getInfoValue() { return infoValue; }

    private void rebuild() {
        clearComponents();
        defineFields();
    }

    protected void defineFields() {
        addComponent(infoType);
        addComponent(infoValue);
        // This runs on every rebuild, so an object passed to setInfoValue is also marked optional.
        infoValue.setOptional(true);
    }
}
