/*
 * Models a DER sequence of an algorithm identifier followed by a bit string, and caches its
 * encoding. Setters replace field objects and clear the cache. getEncoded then rebuilds the
 * component list from the current fields before encoding, so the replacements are what get
 * encoded.
 */
package dorlato.x509;

import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.BitString;

public class AlgorithmIdentifier extends Asn1Sequence
{
    private AlgorithmIdentifier2 algorithm = new AlgorithmIdentifier2("algorithm");
    private BitString subjectPublicKey = new BitString("subjectPublicKey");
    private byte[] encoded;

    public AlgorithmIdentifier(String path)
    {
        super(path);
        defineFields();
    }
    
    /**
     * Returns bytes from setEncoded or an earlier call unchanged until a setter changes a field.
     */
    @Override
    public byte[] getEncoded()
    {
        if(encoded != null)
            return encoded;
        
        // Clearing comes first because defineFields appends: without it, the old and new field
        // objects would both be encoded, or a replaced object would still be the one encoded.
        super.clearComponents();
        defineFields();
        encoded = super.getEncoded();
        return encoded;
    }
    
    public void setSubjectPublicKey(BitString v)
    {
        subjectPublicKey = v;
        encoded = null;
    }
    public void setEncoded(byte[] derval)
    {
        // The fields are left as they were, so the getters may describe different data than the
        // bytes getEncoded then returns.
        encoded = derval;
    }
    public void setAlgorithm(AlgorithmIdentifier2 algorithm)
    {
        this.algorithm = algorithm;
        encoded = null;
    }
    public AlgorithmIdentifier2 getAlgorithm()
    {
        return algorithm;
    }
    public BitString getSubjectPublicKey()
    {
        return subjectPublicKey;
    }
    protected void defineFields()
    {
        super.addComponent(algorithm);
        super.addComponent(subjectPublicKey);
        encoded = null;
    }
}
