/*
 * Models one certificate extension: an OID, an optional critical flag and the value octets,
 * encoded as a sequence. getEncoded caches its first result. Setters replace field objects without
 * clearing that cache, so changes made after the first encoding are not reflected.
 */
package dorlato.x509;

import dorlato.asn1.core.Asn1Boolean;
import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.ObjectID;
import dorlato.asn1.OctetStringValue;

public class Extension extends Asn1Sequence
{
    private ObjectID extnId = new ObjectID("extnID");
    private Asn1Boolean critical = new Asn1Boolean("critical");
    private OctetStringValue extnValue = new OctetStringValue("extnValue");    
    private byte[] encoded;
 
    public Extension()
    {
        this("Extension");
    }
    public Extension(String nodeName)
    {
        super(nodeName);
        defineFields();
    }
    public void setExtnId(ObjectID v)
    {
        extnId = v;
    }
    public void setCritical(Asn1Boolean v)
    {
        critical = v;
    }
    @Override
    public byte[] getEncoded()
    {
        if(encoded != null)
            return encoded;
        // The components are rebuilt so that field objects set by setters are the ones encoded.
        super.clearComponents();
        defineFields();
        encoded = super.getEncoded();
        return encoded;
    }
    public void setExtnValue(OctetStringValue v)
    {
        extnValue = v;
    }
    
    public OctetStringValue getExtnValue()
    {
        return extnValue;
    }

    public ObjectID getExtnId()
    {
        return extnId;
    }

    protected void defineFields()
    {
        super.addComponent(extnId);
        super.addComponent(critical);
        // The flag is marked optional on every rebuild, so a replacement flag is optional too.
        critical.setOptional(true);
        super.addComponent(extnValue);
    }

    public Asn1Boolean getCritical()
    {
        return critical;
    }
}
