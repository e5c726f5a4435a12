/*
 * Models a certificate as a sequence of a to-be-signed part, a signature algorithm and a signature
 * bit string, and keeps its encoded bytes in cachedEncoding. decode stores the bytes it was given,
 * so getEncoded returns them unchanged. When encodingLocked is set, decode keeps only those bytes
 * and leaves the fields untouched. Setters replace field objects without clearing the cache, so
 * after changing a field, call setChanged(true) before getEncoded.
 */
package dorlato.x509;

import dorlato.util.HexUtil;

import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.BitString;

import java.io.FileInputStream;
import java.util.Vector;

public class Certificate extends Asn1Sequence
{
    private CertificateInfo tbsCertificate = new CertificateInfo("tbsCertificate");
    private AlgorithmIdentifier2 signatureAlgorithm = new AlgorithmIdentifier2("signatureAlgorithm");
    private BitString signature = new BitString("signature");

    private byte[] cachedEncoding;
    private boolean encodingLocked;
    
    public static void main(String[]args)
    {
        try
        {
            // Reads the file named by the first argument, parses it, and prints the structure and
            // the hex of its to-be-signed part's encoding.
            FileInputStream fis = new FileInputStream(args[0]);
            byte[] buf = new byte[fis.available()];
            fis.read(buf);
            fis.close();
            
            Certificate c = new Certificate("Certificate");
            c.parse(buf);
            System.out.println(c.toString());
            System.out.println(HexUtil.toString(c.getTbsCertificate().getEncoded()));
        }
        catch(Exception e)
        {
        }
    }
    
    public Certificate()
    {
        super("certificate");
        defineFields();
    }
    public Certificate(String tagName)
    {
        super(tagName);
        defineFields();
    }
    public void setTbsCertificate(CertificateInfo v)
    {
        tbsCertificate = v;
    }
    @Override
    public void decode(byte[] derval)
    {
        // when locked, only the raw encoding is kept
        if(!encodingLocked)
            super.decode(derval);
        
        // The bytes are stored in both modes, so a decoded certificate re-encodes to exactly the
        // input bytes until setChanged(true) or setEncoded replaces them.
        cachedEncoding = derval;
    }
    public void setSignature(BitString v)
    {
        signature = v;
    }
    public void setEncodingLocked(boolean b)
    {
        encodingLocked = b;
    }
    /** Bytes returned by getEncoded from now on. */
    public void setEncoded(byte[] derval)
    {
        cachedEncoding = derval;
    }
    /** A changed certificate drops its cached bytes, so getEncoded rebuilds them from the fields. */
    public void setChanged(boolean changed)
    {
        if(changed)
            cachedEncoding = null;
    }
    @Override
    public byte[] getEncoded()
    {
        if(cachedEncoding != null)
            return cachedEncoding;
        
        // Rebuilds the component list so that field objects replaced by setters are the ones
        // encoded. defineFields also sets cachedEncoding to null before it is reassigned below.
        super.clearComponents();
        defineFields();
        
        cachedEncoding = super.getEncoded();
        return cachedEncoding;
    }
    
    public byte[] getExtensionValue(String oid)
    {
        if(tbsCertificate!=null)
        {
            Extensions ne = tbsCertificate.getExtensions();
            Vector v = (Vector)ne.getValue();
            // Returns the value bytes of the first extension whose OID string equals oid, or null
            // when none matches. A null oid throws NullPointerException once an extension is
            // examined.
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
    public void parse(byte[] buf)
    {
        // Unlike decode, parse ignores encodingLocked and does not set cachedEncoding, so unless
        // bytes were cached earlier, getEncoded rebuilds from the fields.
        super.decode(buf);
    }
    public void setSignatureAlgorithm(AlgorithmIdentifier2 v)
    {
        signatureAlgorithm = v;
    }
    public byte[] getSubjectKeyIdentifier()
    {
        byte[] value = getExtensionValue("2.5.29.14");
        if(value == null)
            return null;
            
        SubjectKeyIdentifier skid = new SubjectKeyIdentifier("subkid");
        // The extension value is itself encoded, so it is decoded into a SubjectKeyIdentifier,
        // whose value is returned.
        skid.decode(value);
        return (byte[])skid.getValue();
    }
    public byte[] getAuthorityKeyIdentifier()
    {
        byte[] value = getExtensionValue("2.5.29.35");
        if(value == null)
            return null;
            
        AuthorityKeyIdentifier skid = new AuthorityKeyIdentifier("authkid");
        skid.decode(value);
        // Only the keyIdentifier component of the decoded extension is returned.
        return (byte[])skid.getKeyIdentifier().getValue();
    }
    public BitString getSignature()
    {
        return signature;
    }

    public AlgorithmIdentifier2 getSignatureAlgorithm()
    {
        return signatureAlgorithm;
    }

    public CertificateInfo getTbsCertificate()
    {
        return tbsCertificate;
    }
    
    protected void defineFields()
    {
        super.addComponent(tbsCertificate);
        super.addComponent(signatureAlgorithm);
        super.addComponent(signature);
        
        cachedEncoding = null;
    }
}
