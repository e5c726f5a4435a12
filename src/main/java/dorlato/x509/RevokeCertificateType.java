/*
 * Models one revoked-certificate entry: a serial number, a revocation date and optional entry
 * extensions. getEncoded caches its first result and returns it on later calls. Before that first
 * result, the component list is rebuilt only if a setter has replaced a field, since the
 * constructor's components already match the initial fields.
 */
package dorlato.x509;

import dorlato.asn1.Asn1Integer;
import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.UtcTimeValue;

public class RevokeCertificateType extends Asn1Sequence
{
    /**
     * Declared as Asn1Integer but starts as an IssuerSerial, so setUserCertificate accepts any
     * Asn1Integer.
     */
    private Asn1Integer userCertificate = new IssuerSerial("userCertificate");
    private UtcTimeValue revocationDate = new UtcTimeValue("revocationDate");
    private Extensions crlEntryExtensions = new Extensions("crlEntryExtensions");
    private byte[] encoded;
    boolean modified;
    
    public RevokeCertificateType()
    {
        this("RevokeCertificate");
    }
    public RevokeCertificateType(String nodeName)
    {
        super(nodeName);
        defineFields();
    }
    
    public void setRevocationDate(UtcTimeValue v)
    {
        modified = true;
        revocationDate = v;
    }
    public void setCrlEntryExtensions(Extensions v)
    {
        modified = true;
        crlEntryExtensions = v;
    }
    /**
     * Each setter sets modified, and it is never reset; replacing any field causes the
     * components to be rebuilt on encoding.
     */
    @Override
    public byte[] getEncoded()
    {
        // The cache is checked before modified, so a setter called after the first encoding does
        // not change what is returned.
        if(encoded != null)
            return encoded;
        // components are rebuilt only after a field was replaced
        if(modified)
        {
            super.clearComponents();
            defineFields();
        }
        encoded = super.getEncoded();
        return encoded;
    }
    public void setUserCertificate(Asn1Integer v)
    {
        modified = true;
        userCertificate = v;
    }
    public Extensions getCrlEntryExtensions()
    {
        return crlEntryExtensions;
    }
    public UtcTimeValue getRevocationDate()
    {
        return revocationDate;
    }
    public Asn1Integer getUserCertificate()
    {
        return userCertificate;
    }
    protected void defineFields()
    {
        super.addComponent(userCertificate);
        super.addComponent(revocationDate);
        super.addComponent(crlEntryExtensions);
        // Reapplied on each rebuild, so replacement extensions are optional too.
        crlEntryExtensions.setOptional(true);
        
        encoded = null;
    }
}
