package dorlato.asn1;

public class Asn1PrintableString 
    extends BaseASN1Object 
{
    private String stringValue;

    /**
     * constructor with name
     */
    public Asn1PrintableString( String aName )
    {
        super( aName );
        setTagClass( TagClass.UNIVERSAL );
        setTagging(0);
        setDefaultTag(Asn1TagInfo.PRINTABLESTRING);
        setTagNumber( Asn1TagInfo.PRINTABLESTRING );
    }

    /**
     * constructor with name and value
     */
    public Asn1PrintableString( String aName, Object aValue )
    {
        super( aName );
        setTagClass( TagClass.UNIVERSAL );
        setTagging(0);
        setDefaultTag(Asn1TagInfo.PRINTABLESTRING);
        setTagNumber( Asn1TagInfo.PRINTABLESTRING );
        setValue( aValue );
    }

    //main test
    public static void main( String[] args )
    {
        byte[] bi;
        int i;
        
        Asn1PrintableString x = new Asn1PrintableString("TestPrintableString","Test string");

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
     * decode a Asn1PrintableString from a Asn1 binary
     */
    @Override
    public void decodeContents( byte[] aBuffer )
    {
        Asn1TagInfo tagInfo = null;
        
        tagInfo = decodeTag( aBuffer, 0);

        setTagClass( tagInfo.tagClass );
        setConstructed( tagInfo.isConstructed );
        setTagNumber( tagInfo.tagNumber );
        setDefaultTag(Asn1TagInfo.PRINTABLESTRING);
        
        stringValue = new String( aBuffer, tagInfo.contentOffset, tagInfo.contentLength );
    }

    /**
     * get the Java value of the Asn1PrintableString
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
        return stringValue.getBytes();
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
