package dorlato.asn1;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class Asn1SetOf
    extends BaseASN1Object 
    implements Comparator
{
    /** the collection */
    private Vector elements = new Vector();
    /** the class of the elements in the set */
    private Class  elementClass;
    
    public static void main(String[] args)
    {
       
        try
        {
            log( "SetOf.main: creating a new SetOf" );
            Asn1SetOf xi = new Asn1SetOf( "setOf", Class.forName("dorlato.B.B.E") );
            
            log( "SetOf.main: adding integers" );
            xi.addElement( new IntegerType("","9") );
            xi.addElement( new IntegerType("","4") );
    		
            log( "SetOf.main: decoding" );

    		byte[] bj = xi.getEncoded();
            for( int k = 0; k < bj.length; k++ )
            {
                System.out.print( Integer.toString(bj[k] & 0xff,16) + " " );	
            }
            System.out.println("");
        }
        catch( Exception e )
        {
            e.printStackTrace();	
        }
    }
    
    /**
     * create a new Set with a specific name to be recognized by
     * @param aName
     */
    public Asn1SetOf( String aName )
    {
        super( aName );
        setTagClass( TagClass.UNIVERSAL );
        setTagging(0);
        setDefaultTag(Asn1TagInfo.SET_OF);
        setTagNumber(Asn1TagInfo.SET_OF);
        setConstructed( true );
    }
    
    /**
     * create a new Set with a specific name to be recognized by
     * and a given type for all it's elements
     * @param aName
     * @param aType the class of the elements, or an instance of it
     */
    public Asn1SetOf( String aName, Object aType )
    {
        super( aName );
        setTagClass( TagClass.UNIVERSAL );
        setTagging(0);
        setDefaultTag(Asn1TagInfo.SET_OF);
        setTagNumber(Asn1TagInfo.SET_OF);
        setConstructed( true );
        if ( aType instanceof Class )
        {
            elementClass = (Class)aType;   
        }
        else
        {
            elementClass = aType.getClass();  
        }
    }

    /**
     * add a single element to the set.
     * check if the type of the element is correct; a set made without a type takes any element.
     * @param anElement the element to be added
     */
    public void addElement( Asn1Element anElement )
    {
        if ( elementClass == null || anElement.getClass().equals(elementClass) )
        {
            elements.addElement( anElement );    
        }
    }
    
    /**
     * set the elements of the set
     * @param aValue a Vector holding the elements
     */
    @Override
    public void setValue( Object aValue )
    {
        if ( aValue instanceof Vector )
        {
            elements = (Vector)aValue;   
        }
    }
    
    /**
     * decode the binary image of the contents of the Set-Of element
     * into its components.
     * @param aChunk the binary image of the contents
     */
    @Override
    public void decodeContents( byte[] aChunk )
    {
        Asn1TagInfo  tagInfo = null;	
        Asn1TagInfo  ctagInfo = null;
        int componentNr = 1;
        
        tagInfo = decodeTag( aChunk, 0 );
        setTagClass( tagInfo.tagClass );
        setConstructed( tagInfo.isConstructed );
        setTagNumber( tagInfo.tagNumber );
        
        log( "Set.decode: " + toString() );
        log( "Set.decode: tagInfo =\n" + tagInfo.toString() + "\n" );
        
        int ofs = tagInfo.contentOffset;
        // the decoded elements replace those of an earlier decode
        elements = new Vector();
        
        while ( ofs < (tagInfo.contentOffset + tagInfo.contentLength) )
        {
            ctagInfo = decodeTag( aChunk, ofs );
            
            Asn1Element anElement = null;
            
            log( "SequenceOf.decode: " + getName2() + " decoding component specified by:\n" + ctagInfo.toString() );
            
            //
            //   Get the component to decode
            //
            try
            {
                //  instantiate a new component (an AnyType in a set made without a type), set it's name and add it
                anElement = (Asn1Element)( (elementClass != null ? elementClass : AnyType.class).newInstance() );
                anElement.setName( getName2() + "." + Integer.toString(componentNr++) );
                
                log( "SequenceOf.decode: added component " + anElement.getName2() );

                addElement(anElement);
                //
                //   create a new, smaller, array to decode from (cant use the same array as offsets will be relative to then new array).
                //
                if (    ctagInfo.tagOffset < 0
                     || ctagInfo.contentOffset < ctagInfo.tagOffset
                     || ctagInfo.contentOffset > aChunk.length
                     || ctagInfo.contentLength < 0
                     || ctagInfo.contentLength > aChunk.length - ctagInfo.contentOffset )
                {
                    throw new ArrayIndexOutOfBoundsException( "encoded length exceeds the available data" );
                }
                
                int componentEncodedLength =
                        (ctagInfo.contentLength +
                         (ctagInfo.contentOffset - ctagInfo.tagOffset));
                
                byte[] xaBuffer = new byte[ componentEncodedLength ];

                System.arraycopy( aChunk, ctagInfo.tagOffset, xaBuffer, 0, componentEncodedLength );
                
                //
                //   decode the component
                //
                anElement.decodeContents( xaBuffer );
                
                log( "SequenceOf.decode: done: " + anElement.toString() );
                
                ofs = ctagInfo.contentOffset + ctagInfo.contentLength;
                
            }
            catch( Exception e )
            {
                throw new IllegalArgumentException( "cannot decode a component of " + getName2() + ": " + e, e );
            }
        }
  
    }
    
    /**
     * get the Java value of the Set-Of object
     * @return the Java value (a Vector object)
     */
    @Override
    public Object getValue()
    {
        return (Object)elements;
    }

    /**
     * get the component of the sequence with the given name.
     * @param aName the name to be searched for
     * @return the component if it was found, null otherwise
     */
    public Asn1Element getComponent( String aName )
    {
        Asn1Element result = null;
        Asn1Element candid = null;
        
        for( int i = 0; i < elements.size(); i++ )
        {
            candid = (Asn1Element)elements.elementAt(i);
            String componentName = candid.getName2();
            if  (    (componentName != null) 
                      && componentName.equalsIgnoreCase( aName )
                )
            {
                // found !!!
                result = candid;
                break;
            }
        }
		
        return result;
    }

    /**
     * get a binary image of this object's contents
     * @return the binary image
     */
    @Override
    protected byte[] encodeContents()
    {
        // first sort the elements
        Vector v = new Vector( elements.size() );
        byte[] bx = null;
        int    totalLength = 0;
        
        for( int k = 0; k < elements.size(); k++ )
        {
            boolean done = false;
            bx = ((Asn1Element)elements.elementAt(k)).getEncoded(); 
            
            for( int j = 0; j < k; j++ )
            {
                byte[] by = (byte[])v.elementAt(j);
                
                int c = (bx.length < by.length) ? bx.length : by.length;
                boolean greater = false;
            
                for( int i = 0; i < c; i++ )
                {
                    if ( (bx[i] & 0xff) < (by[i] & 0xff) )
                    {
                        v.insertElementAt( bx, j );
                        done = true;
                        break;
                    }
                    else if ( (bx[i] & 0xff) > (by[i] & 0xff) )
                    {
                        greater = true;
                        break;
                    }
                }
                
                if ( done )
                {
                    break;
                }
                
                if ( (!done) && (!greater) && (bx.length < by.length) )
                {
                    v.insertElementAt( bx, j);
                    done = true;
                    break;
                }
            }
            
            if (!done)
            {
                v.addElement( bx );
            }
                
            totalLength += bx.length;
            
        }

        byte[] result = new byte[totalLength];

        Collections.sort( v, this );

        int ofs = 0;
                
        for( int i = 0; i < v.size(); i++ )
        {
            byte[] b2 = (byte[])v.elementAt(i);
            System.arraycopy( b2, 0, result, ofs, b2.length );
            ofs += b2.length;	
        }
        
        return result;
    }
    
    /**
     * compare two elements for canonical sorting.
     * @param x the first element.
     * @param y the second element.
     * @return >0 means x is greater than y, 0 means equal, <0 means less.
     */
    @Override
    public int compare( Object x, Object y )
    {
        int result = 0;	
        
        byte[] a = (byte[])x;
        byte[] b = (byte[])y;
        
        int c = (a.length < b.length) ? a.length : b.length;
        
        for( int i = 0; i < c; i++ )
        {
            if ( (a[i] & 0xff) < (b[i] & 0xff) )
            {
                result = -1;
                break;
            }	
            else if ( (a[i] & 0xff) > (b[i] & 0xff) )
            {
                result = 1;
                break;
            }
        }
        
        if ( result == 0 )
        {
            if ( a.length < b.length )
                result = -1;
            else if ( a.length > b.length )
                result = 1;
        }
        
        return result;	
    }
    
    /**
     * Compares this object with the specified object.
     * Only checks whether the other object is a SetType.
     *
     * @param obj the Object to compare with.
     * @return true if obj is a SetType; false otherwise.
     */
    @Override
    public boolean equals(Object obj)
    {
        return ( obj instanceof SetType );
    }

    /**
     * returns the String representation of this object.
     * @return the string representation
     */
    @Override
    public String toString()
    {
            return new String( super.toString() ); 
    }
}
