/*
 * Models the to-be-signed part of a certificate: version, serial number, signature algorithm,
 * issuer, validity, subject, subject key information, two unique identifiers and extensions,
 * encoded as one sequence in that order. decode keeps the input bytes, which getEncoded then
 * returns unchanged. Otherwise getEncoded rebuilds the components from the current fields once and
 * caches the result. Setters replace field objects but leave the cache in place, so after a
 * change, clear the cache with setCachedEncoding(null) before encoding.
 */
package dorlato.x509;

import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.TagClass;

public class CertificateInfo extends Asn1Sequence
{
    private byte[] encoded;
    
    private Version version = new Version("version");
    private IssuerSerial serialNumber = new IssuerSerial("serialNumber");
    private AlgorithmIdentifier2 signature = new AlgorithmIdentifier2("signature");
    private Name issuer = new Name("issuer");
    private Validity validity = new Validity("validity");
    private Name subject = new Name("subject");
    private AlgorithmIdentifier subjectPublicKeyInfo = new AlgorithmIdentifier("subjectPublicKeyInfo");
    private UniqueIdentifier issuerUniqueID = new UniqueIdentifier("issuerUniqueID");
    private UniqueIdentifier subjectUniqueID = new UniqueIdentifier("subjectUniqueID");
    private Extensions extensions = new Extensions("extensions");

    public CertificateInfo()
    {
        super("tBSCertificate");
        defineFields();
    }
    public CertificateInfo(String path)
    {
        super(path);
        defineFields();
    }
    public void setValidity(Validity v)
    {
        validity = v;
    }
    @Override
    public void decode(byte[] derval)
    {
        super.decode(derval);
        // The bytes are cached after the fields are filled, so re-encoding a decoded instance
        // yields the exact input bytes even where the fields would produce different ones.
        encoded = derval;
    }
    public void setSubjectUniqueID(UniqueIdentifier v)
    {
        subjectUniqueID = v;
    }
    public void setExtensions(Extensions v)
    {
        extensions = v;
    }
    public void setVersion(Version v)
    {
        version = v;
    }
    public void setSubjectPublicKeyInfo(AlgorithmIdentifier v)
    {
        subjectPublicKeyInfo = v;
    }
    public void setIssuerUniqueID(UniqueIdentifier v)
    {
        issuerUniqueID = v;
    }
    public void setSubject(Name v)
    {
        subject = v;
    }
    public void setSerialNumber(IssuerSerial v)
    {
        serialNumber = v;
    }
    @Override
    public byte[] getEncoded()
    {
        if(encoded != null)
        {
            return encoded;
        }
        else
        {
            // The list is cleared first because defineFields appends. defineFields also reapplies
            // the optional and tag settings to whichever objects the setters put in place.
            super.clearComponents();
            defineFields();

            encoded = super.getEncoded();
            return encoded;
        }
    }
    public void setIssuer(Name v)
    {
        issuer = v;
    }
    public void setCachedEncoding(byte[] derval)
    {
        encoded = derval;
    }
    public void setSignatureAlgorithm(AlgorithmIdentifier2 v)
    {
        signature = v;
    }
    public Extensions getExtensions()
    {
        return extensions;
    }
    public Version getVersion()
    {
        return version;
    }
    public Validity getValidity()
    {
        return validity;
    }
    public AlgorithmIdentifier getSubjectPublicKeyInfo()
    {
        return subjectPublicKeyInfo;
    }

    public UniqueIdentifier getSubjectUniqueID()
    {
        return subjectUniqueID;
    }

    public Name getSubject()
    {
        return subject;
    }

    public Name getIssuer()
    {
        return issuer;
    }

    public UniqueIdentifier getIssuerUniqueID()
    {
        return issuerUniqueID;
    }

    protected void defineFields()
    {
        super.addComponent(version);
        // Version carries context tag [0] and, unlike the unique identifiers and extensions, is
        // not marked optional here.
        version.setTagging(2);
        version.setTagClass(TagClass.CONTEXT);
        version.setTagNumber(0);

        super.addComponent(serialNumber);

        super.addComponent(signature);
        
        super.addComponent(issuer);
        super.addComponent(validity);
        super.addComponent(subject);
        super.addComponent(subjectPublicKeyInfo);
        
        super.addComponent(issuerUniqueID);
        issuerUniqueID.setOptional(true);
        // The two unique identifiers use context tags [1] and [2] with the same tagging mode,
        // which differs from the mode set on version and extensions.
        issuerUniqueID.setTagging(1);
        issuerUniqueID.setTagClass(TagClass.CONTEXT);
        issuerUniqueID.setTagNumber(1);

        super.addComponent(subjectUniqueID);
        subjectUniqueID.setOptional(true);
        subjectUniqueID.setTagging(1);
        subjectUniqueID.setTagClass(TagClass.CONTEXT);
        subjectUniqueID.setTagNumber(2);

        super.addComponent(extensions);
        extensions.setOptional(true);
        extensions.setTagging(2);
        extensions.setTagClass(TagClass.CONTEXT);
        extensions.setTagNumber(3);
        
        // Defining the fields always drops the cache, including when a constructor runs.
        encoded = null;
    }

    public IssuerSerial getSerialNumber()
    {
        return serialNumber;
    }

    public AlgorithmIdentifier2 getSignatureAlgorithm()
    {
        return signature;
    }
}
