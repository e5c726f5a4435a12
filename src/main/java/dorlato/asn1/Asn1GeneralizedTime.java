/*
 * Holds an ASN.1 GeneralizedTime as a java.util.Date and converts between it and the text form
 * yyyyMMddHHmmss'Z' read in GMT. A date comes in through setValue, setDate or decodeContents.
 * setDate and byte[] values both end in decodeContents, which also overwrites the tag class,
 * constructed flag and tag number from the encoding. encodeContents formats the held date back
 * into the same text.
 */
package dorlato.asn1;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Asn1GeneralizedTime 
    extends BaseASN1Object 
{
    private Date dateValue;
    
    
    public Asn1GeneralizedTime(String aName)
    {
        super( aName );
        setTagClass( TagClass.UNIVERSAL );
        setTagging(0);
        setDefaultTag(Asn1TagInfo.GENERALIZEDTIME);
        setTagNumber( Asn1TagInfo.GENERALIZEDTIME );
    }

    public Asn1GeneralizedTime(String aName, Object aValue)
    {
        super( aName, aValue );
        setTagClass( TagClass.UNIVERSAL );
        setTagging(0);
        setDefaultTag(Asn1TagInfo.GENERALIZEDTIME);
        setTagNumber( Asn1TagInfo.GENERALIZEDTIME );
        // A byte[] is applied after the default tag fields are set, so the tag read from that
        // encoding is the one that stays.
        if ( aValue instanceof byte[] )
        {
            setValue( aValue );
        }
    }

    /** GeneralizedTime in UTC, the form DER requires. */
    private static SimpleDateFormat utcFormat()
    {
        // A new formatter is made on each call because SimpleDateFormat keeps mutable state; the
        // pattern always gives 15 characters, 14 digits and a Z.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
        f.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        return f;
    }

    @Override
    public void setValue( Object aValue ) 
    {
        if ( aValue instanceof byte[] )
        {
            // a whole encoding
            decodeContents( (byte[])aValue );
        }
        else
        {
            // Any other type fails this cast with a ClassCastException, and null clears the date.
            dateValue = (Date)aValue;
        }
    }
    
    public void setDate( Date aDate )
    {
        String dateString = utcFormat().format( aDate );
        
        // Builds a minimal encoding (identifier octet, one length octet of 15, then the text) and
        // decodes it, so the date and tag fields are set the same way as for a received encoding.
        byte[] validBuffer = new byte[ 2 + dateString.length() ];
        
        validBuffer[0] = (byte)Asn1TagInfo.GENERALIZEDTIME;
        validBuffer[1] = (byte)dateString.length();
        System.arraycopy( dateString.getBytes(), 0, validBuffer, 2, dateString.length() );
        
        decodeContents( validBuffer );
    }
    
    @Override
    public void decodeContents( byte[] aBuffer )
    {
        Asn1TagInfo tagInfo = null;
        
        tagInfo = decodeTag( aBuffer, 0);

        setTagClass( tagInfo.tagClass );
        setConstructed( tagInfo.isConstructed );
        setTagNumber( tagInfo.tagNumber );
        setDefaultTag(Asn1TagInfo.GENERALIZEDTIME);
        
        try
        {
            String dateString = new String( aBuffer, tagInfo.contentOffset, tagInfo.contentLength );
            
            log( "GeneralizedTime.decode: " + dateString );
            
            dateValue = utcFormat().parse( dateString );
            
        }
        catch( ParseException pe )
        {
            // On a parse failure the stack trace is printed and the earlier date is kept.
            pe.printStackTrace();	
        }
    }

    @Override
    public Object getValue()
    {
        return dateValue;
    }

    /**
     * get the binary image of the content part of this date
     * @return the binary image of the date
     */
    @Override
    protected byte[] encodeContents()
    {
        // With no date set this returns null rather than empty content.
        return dateValue != null ? (utcFormat().format(dateValue)).getBytes() : null;
    }

    /**
     * get the String representation of this object.
     * @return the string representation
     */
    @Override
    public String toString()
    {
        return dateValue != null ? new String( super.toString() + " " + dateValue.toString() ) : new String( super.toString() );   
    }
}
