/*
 * Models a certificate whose to-be-signed part is a TBSCertificate and whose signature algorithm
 * and signature are kept as raw AnyType values. getEncoded builds and caches the encoding on first
 * use. Setters do not clear that cache, so only changes made before the first getEncoded appear in
 * it. Extension lookups decode the to-be-signed part's raw extension bytes on each call and search
 * them by OID.
 */
package dorlato.x509;

import dorlato.asn1.AnyType;
import dorlato.asn1.Asn1Sequence;

import java.io.FileInputStream;
import java.util.Vector;

public class ExtendedCertificate extends Asn1Sequence
{
    private TBSCertificate tbsCertificate = new TBSCertificate("tbsCertificateFX");
    private AnyType signatureAlgorithm = new AnyType("signatureAlgorithm");
    private AnyType signature = new AnyType("signature");

    private byte[] encoded;
    
    public static void main(String[]args)
    {
        try
        {
            // Reads the file named by the first argument, decodes it and prints the resulting
            // structure.
            FileInputStream fis = new FileInputStream(args[0]);
            byte[] buf = new byte[fis.available()];
            fis.read(buf);
            fis.close();
            
            ExtendedCertificate c = new ExtendedCertificate("CertificateFX");
            c.decode(buf);
            System.out.println(c.toString());
        }
        catch(Exception e)
        {
        }
    }
    
    public ExtendedCertificate()
    {
        super("certificate");
        defineFields();
    }
    public ExtendedCertificate(String tagName)
    {
        super(tagName);
        defineFields();
    }
    public void setTbsCertificate(TBSCertificate v)
    {
        tbsCertificate = v;
    }
    @Override
    public byte[] getEncoded()
    {
        if(encoded != null)
            return encoded;
        
        super.clearComponents();
        defineFields();
        encoded = super.getEncoded();
        return encoded;
    }
    
    public byte[] getExtensionValue(String oid)
    {
        if(tbsCertificate!=null)
        {
            // The extensions field of TBSCertificate holds undecoded bytes, so a fresh Extensions
            // is decoded from them on every call.
            Extensions ne = new Extensions("extensions");
            ne.decode((byte[])tbsCertificate.getExtensions().getValue());
            Vector v = (Vector)ne.getValue();
            // Returns the value bytes of the first extension with a matching OID, or null when
            // none matches or tbsCertificate is null.
            for(int i=0;i<v.size();i++)
            {
                Extension na = (Extension)v.elementAt(i);
                String val = (String)na.getExtnId().getValue();
                if(oid.equals(val))
                {
                    return (byte[])na.getExtnValue().getValue();
                }
            }
        }
        return null;
    }

    public void setSignature(AnyType v)
    {
        signature = v;
    }
    public void setSignatureAlgorithm(AnyType v)
    {
        signatureAlgorithm = v;
    }
    public AnyType getSignatureAlgorithm()
    {
        return signatureAlgorithm;
    }
    public byte[] getSubjectKeyIdentifier()
    {
        byte[] value = getExtensionValue("2.5.29.14");
        if(value == null)
            return null;
            
        SubjectKeyIdentifier skid = new SubjectKeyIdentifier("subkid");
        // The extension value is decoded as a SubjectKeyIdentifier and its value is returned; the
        // result is null when the extension is absent.
        skid.decode(value);
        return (byte[])skid.getValue();
    }
    public AnyType getSignature()
    {
        return signature;
    }

    public byte[] getAuthorityKeyIdentifier()
    {
        byte[] value = getExtensionValue("2.5.29.35");
        if(value == null)
            return null;
            
        AuthorityKeyIdentifier skid = new AuthorityKeyIdentifier("authkid");
        skid.decode(value);
        // Only the keyIdentifier component of the decoded authority key identifier is returned.
        return (byte[])skid.getKeyIdentifier().getValue();
    }
    public TBSCertificate getTbsCertificate()
    {
        return tbsCertificate;
    }
    
    protected void defineFields()
    {
        super.addComponent(tbsCertificate);
        super.addComponent(signatureAlgorithm);
        super.addComponent(signature);
        
        // defineFields clears the cache, which getEncoded refills right after.
        encoded = null;
    }
}
