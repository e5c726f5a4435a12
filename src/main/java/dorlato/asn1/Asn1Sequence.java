/*
 * Decodes and encodes an ASN.1 SEQUENCE against a template, an ordered Vector of component
 * elements set up beforehand through a constructor, setValue or addComponent. decodeContents walks
 * the encoded children. For each one it searches the remaining template components in order for
 * one whose tag class and number match, resolving CHOICE components through getChoice, then gives
 * that component a copied slice to decode in place. encodeContents joins the components' encodings
 * in template order and leaves out optional ones that have a default or yield no encoding.
 * getComponent finds a component by name afterwards.
 */
package dorlato.asn1;

import java.util.Vector;

public class Asn1Sequence extends BaseASN1Object
{
    /**
     * Shared by decode, encode and lookup; its order is the SEQUENCE's component order, and
     * decoding writes values into these same element objects.
     */
    private Vector   components;
    private static final boolean legacyMode = false;
    
    // Constructor
    public Asn1Sequence()
    {
        setTagClass( TagClass.UNIVERSAL );
        setTagging(0);
        setDefaultTag(Asn1TagInfo.SEQUENCE);
        setTagNumber( Asn1TagInfo.SEQUENCE );
        setConstructed( true );
    }

    // Constructor
    //   given an instance identifier, name
    public Asn1Sequence(String name)
    {
        super( name );
        setTagClass( TagClass.UNIVERSAL );
        setTagging(0);
        setDefaultTag(Asn1TagInfo.SEQUENCE);
        setTagNumber( Asn1TagInfo.SEQUENCE );
        setConstructed( true );
    }

    // Constructor
    //   given an instance identifier and a Vector of components
    public Asn1Sequence(String aName, Object aComponent )
    {
        super(aName);
        setTagClass( TagClass.UNIVERSAL );
        setTagging(0);
        setDefaultTag(Asn1TagInfo.SEQUENCE);
        setTagNumber( Asn1TagInfo.SEQUENCE );
        setConstructed( true );
        setValue( aComponent );
    }

    @Override
    public void setValue( Object aValue )
    {
        if ( aValue instanceof Vector )
        {
            // The caller's Vector is kept by reference, so later additions or clearComponents act
            // on it too; values that are not a Vector are ignored.
            components = (Vector)aValue;   
        }
    }
    
    @Override
    public void decodeContents( byte[] aChunk )
    {
        Asn1TagInfo  tagInfo = null;	
        Asn1TagInfo  ctagInfo = null;
        Asn1Element  anElement = null;
        Asn1Element  subElement = null;
        
        boolean      choicePending = false;
        
        // Needs components set before this call; this element's own tag fields come from the outer
        // header at offset 0, and only its content range is walked.
        tagInfo = decodeTag( aChunk, 0 );
        setTagClass( tagInfo.tagClass );
        setConstructed( tagInfo.isConstructed );
        setTagNumber( tagInfo.tagNumber );
        
        log( "Sequence." + getName2() + ".decode: " + toString() );
        log( "Sequence." + getName2() + ".decode: tagInfo =\n" + tagInfo.toString() + "\n" );
        
        int ofs = tagInfo.contentOffset;
        int cmpIdx = 0;
        
        while ( ofs < (tagInfo.contentOffset + tagInfo.contentLength) )
        {
            // The child's identifier octet is saved here and written back into aChunk once the
            // child has been handled.
            byte thisTag = aChunk[ofs];
            ctagInfo = decodeTagged( aChunk, ofs );
            
            log( "Sequence." + getName2() + ".decode: " + " decoding component specified by:\n" + ctagInfo.toString() );
            
            // search the remaining components for one matching the encoded tag
            for( int idx = cmpIdx; idx < components.size(); idx++  )
            {
                subElement = anElement = (Asn1Element)components.elementAt( idx );
                
                choicePending = false;
                
                if ( anElement instanceof ChoiceType )
                {
                    
                    // With badLength set, the tag number is taken from the low five bits of the
                    // identifier octet, e.g. 0xA2 & 0x1f = 2. The class and number checks below
                    // are also skipped, so the first component reached is taken.
                    if ( badLength )
                    {
                        // take the tag number from the low bits of the identifier octet
                        ctagInfo.tagNumber = thisTag & 0x1f;
                    }
                    
                    log( "Sequence." + getName2() + ".decode: checking for match: "
                             + anElement.toString()
                             + "([" + anElement.getDefaultTag()
                             + "]" + anElement.getClass().getName()
                             + ")" );
                    
                    log( "Choice Process...tagNumber: " + ctagInfo.tagNumber );
                    try 
                    {
                        // getChoice picks the alternative for the encoded tag number; null or an
                        // ArrayIndexOutOfBoundsException means this CHOICE has no such
                        // alternative, and the search moves to the next component.
                        anElement = ((ChoiceType)anElement).getChoice( ctagInfo.tagNumber );
                        if ( anElement == null )
                        {
                            continue;
                        }
                        else
                        {
                            choicePending = true;
                            ((ChoiceType)subElement).setSelector( ctagInfo.tagNumber );
                        }
                    }
                    catch( ArrayIndexOutOfBoundsException ae )
                    {
                        continue;
                    }
                }
                
                log( "Sequence." + getName2() + ".decode: checking for match2: "
                         + anElement.toString()
                         + "([" + anElement.getDefaultTag()
                         + "]" + anElement.getClass().getName()
                         + ")" );
                
                // A component whose default tag is 0 skips both comparisons and matches whatever
                // child comes next.
                if ( anElement.getDefaultTag() != 0 )
                {
                    if ( !badLength )
                    {
                        byte tc = anElement.getTagClass();
                    
                        log( "Sequence." + getName2() + ".decode: Comparing tag classes; component (" + tc + ") == encoded (" + ctagInfo.tagClass + ")?" );
                    
                        if ( tc != ctagInfo.tagClass )
                        {
                            log( "tag classes are not equal" );
                            continue;
                        }
                        
                        int tn = anElement.getTagNumber();
                        
                        log( "Sequence." + getName2() + ".decode: Comparing tag numbers; component (" + tn + ") == encoded (" + ctagInfo.tagNumber + ")?" );
                    
                        if ( tn != ctagInfo.tagNumber )
                        {
                            log( "tag numbers are not equal" );
                            continue;
                        }
                    }
                }
                    
                // match!!!
                cmpIdx = idx + 1;
                
                // A match moves cmpIdx past this component, so the next child is compared only
                // with later components.
                log( "Sequence." + getName2() + ".decode: setting the value of " + anElement.getName2() + "(" + anElement.getClass().getName() + ")" + "\n" );
                
                int al = ctagInfo.contentLength;
                
                // Whole child length, header plus content: for 02 01 10 at offset 2 in the sample
                // in main, the header covers offsets 2 and 3 and the content is 1 byte, so 2 + 1 =
                // 3 bytes are copied.
                int componentEncodedLength = (ctagInfo.contentOffset - ctagInfo.tagOffset) + al;
                
                //  Handle NULL type (no content) encodings
                
                if  ( ctagInfo.contentLength == 0 && !(anElement instanceof AnyType) )
                {
                    // An empty child for a component that is not an AnyType becomes a fresh
                    // NullType held only in this local; the template component keeps its value and
                    // no CHOICE gets setChosen.
                    anElement = new NullType( "Null" );
                }
                else
                {
                    // The range checks run before allocating and copying. al is compared with
                    // aChunk.length - contentOffset instead of adding the two, so a huge length
                    // cannot overflow int and slip past.
                    if (    ctagInfo.tagOffset < 0
                         || ctagInfo.contentOffset < ctagInfo.tagOffset
                         || ctagInfo.contentOffset > aChunk.length
                         || al < 0
                         || al > aChunk.length - ctagInfo.contentOffset )
                    {
                        throw new ArrayIndexOutOfBoundsException( "encoded length exceeds the available data" );
                    }
                    
                    // The child is copied into its own array starting at its tag, because
                    // component decoders read their header from offset 0.
                    byte[] xaBuffer = new byte[ componentEncodedLength ];
                
                    System.arraycopy( aChunk, ctagInfo.tagOffset, xaBuffer, 0, componentEncodedLength );
                    
                    // decode the component
                    
                    anElement.decode( xaBuffer );
                    
                    // The CHOICE wrapper stores the decoded alternative, while the Vector still
                    // holds the wrapper.
                    if ( choicePending )
                    {
                        ((ChoiceType)subElement).setChosen( anElement );
                    }
                }
                
                log( "Sequence." + getName2() + ".decode: done: " + anElement.toString() );
                
                // Only the first matching component decodes a child; a child that matches none is
                // passed over without an error.
                break;
            }
            
            aChunk[ofs] = thisTag;
            
            // The next child starts right after this child's content.
            ofs = ctagInfo.contentOffset + ctagInfo.contentLength;
        }
    }
    
    @Override
    public Object getValue()
    {
        return components;
    }

    /**
     * The name match ignores case and the first match wins; returns null when components were
     * never set or no name matches.
     */
    public Asn1Element getComponent( String name )
    {
        Asn1Element result = null;
        Asn1Element candid = null;

        if  ( components != null )
        {
            for( int i = 0; i < components.size(); i++ )
            {
                candid = (Asn1Element)components.elementAt(i);
                String componentName = candid.getName2();
                if  (    (componentName != null) 
                          && componentName.equalsIgnoreCase( name )
                    )
                {
                    // found !!!
                    result = candid;
                    break;
                }
            }
        }
        else
        {
            result = null;   
        }
		
        return result;
    }

    public void addComponent( Asn1Element aComponent )
    {
        // Lazy creation lets a sequence built with a name alone gain components; the order of
        // adding is the order decode and encode use.
        if  ( components == null )
        {
            components = new Vector();
        }
        components.addElement( aComponent );
    }
    
    @Override
    protected byte[] encodeContents()
    {
        Vector v = new Vector( components.size() );
        int  totalLength = 0;
        byte[] result = null;
        byte[] bx = null;
        
        for( int i = 0; i < components.size(); i++ )
        {
            Asn1Element element = (Asn1Element)(components.elementAt(i));
            
            try
            {
                if  ( element.isOptional() )
                {
                    log( "Sequence." + getName2() + ".getContentEncoding: getting encoding for " + element.getName2() + "(optional)" );
                }
                else
                {
                    log( "Sequence." + getName2() + ".getContentEncoding: getting encoding for " + element.getName2() );
                }
                
                // Optional components with a default are left out even when they hold a value.
                if  (    element.isOptional()
                      && element.hasDefault()
                    )
                {
                    log( "Sequence." + getName2() + ".getContentEncoding: " + element.getName2() + " is optional and has default value, not included in the encoding" );
                    continue;
                }
            }
            catch( NullPointerException npe )
            {
                // A NullPointerException while checking optional or default skips the component
                // entirely.
                continue;
            }
            
            try
            {
                bx = element.getEncoded();
            }
            catch( NullPointerException npe )
            {
                // A NullPointerException from getEncoded counts as no encoding, so an optional
                // component is dropped just below.
                bx = null;
            }

            if  (      bx == null
                    && element.isOptional()
                )
            {
                log( "Sequence." + getName2() + ".getContentEncoding: " + element.getName2() + " is optional and has no value, not included in the encoding" );
            }
            else
            {
                v.addElement( bx );
                totalLength += bx.length;
            }
        }

        // With every component left out, the result is zero-length content.
        result = new byte[totalLength];

        int ofs = 0;
                
        for( int i = 0; i < v.size(); i++ )
        {
            byte[] b2 = (byte[])v.elementAt(i);
            System.arraycopy( b2, 0, result, ofs, b2.length );
            ofs += b2.length;	
        }
                
        return result;
    }
    
    public void clearComponents()
    {
        if  ( components != null )
        {
            // clear empties the Vector in place, which also empties one handed in through
            // setValue.
            components.clear();
        }
        else
        {
            components = new Vector();   
        }
    }

    @Override
    public String toString()
    {
        return  new String( super.toString() );
    }
    
    public static void main(String[] args)
    {
        Asn1Sequence xs = new Asn1Sequence( "Sequence" );
        Asn1Element x = new IntegerType( "PublicExponent" );
        Asn1Element y = new IntegerType( "Modulus" );
        
        xs.addComponent( x );
        xs.addComponent( y );
        
        // buf[8] stays 0, so the sample is a sequence with 8 content bytes holding INTEGER 16 (02
        // 01 10) and INTEGER 01 00 01, which is 65537.
        byte[] buf = new byte[10];
        
        buf[0] = (byte)0x30;
        buf[1] = (byte)0x08;
        
        buf[2] = (byte)0x2;
        buf[3] = (byte)0x1;
        buf[4] = (byte)0x10;
        
        buf[5] = (byte)0x2;
        buf[6] = (byte)0x3;
        buf[7] = (byte)0x1;
        buf[9] = (byte)0x1;
        
        xs.decodeContents(buf);
        
        x = xs.getComponent("PublicExponent");
        System.out.println( "\nPublicExponent = " + x.getValue().toString() );
        
        // The lower-case name still finds "Modulus" because getComponent ignores case.
        x = xs.getComponent("modulus");
        System.out.println( "\nModulus = " + x.getValue().toString() );
    
        byte[] bi = xs.getEncoded();
        
        for( int i = 0; i < bi.length; i++ )
        {
            System.out.print( Integer.toString((int)bi[i] & 0xff,16) + " ");	
        }
        System.out.println("");
    }
}
