package dorlato.asn1;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * OBJECT IDENTIFIER type
 */
public class ObjectID extends BaseASN1Object {

	/** Byte weights according to 32 bit signed integers.*/
    private static int weight2 = (int)Math.pow(128,2);
    private static int weight3 = (int)Math.pow(128,3);
    private static int[] weights = { 1, 128, weight2, weight3 };
	
	/** The object identifier as a string of integers divided by dots */
    private String value;
	
	/** Creates an empty object */
	public ObjectID () {
		super("");
    	setTagClass(TagClass.UNIVERSAL);
    	setTagging(0);
    	setDefaultTag(Asn1TagInfo.OBJECT_IDENTIFIER);
    	setTagNumber(Asn1TagInfo.OBJECT_IDENTIFIER);
	}

	/** 
	 * Creates an empty object
	 * 
	 * @param name Identifier for the object 
	 */
	public ObjectID (String name) {
		super(name);
    	setTagClass(TagClass.UNIVERSAL);
    	setTagging(0);
    	setDefaultTag(Asn1TagInfo.OBJECT_IDENTIFIER);
    	setTagNumber(Asn1TagInfo.OBJECT_IDENTIFIER);
	}

	/** 
	 * Creates an object from the given parameters 
	 * 
	 * @param name Identifier for the object 
	 * @param valueo Object that holds the string of the ObjectID
	 */
	public ObjectID (String name, Object valueo) {
		super(name);
    	setTagClass(TagClass.UNIVERSAL);
    	setTagging(0);
    	setDefaultTag(Asn1TagInfo.OBJECT_IDENTIFIER);
    	setTagNumber(Asn1TagInfo.OBJECT_IDENTIFIER);
		if (valueo instanceof String)
			this.value = (String) valueo;
	}

	public static void runDemo(String[] args) {
	byte[] enc;
			
			ObjectID idtest1 = new ObjectID( "RSADSI" );
			idtest1.decodeContents(new byte[0]);
			System.out.println( idtest1.toString() );
			enc = idtest1.getEncoded();
  			for (int i = 0; i < enc.length; i++)
  				System.out.println(Integer.toString(enc[i] & 0xff, 16));

 			ObjectID idtest2 = new ObjectID( "DSA" );
			idtest2.decodeContents(new byte[0]);
			System.out.println( idtest2.toString() );
			enc = idtest2.getEncoded();
  			for (int i = 0; i < enc.length; i++)
  				System.out.println(Integer.toString(enc[i] & 0xff, 16));
		
	}

	/** Assigns a new value, given as a String or as another ObjectID. 
		 @param valueo	the new value. 
		*/
		public void setValue(Object valueo) {
			 if (valueo instanceof String)
				value = (String) valueo;
			 if (valueo instanceof ObjectID)
				value = (String) ((ObjectID)valueo).getValue();
			 log("ObjectID."+getName2()+".setValue: new value is "+valueo);
		}
	

	/** Decodes the contents byte array and set the values of the object. */
   public void decodeContents(byte[] raw) {	
		Vector temp = new Vector();
	

		Asn1TagInfo contentInfo = decodeTag( raw, 0 );
		setTagClass(contentInfo.tagClass);
		setTagging(contentInfo.taggingMode);
		setTagNumber(contentInfo.tagNumber);

		// decode byte values into temp Vector
		byte[] contents = new byte[contentInfo.contentLength];
		
		// Insert all contents into contents so that we need handle
		// only relative addresses
		System.arraycopy(raw, contentInfo.contentOffset, contents, 0, contentInfo.contentLength);
		
		int addValue;
		// The first value is calculated as first/40
		addValue = contents[0] / 40;
		temp.addElement( new Integer( addValue ) );

		// The second is calculated as first%40
		addValue = contents[0] % 40;
		temp.addElement( new Integer( addValue ) );

		//	Counter used to go through the octets
		int k = 1;
		// Calculate values
		addValue = 0;
		while ( k < contentInfo.contentLength ) {
			// a set high bit indicates that there
			//	are more bytes to read.
			int length_temp = 1;
			if ( (contents[k]&0x80) != 0 ){
				//Calculate bytes to be read
				while((contents[k+length_temp]&0x80)!=0){
					length_temp++;
				}
				length_temp++;
			}
			
			int length = length_temp-1;
			for(int i=0; i<length_temp; i++) {
				int temp_byte = 0x7f&contents[k];
				addValue = addValue+(weights[length]*temp_byte);
				length--;
				k++;
			}// end for
			temp.addElement( new Integer( addValue ) );
			addValue = 0;
		}// end while

		// Set contents
		value = new String(temp.elementAt(0).toString());
		for ( int i = 1; i < temp.size(); i++) {
			value = value.concat(".");
			value = value.concat(temp.elementAt(i).toString());
		}//end for
	}


	/** Gets the string value of the object. @return The object identifier as a String representation. */
	public Object getValue() {
		return value;
	}

	/** Encodes the contents. */
	protected byte[] encodeContents() {
		Vector temp = new Vector();
		Vector temp2 = new Vector();

		if(value != null) {
			StringTokenizer values = new StringTokenizer(value,".",false);
	
			while (values.hasMoreElements()) {
				temp.addElement(values.nextElement());
			}// end while
	
			// Counter for the lenght of the whole content
			int contentLength = 0;
	
			// Encode first two numbers
			byte[] infoByte = new byte[1];
			int firstValue = Integer.parseInt((String)temp.elementAt(0));
			firstValue = firstValue * 40;
			int secondValue = Integer.parseInt((String)temp.elementAt(1));
			firstValue = firstValue + secondValue;
			infoByte[0] = (byte)firstValue;
			temp2.add(infoByte);
			contentLength++;
	
			// Encode the rest of the bytes
			for(int i =2; i<temp.size(); i++) {
				// Get next tokens into an integer
				int tokenValue = Integer.parseInt((String)temp.elementAt(i));
	
				// Determine the number of bytes needed presenting one
				// element of the sequence in base 128
				int length=1;
				if ((tokenValue / weights[3]) > 0) {
					length = 4;
				} else if ((tokenValue / weights[2]) > 0) {
					length = 3;
				} else if ((tokenValue / weights[1]) > 0 ) {
					length = 2;
				}
	
				
				// Create necessary amout of byte for
				//	one sequence of values in a byte array
				infoByte = new byte[length];
	
				
				for(int n=0; n<length;n++) {
					// Create the byte
					int temp_int = length-n-1;
					infoByte[n] = (byte)(tokenValue / weights[temp_int]);
					tokenValue = tokenValue-infoByte[n]*weights[temp_int];
	
				//	Set the first bit to 1 if not last byte
					if(n<length-1) {
						infoByte[n] = (byte)(infoByte[n] | 0x80);
					}
				}// end for
				
				contentLength = contentLength+length;
	
				// Add new byte[] to byte[] Vector temp2
				temp2.addElement(infoByte);
				
			}// end for
	
			infoByte = new byte[contentLength];
			int offset = 0;
			for ( int i = 0; i < temp2.size(); i++)  {
				byte[] temp3 = (byte[]) temp2.elementAt(i);
				System.arraycopy(temp3, 0, infoByte, offset, temp3.length);
				offset = offset+temp3.length;
			}//end for
	
			return infoByte;
		} else {
			log ("ObjectID."+getName2()+".getContentEncoding: null value!");
			return null;
		}// end if
		
	}

	/** Returns a boolean value indicating if <code>obj</code> equals the current object. @return True if the objects are equals. */
	public boolean equals(Object b) {
		Object s; // to keep the value of b, in case b is an ObjectID
		if (value == null)
			return false;
		else {
			if (b instanceof ObjectID)
				s = (String)((ObjectID)b).getValue();
			else
				s = b;
			if (s instanceof String)
				return value.equals(s);
			else
				return false;
		}
	}



	/** Returns a string representation of the object for debugging. */
	public String toString() {
		return (value != null)?
			new String( super.toString()+" value = "+value.toString() ):
			new String( super.toString() );
	}

}
