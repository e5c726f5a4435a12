package dorlato.asn1;

import java.nio.charset.StandardCharsets;

public class Asn1BmpString 
    extends BaseASN1Object 
{
    private String stringValue;

    /**
     * constructor with name
     */
    public Asn1BmpString( String aName )
    {
        super( aName );
        setTagClass( TagClass.UNIVERSAL );
        setTagging(0);
        setDefaultTag(Asn1TagInfo.BMPSTRING);
        setTagNumber( Asn1TagInfo.BMPSTRING );
    }

    /**
     * constructor with name and value
     */
    public Asn1BmpString( String aName, Object aValue )
    {
        super( aName );
        setTagClass( TagClass.UNIVERSAL );
        setTagging(0);
        setDefaultTag(Asn1TagInfo.BMPSTRING);
        setTagNumber( Asn1TagInfo.BMPSTRING );
        setValue( aValue );
    }

    //main test
    public static void main( String[] args )
    {
        byte[] bi;
        int i;
        
        Asn1BmpString x = new Asn1BmpString("TestBMPString","Test string");

        System.out.println( x.toString() );
        
        bi = x.getEncoded();
        for( i = 0; i < bi.length; i++ )
        {
            System.out.println( Integer.toString((int)bi[i] & 0xff,16) );	
        }
    }

    /**
     * set the value of the element.
     * @param aValue can be a String.
     */
    @Override
    public void setValue( Object aValue ) 
    {
        if ( aValue instanceof String )
        {
            stringValue = (String)aValue;
        }
    }

    /**
     * decode a Asn1BmpString from a Asn1 binary
     */
    @Override
    public void decodeContents( byte[] aBuffer )
    {
        Asn1TagInfo tagInfo = null;
        
        tagInfo = decodeTag( aBuffer, 0);

        setTagClass( tagInfo.tagClass );
        setConstructed( tagInfo.isConstructed );
        setTagNumber( tagInfo.tagNumber );
        setDefaultTag(Asn1TagInfo.BMPSTRING);
        
        stringValue = new String( aBuffer, tagInfo.contentOffset, tagInfo.contentLength, StandardCharsets.UTF_16BE );
    }

    /**
     * get the Java value of the object
     */
    @Override
    public Object getValue()
    {
        return stringValue;
    }

    /**
     * get the binary image of the content part of this string.
     * @return the binary image of the string
     */
    @Override
    protected byte[] encodeContents()
    {
        return stringValue.getBytes( StandardCharsets.UTF_16BE );
    }

    /**
     * get the String representation of this object.
     * @return the string representation
     */
    @Override
    public String toString()
    {
        return stringValue != null ? stringValue : new String( super.toString() );   
    }
}
