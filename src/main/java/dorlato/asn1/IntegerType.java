/*
 * Models an ASN.1 INTEGER element: it decodes a tag-length-value buffer into a BigInteger and
 * supplies two's-complement content bytes when the element is encoded. An element can hold three
 * numbers at once: the decoded or set value, a default stored by setRawValue, and a foreign number
 * object recognised by its class name. getValue, hasDefault and encodeContents each choose among
 * these in a fixed order. All three constructors set the universal INTEGER tag the same way
 * through the base class setters, and decodeContents overwrites those tag fields with whatever it
 * reads. main is a console exercise that decodes sample buffers and prints the results and their
 * encodings in hex.
 */
package dorlato.asn1;

import java.lang.reflect.Method;
import java.math.BigInteger;

public class IntegerType
    extends BaseASN1Object
{
    /**
     * Written by setValue from a BigInteger or String and by decodeContents; encodeContents writes
     * this number when no foreign value is held.
     */
    private BigInteger value;
    /**
     * Only setRawValue writes it; getObject returns it and hasDefault compares against it.
     */
    private BigInteger defaultValue;
    
    /**
     * Non-null only after setValue received the XBigInteger class. BigInteger and String values
     * clear it, and so does decodeContents; while it is set, it wins in getValue and
     * encodeContents.
     */
    private Object foreignValue;
    
    public static void main(String[] args)
    {
        // Tag 0x02, length 1, content 0x00, so decoding gives zero.
        byte[] test = {(byte)0x02,(byte)0x01,(byte)0x00};
        // The content is 0x00 0x80, which BigInteger reads as two's complement, so the leading
        // zero keeps the value at +128 instead of -128.
        byte[] test2 = {(byte)0x02,(byte)0x02,(byte)0x00,(byte)0x80};
        byte[] test3 = {};
        
        IntegerType anInteger = new IntegerType("TestInteger");
 
        anInteger.decodeContents( test );
        System.out.println(anInteger.toString());
        	
        anInteger.decodeContents( test3 );
        System.out.println(anInteger.toString());

        anInteger.decodeContents( test3 );
        System.out.println(anInteger.toString());
        
        anInteger.decodeContents( test2 );
        System.out.println(anInteger.toString());
        
        anInteger.decodeContents( test3 );
        System.out.println(anInteger.toString());


        // Prints each byte of getEncoded in hex; masking with 0xff turns a negative byte such as
        // (byte)0x80 into 80 rather than -80.
        byte[] bi = anInteger.getEncoded();
        for( int i = 0; i < bi.length; i++ )
        {
            System.out.println( Integer.toString((int)bi[i] & 0xff,16) );	
        }
        
        anInteger.decodeContents(test3);
        System.out.println(anInteger.toString());
        
        bi = anInteger.getEncoded();
        for( int i = 0; i < bi.length; i++ )
        {
            System.out.println( Integer.toString((int)bi[i] & 0xff,16) );	
        }


    	
    	
    	// With an argument, prints how BigInteger.toByteArray splits that decimal number: the byte
    	// count, then each byte as a signed decimal without masking, so 128 prints 2, then 0 and
    	// -128.
    	if ( args.length > 0 )
    	{
            BigInteger bXY1;
        
            bXY1 = new BigInteger(args[0]);
            
            byte[] bxx1 = bXY1.toByteArray();

            System.out.println( 
                Integer.toString(
                    bxx1.length
                    ) 
                );

            for( int i = 0; i < bxx1.length; i++ )
            {
                System.out.println( 
                    Integer.toString(
                        (int)bxx1[i]
                        ) 
                    );
            }
    	}
    }
    
    /**
     * set an initial value of an INTEGER element.
     * @param aValue can be a BigInteger, a String such that new BigInteger(String)
     * would create it, or an XBigInteger.
     * @exception IllegalArgumentException if the argument is none of these. 
     */
    @Override
    public void setValue( Object aValue )
    {
        // The branches are checked in this order. A String must be decimal text, or new BigInteger
        // throws NumberFormatException. On the XBigInteger branch the class is matched by its
        // runtime name as a string, value keeps whatever it held, and getValue and encodeContents
        // still prefer the foreign object.
        if ( aValue instanceof BigInteger )
        {
            value = (BigInteger)aValue;
            foreignValue = null;
        }
        else if (aValue instanceof String )
        {
            value = new BigInteger( (String)aValue );
            foreignValue = null;
        }
		else if ( aValue.getClass().getName().equals("dorlato.jce.provider.xrsa.math.XBigInteger") )
		{
			foreignValue = aValue;
		}
        else
        {
            throw new IllegalArgumentException( "illegal value : " + aValue );   
        }
    }

    /**
     * default constructor
     */
    public IntegerType()
    {
        super("");
        setTagClass( TagClass.UNIVERSAL );
        setTagging(0);
        setDefaultTag(Asn1TagInfo.INTEGER );
        setTagNumber( Asn1TagInfo.INTEGER );
    }

    /**
     * construct an INTEGER element without value (i.e. an optional element)
     * @param aName the identification to be judged against in the context of a sequence decode
     */
    public IntegerType( String aName )
    {
        super( aName );
        setTagClass( TagClass.UNIVERSAL );
        setTagging(0);
        setDefaultTag(Asn1TagInfo.INTEGER );
        setTagNumber( Asn1TagInfo.INTEGER );
    }

    /**
     * construct an INTEGER element with an identification and an initial value
     * @param aName the identification to be judged against in the context of a sequence decode
     * @param aValue can be a BigInteger, a String such that new BigInteger(String)
     * would create it, or an XBigInteger.
     * @exception IllegalArgumentException if the argument is none of these.
     */
    public IntegerType( String aName, Object aValue )
    {
        super( aName );
        setTagClass( TagClass.UNIVERSAL );
        setTagging(0);
        setDefaultTag(Asn1TagInfo.INTEGER );
        setTagNumber( Asn1TagInfo.INTEGER );
        // The value goes through setValue, so this constructor accepts and rejects exactly what
        // setValue does.
        setValue( aValue );
    }

    /**
     * decode the contents of the given buffer
     * @param aBuffer the buffer to decode from
     */
    @Override
    public void decodeContents( byte[] aBuffer )
    {
        Asn1TagInfo tagInfo = null;
        
        // decodeTag reads the identifier and length from offset 0 and reports the tag fields plus
        // where the contents start and how long they are.
        tagInfo = decodeTag( aBuffer, 0);
        
        // The element takes on the tag actually read, so a buffer with another class or number
        // changes this element's tag fields as well.
        setTagClass( tagInfo.tagClass );
        setConstructed( tagInfo.isConstructed );
        setTagNumber( tagInfo.tagNumber );
        
        // Rejects contents lying outside the buffer. The last test subtracts the offset from the
        // buffer length instead of adding offset and length, so a huge length cannot overflow int
        // and pass the check.
        if (    tagInfo.contentOffset < 0
             || tagInfo.contentOffset > aBuffer.length
             || tagInfo.contentLength < 0
             || tagInfo.contentLength > aBuffer.length - tagInfo.contentOffset )
        {
            throw new ArrayIndexOutOfBoundsException( "encoded length exceeds the available data" );
        }
        
        // The contents are copied out because new BigInteger(byte[]) reads a whole array as two's
        // complement; for example contents 0xFF give -1. A zero content length makes BigInteger
        // throw NumberFormatException.
        byte[] decodeIt = new byte[ tagInfo.contentLength ];
        System.arraycopy(aBuffer, tagInfo.contentOffset, decodeIt, 0, tagInfo.contentLength );
        value = new BigInteger(decodeIt);
        foreignValue = null;
    }

    @Override
    public boolean hasDefault()
    {
        boolean dflt = false;

        // True only when a default exists and the element has either no value or one equal to the
        // default. For example, with default 0, a value of null or 0 gives true and a value of 5
        // gives false.
        if (defaultValue != null)
        {
            if ((value == null) && (defaultValue != null))
            {
                dflt = true;	
            }
            else if ( (value != null) && (defaultValue != null) && value.equals(defaultValue) )  
            {
                dflt = true;
            }
        }
        return dflt;
    }
    
    public boolean valueEquals( IntegerType aValue )
    {
        // Compares numerically through compareTo against the other element's getValue, cast to
        // BigInteger.
        return (value.compareTo( (BigInteger)aValue.getValue() ) == 0);   
    }
    
    @Override
    public Object getValue()
    {
        // Precedence is the foreign object, then value, then defaultValue, else null.
        return foreignValue!=null?foreignValue:value!=null?value:defaultValue!=null?defaultValue:null;
    }
	
	
    @Override
    public void setRawValue(Object object)
    {
        // A BigInteger or decimal String becomes the default; any other type leaves the default
        // unchanged.
        if (object instanceof BigInteger)
        {
            defaultValue = (BigInteger)object;
        }
        if ( object instanceof String )
        {
            defaultValue = new BigInteger((String)object);   
        }
    }

    @Override
    public Object getObject()
    {
        return defaultValue;
    }

    @Override
    protected byte[] encodeContents()
    {
        byte[] res;
		if (foreignValue != null)
		{
			Class theClass = foreignValue.getClass();
			try
			{
                // toByteArray is looked up on the foreign object's class and invoked by reflection
                // with no arguments. Any lookup or invocation failure becomes an
                // IllegalStateException carrying the cause's text.
                Method toByteArrayMethod = theClass.getMethod("toByteArray",null);
                res = (byte[])toByteArrayMethod.invoke(foreignValue,null);
			}
			catch (Exception e)
			{
				throw new IllegalStateException("handling failure of XBigInteger : " + e);
            }
        }
        else
        {
            // Gives minimal two's-complement bytes, the same form decodeContents reads: 128 gives
            // 0x00 0x80 and -1 gives 0xFF.
            res = value.toByteArray();
        }
        
        return res;
    }
    
    @Override
    public String toString()
    {
        // Only value is shown; a foreign or default value does not appear in the text.
        return value != null 
               ? 
               new String( super.toString()+" value = " + value.toString() )
               :
               new String( super.toString() );
    }
    
}
