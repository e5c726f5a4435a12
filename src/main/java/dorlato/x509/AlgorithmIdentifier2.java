/*
 * Models an algorithm identifier: an object identifier plus optional parameters held as raw
 * encoded bytes. create builds one whose parameters are an encoded ASN.1 NULL. matches compares
 * two instances by OID string and, if asked, by parameter bytes. getEncoded caches its output
 * after the first call, rebuilding the components from the current fields.
 */
package dorlato.x509;

import dorlato.asn1.NullType;
import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.AnyType;
import dorlato.asn1.ObjectID;

import java.util.Arrays;

public class AlgorithmIdentifier2 extends Asn1Sequence
{
    private ObjectID algorithm = new ObjectID("algorithm");
    private AnyType parameters = new AnyType("parameters");
    private byte[] encoded;

    public AlgorithmIdentifier2()
    {
        super("ai");
        defineFields();
    }
    
    public AlgorithmIdentifier2(String path)
    {
        super(path);
        defineFields();
    }

    public static AlgorithmIdentifier2 create(String path, String oid)
    {
        AlgorithmIdentifier2 t = new AlgorithmIdentifier2(path);
        ObjectID algo = new ObjectID("algorithm");
        algo.setValue(oid);
        t.setAlgorithm(algo);
        
        // parameters are an encoded NULL
        NullType nn = new NullType("null");
        AnyType any = new AnyType("parameters");
        // The NULL is stored as its full encoding, so these are the parameter bytes that matches
        // later compares.
        any.setValue(nn.getEncoded());
        t.setParameters(any);
        return t;
    }
    
    public void setAlgorithm(ObjectID v)
    {
        algorithm = v;
    }
    public boolean matches(AlgorithmIdentifier2 other, boolean checkParameters)
    {
        // Both OID values are cast to String. A null OID value on this side throws
        // NullPointerException, and a different OID returns false before the parameters are looked
        // at.
        String myAlgo = (String)algorithm.getValue();
        String palgo = (String)other.getAlgorithm().getValue();
        if(!myAlgo.equals(palgo))
            return false;
        if(checkParameters)
        {
            byte[] myParameter = (byte[])parameters.getValue();
            byte[] pparameter = (byte[])other.getParameters().getValue();
            // Arrays.equals treats two null parameter values as equal and one null value as
            // unequal.
            return Arrays.equals(myParameter, pparameter);
        }
        return true;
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
    public void setParameters(AnyType v)
    {
        parameters = v;
    }
    public void setEncoded(byte[] derval)
    {
        encoded = derval;
    }
    public boolean equalsAlgorithm(AlgorithmIdentifier2 aid)
    {
        return matches(aid, true);
    }
    public ObjectID getAlgorithm()
    {
        return algorithm;
    }
    public ObjectID getOid()
    {
        return algorithm;
    }
    public AnyType getParameters()
    {
        return parameters;
    }
    protected void defineFields()
    {
        super.addComponent(algorithm);
        super.addComponent(parameters);
        // This runs on every rebuild, so an AnyType given to setParameters is made optional before
        // it is encoded.
        parameters.setOptional(true);
    }
}
